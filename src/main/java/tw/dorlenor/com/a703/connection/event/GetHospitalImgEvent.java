/*
 * Requests get_hospital_clinic_pic data for one cid within a module and passes the reply to
 * mHandler. The parameter list is built once in the constructor and reused unchanged, so calling
 * post() again repeats exactly the same request.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 醫院診所圖片
public class GetHospitalImgEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_hospital_clinic_pic";
	private List<NameValuePair> nameValuePairs;

	public GetHospitalImgEvent(Context context, String aid, String apid, String moduleId, String cid) {

		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		// cid is the only field beyond the shared aid, apid and moid set. A null cid is still
		// added as a pair, unlike the null checks in GetHouseListEvent.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		// Only a reply equal to "Error" takes the 10004 branch. Every other reply is forwarded
		// unparsed.
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalImgEvent.class.getName());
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
				data.putString("class", GetHospitalImgEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);

			}
		}
	}
}
