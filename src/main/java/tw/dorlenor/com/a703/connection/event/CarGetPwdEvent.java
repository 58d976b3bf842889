/*
 * Sends a login id with "order" "18" and the API key, and hands the reply to the handler. The form
 * holds three pairs in order: order, login_id, auth_id. post() reports code 10001 and then posts
 * any chained sub-event when the reply is not "Error", and otherwise reports code 10004 with
 * nothing chained.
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

public class CarGetPwdEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Sent as "order" to select this request.
	 */
	private String API_TYPE = "18";

	public CarGetPwdEvent(Context mContext, String login_id) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Only the id is sent; no password field is part of this request.
		this.nameValuePairs.add(new BasicNameValuePair("login_id", login_id));
		// Read once at construction and appended last.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// The failure branch is taken only for an exact "Error" reply.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// Identifies this event to a handler that receives replies from many event
				// classes.
				bundle.putString("class", CarGetPwdEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// The chain continues only on the success path.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// obj holds the "Error" string for the failure case.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetPwdEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
