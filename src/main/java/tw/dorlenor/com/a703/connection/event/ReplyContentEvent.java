/*
 * Builds one get_reply_list request from the app, module and article ids and a start position, and
 * post sends it. A reply other than "Error" goes to the handler as message 10001, and then any
 * chained sub-event is posted. "Error" becomes message 10004, and nothing further runs. Every pair
 * is added even when its value is null, unlike the events here that skip absent fields.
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
 * Requests a page of comments for one article (cid) with "get_reply_list".
 */
public class ReplyContentEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_reply_list";
	private Context mContext;

	public ReplyContentEvent(Context context, String aid, String apid,
			String moid, String cid, String start) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// start selects which page of comments comes back. The pairs are fixed here, so a later
		// page needs a new event with a larger start.
		nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", ReplyContentEvent.class.getName());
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
				b.putString("class", ReplyContentEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}
}
