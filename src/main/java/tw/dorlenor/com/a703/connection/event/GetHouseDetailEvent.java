/*
 * Fetches one house record through get_module_content, identified by cid and ho_id, and relays the
 * reply to mHandler. A normal reply is sent as what 10001 with the text in msg.obj, and a reply of
 * "Error" as what 10004. The class name stored under the Bundle key "class" lets a single handler
 * route replies from the several event types in this package.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHouseDetailEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetHouseDetailEvent(Context context, String aid, String apid, String moduleId, String cid, String ho_id) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// All six pairs are added unconditionally, so a null ho_id is still sent as a pair with a
		// null value rather than being left out.
		nameValuePairs.add(new BasicNameValuePair("ho_id", ho_id));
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
				data.putString("class", GetHouseDetailEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			// 關連的event post
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHouseDetailEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		}

	}

}
