/*
 * Builds the parameter list for the order-completion request once, in the constructor, and post()
 * sends it through the inherited httpPost, then reports the outcome to the inherited mHandler. A
 * reply other than the exact text "Error" goes out as message what 10001, and "Error" goes out as
 * 10004. Both messages carry the raw reply in obj, the cash flag in arg1 and this class name under
 * "class" in the data bundle. mSubEvent is posted only after a success, so setIsCash has to be
 * called before post() for arg1 to carry it.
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
 * 購物車 完成訂單
 */
public class BranchAddOrderOverEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_order_over";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private int mIsCash = 0; // 是否為貨到付款

	public BranchAddOrderOverEvent(Context context, String aid, String apid,
			String fbid, String fbId, String cid, String name, String tel,
			String email, String address, String memo, String sg_total,
			String cpmcId, String memoOption) {
		// Changes the inherited connection timeout, socket timeout and retry limit for this event
		// only; they are set before post() can run, so httpPost sees them.
		ConnectionTimeOut = 10 * 1000;
		SocketTimeOut = 10 * 1000;
		RETRY_MAX = 1;
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));
		nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmcId));
		nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));

		// Empty email, address, memo and memo option are sent as the literal text "null", not as
		// an empty value. A null in any of these four throws NullPointerException at equals,
		// because only fbId is null-checked.
		if (email.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("email", "null"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("email", email));
		}
		if (address.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("address", "null"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("address", address));
		}
		if (memo.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("memo", "null"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("memo", memo));
		}
		if (memoOption.equals("")) {
			nameValuePairs.add(new BasicNameValuePair("memo_option", "null"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("memo_option", memoOption));
		}
		// When fbId is null the fb_id key is left out of the request entirely, rather than sent
		// with a null value.
		if (fbId != null)
			nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
	}

	/**
	 * Only the exact string "0" gives 0; any other value, for example "2" or "", gives 1. A null
	 * argument throws at equals.
	 */
	public void setIsCash(String isCash) {
		if (isCash.equals("0")) {
			mIsCash = 0;
		} else {
			mIsCash = 1;
		}
	}

	@Override
	public void post() {
		String result;

		result = httpPost(nameValuePairs, mContext);
		// compareTo returns zero only for an exact "Error", so any other reply, including an empty
		// one, takes the success path.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.arg1 = mIsCash;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchAddOrderOverEvent.class
						.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// The sub-event runs right away on the same thread, after the handler message has been
			// queued; it never runs after an "Error" reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.arg1 = mIsCash;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchAddOrderOverEvent.class
						.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

}
