/*
 * Fetches one pushed message by its cspm_id. The constructor pairs the
 * get_content_send_push_message order with the app id from Utility.getAID() and that id. post()
 * sends the pairs through httpPost and reports the reply to the inherited handler as message
 * 10001, or as 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class BranchNotificationEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "get_content_send_push_message";

	public BranchNotificationEvent(Context context,String cspm_id) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid is read from Utility when the event is built, not when post() runs.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("cspm_id", cspm_id));
	}

	@Override
	public void post() {

		String sResult = httpPost(nameValuePairs, mContext);

		if (sResult.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;

				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class",BranchNotificationEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// A chained sub-event runs only after a non-"Error" reply and starts right after this
			// message is queued, so it may begin before the handler processes this result.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;

				// 連線失敗
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class",BranchNotificationEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}

	}

}
