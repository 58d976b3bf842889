/*
 * Requests a user's question-and-answer entries. The constructor always sends order, aid (from
 * Utility.getAID()) and cid, and adds each optional filter only when it is not null. post() sends
 * the request and reports to mHandler with what 10001 for any reply other than "Error", or 10004
 * for "Error". The reply is in obj and the class name is under "class". A chained mSubEvent is
 * posted only after a success.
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

public class BranchGetMyQuestionEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_shopcar3_user_qa";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public BranchGetMyQuestionEvent(Context context, String cid, String apid,
			String fb_id, String start, String sg_id, String items, String cpq_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid comes from Utility.getAID() at construction time instead of from a parameter.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// fb_id, start, sg_id and cpq_id are optional filters: a null argument omits the key
		// completely. cid is always added, even when it is null.
		if (fb_id != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		
		if (start != null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		
		if (sg_id != null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		
		if (cpq_id != null)
			nameValuePairs.add(new BasicNameValuePair("cpq_id", cpq_id));

	}

	@Override
	public void post() {
		String result;

		result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						BranchGetMyQuestionEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs synchronously after the success message is queued, never on an
			// "Error" reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						BranchGetMyQuestionEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
