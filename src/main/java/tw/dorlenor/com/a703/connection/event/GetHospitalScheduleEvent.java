/*
 * Sends a get_module_content request for a single hospital entry, identified by cid plus an id
 * sent as hcid. The reply goes to mHandler with what 10001 or 10004 and this class name in the
 * Bundle. Only a successful reply continues into mSubEvent.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 取得單一醫院資訊
 * 
 */
public class GetHospitalScheduleEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	// 不同 API type
	private String API_TYPE = "get_module_content";

	public GetHospitalScheduleEvent(Context context, String aid, String apid, String moid, String cid, String cst_id) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// The constructor argument is named cst_id, but its value is sent under the key hcid, the
		// same key GetHospitalTimeEvent sends from its own hcid argument.
		nameValuePairs.add(new BasicNameValuePair("hcid", cst_id));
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
				data.putString("class", GetHospitalScheduleEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// 關連的event post
			if (mSubEvent != null) {
				// This runs in the current thread after sendMessage has queued the result, so the
				// handler may see this message only after the linked event has already started.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalScheduleEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
