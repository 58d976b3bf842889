/*
 * Posts a "get_theme" request for one aid and pid and reports the reply to the handler tagged with
 * this class name. An exact "Error" reply is sent as what 10004 and stops there. Any other reply
 * is sent as what 10001 and then runs the chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBackgroundEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_theme";
	private Context mContext;

	public GetBackgroundEvent(Context context, String aid, String pid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		// The pairs are fixed at construction. Reposting this event repeats the same request.
		nameValuePairs.add(new BasicNameValuePair("pid", pid));

	}

	@Override
	public void post() {

		String result = httpPost(nameValuePairs, mContext);

		// Only the exact text "Error" marks failure. Any other body goes to the handler as a
		// success.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetBackgroundEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", GetBackgroundEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
