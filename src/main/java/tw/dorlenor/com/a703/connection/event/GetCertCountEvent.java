/*
 * Builds the form parameters for a get_content_shopcar3_order_count request once, in the
 * constructor. post() sends them through the inherited httpPost and reports the outcome to the
 * inherited mHandler as a Message tagged with this class name. On success it then posts mSubEvent,
 * so linked events run one after another.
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

public class GetCertCountEvent extends ConnectionEvent {
	private Context mContext;
	private String API_TYPE = "get_content_shopcar3_order_count";
	private List<NameValuePair> nameValuePairs;

	public GetCertCountEvent(Context context, String apid, String cid,
			String fbId) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Unlike the sibling events, aid is not a constructor argument here. It is read from
		// Utility.getAID() when the event is constructed.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid",cid));
		nameValuePairs.add(new BasicNameValuePair("fb_id",fbId));
	}

	@Override
	public void post() {

		String info = httpPost(nameValuePairs, mContext);
		// Only the exact string "Error" takes the failure branch, because compareTo returns 0 only
		// on equality. Any other response text is forwarded as a 10001 result.
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetCertCountEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// 關連的event post
			if (mSubEvent != null) {
				// This runs in the calling thread right after sendMessage. sendMessage only queues
				// the message, so the linked request can start before the handler has seen this
				// result.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", GetCertCountEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

		}

	}

}
