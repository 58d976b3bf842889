/*
 * Reports a payment result for an order with order 12, sending the order id and a return code with
 * the API key. post hands the list to carHttpPost, then forwards the response to the handler as
 * what 10001 and posts any chained sub-event. When the response is the string Error it forwards it
 * as what 10004 instead. The bundle's class entry names this class so that a shared handler can
 * route the reply.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class CarReturnPayInfo extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "12";

	public CarReturnPayInfo(Context context, String orderid, String retcode) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("order_id", orderid));
		// retcode is forwarded verbatim; this class does not check its value.
		nameValuePairs.add(new BasicNameValuePair("retcode", retcode));
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String response = carHttpPost(nameValuePairs, mContext);

		if (response.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarReturnPayInfo.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// Chaining is a direct call, so the sub-event's post runs on this same thread after
			// this request has returned.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarReturnPayInfo.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
