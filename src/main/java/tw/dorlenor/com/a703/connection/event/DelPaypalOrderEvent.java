/*
 * Sends a "del_paypal_order" request for one aid and oc_id through the inherited httpPost and
 * reports the reply to the inherited handler. If the reply is exactly "Error", the handler gets a
 * message with what 10004 and nothing else runs. Any other reply goes out as what 10001 and is
 * then followed by the chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelPaypalOrderEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "del_paypal_order";
	private Context mContext;

	public DelPaypalOrderEvent(Context context, String aid, String oc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The pairs are built once here and reused unchanged by every post call, so posting the
		// same event twice sends the same request.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
	}

	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", DelPaypalOrderEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs only on success, on this same thread, after this event's message
			// is queued, so the handler sees this reply before the sub-event's reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", DelPaypalOrderEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

	}

}
