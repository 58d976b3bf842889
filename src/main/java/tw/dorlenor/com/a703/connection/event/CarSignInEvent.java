/*
 * Registers a new member account with order 16 from a login id, password, member name, mobile
 * number and email, then reports the reply to the caller's handler. Construction only fills the
 * parameter list. post sends it with carHttpPost, queues what 10001 carrying the response and then
 * posts any chained sub-event. When the response is the string Error it queues what 10004 instead,
 * so a chained sub-event follows only a registration whose reply was not Error.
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

public class CarSignInEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "16";

	public CarSignInEvent(Context context, String account, String password, String name, String mobileNo, String email) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id", account));
		nameValuePairs.add(new BasicNameValuePair("login_pwd", password));
		nameValuePairs.add(new BasicNameValuePair("member_name", name));
		nameValuePairs.add(new BasicNameValuePair("mobile_no", mobileNo));
		// Here the email has its own email key, separate from login_id, whereas the verify-code
		// event sends an email under login_id.
		nameValuePairs.add(new BasicNameValuePair("email", email));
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
				bundle.putString("class", CarSignInEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// If mSubEvent is unset, the method returns right after queuing the message.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarSignInEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
