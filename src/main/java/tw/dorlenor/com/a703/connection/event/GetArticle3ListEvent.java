/*
 * Posts a "get_module_content" request for a list, identified by aid, apid, moid, cid and clt_id,
 * with optional start and search values. The reply goes to the handler as what 10001, or as what
 * 10004 when it is exactly "Error", tagged with this class name so it can be told apart from other
 * get_module_content replies. A successful call then runs the chained sub-event on the same
 * thread.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3ListEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	private Context mContext;

	public GetArticle3ListEvent(Context context, String aid, String apid,
			String moid, String cid, String clt_id, String start, String search) {
		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		// start and search are added only when they are non-null. With both null, the request has
		// six pairs. This is the difference from GetArticle3ListTopicEvent, which always adds
		// start.
		if (start != null) {
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		if (search != null) {
			nameValuePairs.add(new BasicNameValuePair("search", search));
		}
	}

	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		// compareTo returns 0 only for an exact match with "Error", so that single reply is the
		// only one routed to what 10004.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3ListEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// A failed call never reaches this point, so a chain stops at the first "Error" reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3ListEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}

	}
}
