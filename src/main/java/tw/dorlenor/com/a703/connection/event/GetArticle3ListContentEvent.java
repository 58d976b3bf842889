/*
 * Posts "get_module_content" with aid, moid, apid, cid, clt_id and cl_id, and forwards the reply
 * to the handler. The handler gets what 10001 on success, or 10004 when the reply is exactly
 * "Error". Several events send this same order value, so the bundle's "class" entry, set to this
 * class name, is how the handler tells their replies apart. A success also runs the sub-event
 * afterwards; a failure does not.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetArticle3ListContentEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content";
	private Context mContext;

	public GetArticle3ListContentEvent(Context context, String aid,
			String moid, String apid, String cid, String clt_id, String cl_id) {
		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("clt_id", clt_id));
		// cl_id is the only pair this request adds beyond the ones GetArticle3ListEvent always
		// sends. No pair is skipped, so null values are added as they are.
		nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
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
				b.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			// The chain continues only after a reply other than "Error". This event's message has
			// already been queued by the time the sub-event posts.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetArticle3ListContentEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
