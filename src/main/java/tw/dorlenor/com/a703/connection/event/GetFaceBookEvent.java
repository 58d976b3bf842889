/*
 * Sends a get_module_content request identified only by aid, moid and apid, with no cid, and
 * delivers the server's reply to mHandler as a Message carrying this class name. Any reply other
 * than "Error" sends what 10001 and then posts mSubEvent if one is set. A reply of "Error" sends
 * what 10004 and stops there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetFaceBookEvent extends ConnectionEvent {

	private Context mContext;
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	public GetFaceBookEvent(Context context, String aid, String moduleId, String apid) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		// msg.obj holds the raw response string in both branches, so on failure the handler
		// receives the string "Error" itself.
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetFaceBookEvent.class.getName());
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
				data.putString("class", GetFaceBookEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);

			}
			
		}
		
	}

}
