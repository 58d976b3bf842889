/*
 * Sends a request that carries only "order" "9" and the API key, and turns the reply into a
 * handler message. The parameters are fixed when the object is constructed, so post() can be
 * repeated with the same form. The message code is 10001 for any reply other than "Error" and
 * 10004 for "Error". Only a success goes on to post the chained sub-event.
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

public class CarGetPointDiscriptEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Sent as "order"; no other per-request data is added for this event.
	 */
	private String API_TYPE = "9";

	public CarGetPointDiscriptEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new
				ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order",
				API_TYPE));
		// Captured at construction; a key change afterwards does not reach this instance.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// A reply exactly equal to "Error" is the only failure case.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// The class name in the bundle is how the receiver tells this reply from the
				// others.
				bundle.putString("class",
						CarGetPointDiscriptEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// After a success the chain moves on, whether or not a handler received the message.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// No sub-event is posted on this path.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						CarGetPointDiscriptEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
