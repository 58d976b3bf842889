/*
 * Sends a login id and password with "order" "8" and the API key, then reports the reply to the
 * handler. The constructor maps the account and password arguments onto the "login_id" and
 * "login_pwd" form fields. post() sends the stored pairs and signals code 10001 or, for an "Error"
 * reply, 10004. Only after 10001 is any chained sub-event posted.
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

public class CarGetPointEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Sent as the "order" field.
	 */
	private String API_TYPE = "8";

	public CarGetPointEvent(Context mContext, String account, String password) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order",
				API_TYPE));
		// The constructor parameter "account" is sent under the name "login_id", and "password"
		// under "login_pwd".
		this.nameValuePairs.add(new BasicNameValuePair("login_id", account));
		this.nameValuePairs.add(new BasicNameValuePair("login_pwd", password));
		// Appended last and read only once, at construction.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Anything but the exact "Error" string, including an empty body, is treated as success.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// Carried in the message data so that one handler can tell the replies of many
				// event types apart.
				bundle.putString("class",
						CarGetPointEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// The next request in the chain starts only when this one has succeeded.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// The failure message still carries the reply string in obj.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						CarGetPointEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
