/*
 * Posts "get_module_content" with aid, moid and apid, and relays the reply to the handler tagged
 * with this class name. GetArticle3TypeEvent sends the same pairs, so only the "class" entry tells
 * the two replies apart. A success is sent as what 10001 and runs the sub-event. An exact "Error"
 * reply is sent as what 10004 and runs nothing further.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingStoreEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	private Context mContext;

	public GetBookingStoreEvent(Context context, String aid, String moid, String apid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}

	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		// compareTo is 0 only for an exact, case-sensitive "Error". Every other reply counts as
		// success.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetBookingStoreEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetBookingStoreEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
