/*
 * Collects get_module_content parameters for one module, including the cid, cst_id and sg_id
 * values passed in, and post() sends them via the inherited httpPost. The response string goes to
 * mHandler as msg.obj, with what set to 10001 or 10004. The class name is stored in the Bundle so
 * a handler shared by several events can tell whose reply it is.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommodtityEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetCommodtityEvent(Context context, String aid, String moduleId,
			String apid,String cid,String cstId,String sgId) {

		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cstId));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		// A failed request does not run mSubEvent, so a chain of linked events stops at the first
		// call whose reply is "Error".
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetCommodtityEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			// 關連的event post
			if (mSubEvent != null) {
				// This is called synchronously in the same thread. Because sendMessage only queues
				// the message, the linked request may run before the handler processes this
				// result.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetCommodtityEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
