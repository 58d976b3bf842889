/*
 * Sends a get_module_content request for one cid with a fixed set_search flag and relays the reply
 * to mHandler, tagged with this class name. A reply other than "Error" produces what 10001 and
 * then posts mSubEvent. A reply of "Error" produces what 10004 and ends there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHouseSearchOneEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetHouseSearchOneEvent(Context context, String aid, String apid, String moduleId, String cid) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// set_search is a fixed "1" rather than a constructor argument, so every instance sends
		// it.
		nameValuePairs.add(new BasicNameValuePair("set_search", "1"));

	}

	@Override
	public void post() {
		String info = httpPost(nameValuePairs, mContext);
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHouseSearchOneEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			// 關連的event post
			if (mSubEvent != null) {
				// The linked event runs synchronously here, after this result has been queued but
				// possibly before the handler has processed it.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHouseSearchOneEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		}

	}

}
