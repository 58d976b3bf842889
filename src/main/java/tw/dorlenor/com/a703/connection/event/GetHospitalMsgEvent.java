/*
 * Issues a get_hospital_clinic_info request for one cid and hands the text reply to mHandler. The
 * reply is tagged with this class name so that a handler receiving replies from both this event
 * and GetHospitalImgEvent, which sends the same parameter keys, can tell them apart. On success
 * the optional mSubEvent is posted next, in the same thread.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 醫院訊息資訊
public class GetHospitalMsgEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_hospital_clinic_info";
	private List<NameValuePair> nameValuePairs;

	public GetHospitalMsgEvent(Context context, String aid, String apid, String moduleId, String cid) {

		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		// The success test is string equality against "Error", so the reply's content is never
		// parsed here. The handler receives it untouched in msg.obj.
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalMsgEvent.class.getName());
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
				data.putString("class", GetHospitalMsgEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
