/*
 * Builds a get_module_content request carrying an hcid and a week value and posts it through
 * httpPost. The reply text goes to mHandler as what 10001, or as what 10004 when httpPost returns
 * "Error". A successful reply then triggers mSubEvent, so this request can be chained with other
 * events such as GetHospitalScheduleEvent.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取得科別資訊
 *
 */
public class GetHospitalTimeEvent extends ConnectionEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_module_content"; // 不同 API type

	/**
	 * 
	 * @param week ex: week="1"
	 * 
	 */
	public GetHospitalTimeEvent(Context context, String aid, String apid, String moid, String cid, String hcid,
			String week) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
		// week is sent exactly as the caller gives it, with no range check or conversion here, so
		// the caller is responsible for its format.
		nameValuePairs.add(new BasicNameValuePair("week", week));
	}

	@Override
	public void post() {
		String info = httpPost(nameValuePairs, mContext);
		// Any reply other than "Error" counts as success, even one the handler may later fail to
		// parse.
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetHospitalTimeEvent.class.getName());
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
				data.putString("class", GetHospitalTimeEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
