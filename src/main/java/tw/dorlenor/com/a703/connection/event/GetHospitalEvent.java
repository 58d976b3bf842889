/*
 * Builds a get_module_content request from aid, apid and the module id, and post() sends it
 * through httpPost. The result goes to mHandler with what 10001 and the reply on success, or what
 * 10004 on failure, and the Bundle is tagged with this class name.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 取得醫院看板資料
public class GetHospitalEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetHospitalEvent(Context context, String aid, String apid, String moduleId) {

		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		if (info.compareTo("Error") != 0) {
			// When no handler is set the result is dropped, but on success the sub-event still
			// runs.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// 關連的event post
			if (mSubEvent != null) {
				// Linked events run only after a reply other than "Error", and they run in this
				// thread, one after another down the chain.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
