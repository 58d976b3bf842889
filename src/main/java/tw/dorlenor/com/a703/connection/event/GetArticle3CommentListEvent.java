/*
 * Posts a "get_topic_list3" request built from aid, moid, apid, cid, cl_id and start, then reports
 * the reply to the inherited handler tagged with this class name. A reply other than "Error" is
 * sent as what 10001 and then triggers the chained sub-event. An exact "Error" reply is sent as
 * what 10004 and ends the chain. Every parameter is added even when it is null, unlike the events
 * that skip absent values.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3CommentListEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_topic_list3";
	private Context mContext;

	public GetArticle3CommentListEvent(Context context, String aid,
			String moid, String apid, String cid, String cl_id, String start) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
		nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		// Only an exact "Error" counts as failure. Any other body, whatever it contains, is passed
		// on as a success for the handler to interpret.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3CommentListEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs synchronously after this event's message is queued. Its own reply
			// is therefore queued behind this one.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3CommentListEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

	}
}
