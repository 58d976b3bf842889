/*
 * Sends an account and password to the car service with order 1 and relays the reply to the
 * caller's handler. The parameters are fixed at construction. post performs the request through
 * carHttpPost and forwards the response unchanged as msg.obj, with what 10001 on success or 10004
 * when it equals Error. Only on success does it continue to any chained sub-event.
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

public class CarLoginEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "1";

	public CarLoginEvent(Context context, String account, String password) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", account));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", password));
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		// The returned string is handed on unparsed as msg.obj; interpreting it is left to the
		// handler.
		String response = carHttpPost(nameValuePairs, mContext);

		if (response.compareTo("Error") != 0) {

			if (mHandler != null) {
				// Message.obtain with the handler reuses a pooled message already targeted at that
				// handler, so sendMessage delivers it on the handler's thread.
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarLoginEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarLoginEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
