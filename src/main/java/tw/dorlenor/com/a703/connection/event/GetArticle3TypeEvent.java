/*
 * Posts the smallest "get_module_content" request, with only aid, moid and apid, and reports the
 * reply to the handler tagged with this class name. An exact "Error" reply is sent as what 10004
 * and nothing follows it. Any other reply is sent as what 10001, after which the chained sub-event
 * posts.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3TypeEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	private Context mContext;

	public GetArticle3TypeEvent(Context context, String aid, String moid, String apid) {
		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		// All three values are added even when null. The request always has four pairs, including
		// "order".
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
				b.putString("class", GetArticle3TypeEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// The chain moves on only after a success, and this event's message is already queued
			// before the sub-event starts.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3TypeEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
