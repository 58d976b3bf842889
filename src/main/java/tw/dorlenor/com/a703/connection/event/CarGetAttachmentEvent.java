/*
 * Posts a request with "order" set to "19" and the stored API key, and turns the reply into a
 * handler message. A success message uses code 10001 and then starts the chained sub-event. A
 * failure message uses code 10004 and nothing is chained after it. The parameter list is built
 * when the object is constructed, so repeated calls to post() send the same parameters.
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

public class CarGetAttachmentEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Becomes the "order" field, the first pair in the form.
	 */
	private String API_TYPE = "19";

	public CarGetAttachmentEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The key is fixed when the event is constructed, not looked up again on each post.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Only a reply equal to "Error" takes the failure branch; anything else, including an
		// empty reply, is treated as success.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// Lets the receiving handler tell this reply apart from those of the other event
				// classes.
				bundle.putString("class", CarGetAttachmentEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// The sub-event is posted after the success message is queued, whether or not a
			// handler is attached.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetAttachmentEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}
}
