/*
 * Posts a "get_bookings_store_info" request identified by aid, moid, apid and cid, then relays the
 * reply to the handler tagged with this class name. A reply other than "Error" is sent as what
 * 10001 and followed by the sub-event. An exact "Error" reply is sent as what 10004 and ends the
 * chain.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingInfoEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_bookings_store_info";
	private Context mContext;

	public GetBookingInfoEvent(Context context, String aid, String moid,
			String apid, String cid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// No value is checked for null; every pair is added as given.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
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
				b.putString("class", GetBookingInfoEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs synchronously after this event's message is queued, so its reply
			// reaches the handler second.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetBookingInfoEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
