/*
 * Removes one cart item: the constructor builds the order, aid and oc_id parameters, and post()
 * sends them with httpPost. The outcome goes to mHandler as what 10001 for any reply other than
 * "Error", or 10004 for "Error". The reply is in obj and this class name is under "class" in the
 * bundle. The chained mSubEvent is posted on the same thread only after a success.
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
 * 刪除購物車項目的對應function
 * 
 * @see ConnectionEvent
 * 
 */
public class BranchDelCartEvent extends ConnectionEvent {

	private String API_TYPE = "del_content_shopcar3_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * 
	 * @param context
	 *            執行的Activity或Context用於初始化httpClient
	 * @param aid
	 *            APP ID
	 * @param oc_id
	 *            購物車商品ID
	 */
	public BranchDelCartEvent(Context context, String aid, String oc_id) {
		// The context is kept because every post() hands it to httpPost.
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));

	}

	@Override
	public void post() {
		String result;

		// The parameter list is built once and reused unchanged, so calling post() again repeats
		// the same request.
		result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchDelCartEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			// In the failure case obj holds the literal "Error" and mSubEvent is skipped.
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchDelCartEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

}
