/*
 * Adds a product to the user's bookmarks. The constructor sends order, aid, cid, cps_id, sg_id and
 * fb_id, and post() passes them to httpPost. The result goes to mHandler as what 10001 for any
 * reply other than "Error", or 10004 for "Error". The reply is in obj and the class name is under
 * "class". A chained mSubEvent is posted only after a success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchGoodsAddFavorEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_goods_bookmarks";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	public BranchGoodsAddFavorEvent(Context context, String aid, String cid,
			String cps_id, String sg_id, String fb_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		// Unlike the other events here, fb_id is added even when it is null, so the key is always
		// present in the request.
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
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
						BranchGoodsAddFavorEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// The sub-event is posted on the same thread right after the handler message, only
			// when the reply is not "Error".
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
						BranchGoodsAddFavorEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
