/*
 * Sends "order" "2", a "member" flag and the API key, and reports the reply to the handler. The
 * member flag is set from whether Utility currently has a username, and it is fixed at
 * construction. post() sends a message with code 10001 and then posts any chained sub-event, or
 * sends code 10004 when the reply is "Error".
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

public class CarGetProjectEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Goes out as the "order" field.
	 */
	private String API_TYPE = "2";

	public CarGetProjectEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// "2" when no user is logged in, "1" otherwise
		if (Utility.carGetUsername().equals("")) {
			this.nameValuePairs.add(new BasicNameValuePair("member", "2"));
		} else {
			this.nameValuePairs.add(new BasicNameValuePair("member", "1"));
		}
		// Added after the member flag, read from Utility once.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Success means the reply is not exactly "Error".
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// The handler uses this class name to identify the reply.
				bundle.putString("class", CarGetProjectEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// Reached only on success; the sub-event runs even when no handler is attached.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetProjectEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
