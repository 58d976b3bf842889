/*
 * Prepares a GetExpressCheckoutDetails request keyed by a token and sends it with the inherited
 * httpPaypalGet rather than httpPost. Its parameters therefore use uppercase METHOD and TOKEN keys
 * instead of the order/aid keys of the other events. The reply reaches mHandler the same way as in
 * the sibling events: what 10001 plus the response text on success, followed by mSubEvent, or what
 * 10004 on failure.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetExpressCheckoutDetailEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "GetExpressCheckoutDetails";
	private List<NameValuePair> nameValuePairs;
	public GetExpressCheckoutDetailEvent(Context context, String token) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("TOKEN", token));
		// USER, PWD and SIGNATURE are fixed literals rather than constructor arguments, so every
		// instance sends the same values for them.
		nameValuePairs.add(new BasicNameValuePair("USER", "YOUR_PAYPAL_API_USER"));
		nameValuePairs.add(new BasicNameValuePair("PWD", "YOUR_PAYPAL_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("SIGNATURE", "YOUR_PAYPAL_API_SIGNATURE"));
		// VERSION is also fixed, so changing it here changes the request for all callers.
		nameValuePairs.add(new BasicNameValuePair("VERSION", "85.0"));
	}

	@Override
	public void post() {
		String info = httpPaypalGet(nameValuePairs, mContext);
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;	
				Bundle data = new Bundle();
				data.putString("class", GetExpressCheckoutDetailEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			// 關連的event post
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetExpressCheckoutDetailEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
