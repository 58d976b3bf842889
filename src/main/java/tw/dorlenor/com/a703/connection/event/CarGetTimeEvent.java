/*
 * Sends the smallest request in this package, a single "order" field set to "0", with no API key
 * or other parameters, and reports the reply. post() sends a message with code 10001 and then
 * posts any chained sub-event, or sends code 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarGetTimeEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * The only value sent with this request.
	 */
	private String API_TYPE = "0";

	public CarGetTimeEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		// Unlike the other events here, no "auth_id" pair is added, so the form has just this one
		// entry.
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Any reply other than exactly "Error" is treated as success.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// Tags the message so that the handler knows it came from this event.
				bundle.putString("class", CarGetTimeEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// On success the chained sub-event is posted, whether or not a handler is attached.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// Failure code; the chain stops here.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetTimeEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
