/*
 * Sends an email address to the car service under login_id with order 20 and relays the raw reply
 * to the caller's handler. post waits for carHttpPost to return, then queues message 10001 with
 * the reply and runs any chained sub-event. When the reply is the string Error it queues 10004
 * instead.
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

public class CarGetVerifyCodeEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "20";

	public CarGetVerifyCodeEvent(Context context, String email) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The email argument goes under the login_id key, the same key the login and sign-in
		// events use for the account.
		nameValuePairs.add(new BasicNameValuePair("login_id", email));
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String response = carHttpPost(nameValuePairs, mContext);

		// Only the exact text Error, compared case-sensitively, is treated as failure.
		if (response.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetVerifyCodeEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				// On failure the sub-event is skipped, so a chain of events stops at the first
				// request that returns Error.
				msg.what = 10004;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetVerifyCodeEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
