/*
 * Fetches the payment and pickup method settings for a partner store. The constructor builds
 * order, aid and the store id, and post() sends them with httpPost. The result goes to mHandler as
 * what 10001 for any reply other than "Error", or 10004 for "Error". The reply is in obj and the
 * class name is under "class". mSubEvent is posted only after a success.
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
 * 購物車 取付款/取貨方式set-up
 * 
 * @see ConnectionEvent
 * 
 */
public class BranchGetPayMathodEvent extends ConnectionEvent {

	private String API_TYPE = "get_content_cash_pay_method";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * 
	 * @param context
	 *            執行的Activity或Context用於初始化httpClient
	 * @param aid
	 *            APP ID
	 * @param cpmc_id
	 *            合作店ID
	 */
	public BranchGetPayMathodEvent(Context context, String aid, String cpmc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		// The cpmc_id argument is sent under the key "cid", not "cpmc_id" as the cash-info and
		// order events send it.
		nameValuePairs.add(new BasicNameValuePair("cid", cpmc_id));

	}

	@Override
	public void post() {
		String result;

		result = httpPost(nameValuePairs, mContext);

		// Any reply other than the exact "Error" string is treated as success and passed on
		// unparsed in obj.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						BranchGetPayMathodEvent.class.getName());
				msg.setData(bundle);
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
				Bundle bundle = new Bundle();
				bundle.putString("class",
						BranchGetPayMathodEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
