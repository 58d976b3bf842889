/*
 * Fetches the cash-payment details for one order. The constructor builds the request from the
 * moid, apid, order number and cpmc_id arguments, plus an aid taken from Utility.getAID(). post()
 * sends the request and reports to mHandler with what 10001 for any reply other than "Error", or
 * 10004 for "Error". The reply is in obj and the class name is under "class". mSubEvent runs only
 * after a success.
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

public class BranchGetCashInfoEvent extends ConnectionEvent {

	private String API_TYPE = "get_shopcar3_cash_info";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * 
	 * @param context
	 *            執行的Activity或Context用於初始化httpClient
	 * @param orderNo
	 *            訂單編號
	 */
	public BranchGetCashInfoEvent(Context context, String moid, String apid,
			String orderNo, String cpmc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid is read when the event is constructed, so the value current at that moment is the
		// one sent, even if post() runs later.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// This key is spelled "OrderNo", with capitals, unlike the lowercase keys around it;
		// changing its case changes the parameter the server receives.
		nameValuePairs.add(new BasicNameValuePair("OrderNo", orderNo));
		nameValuePairs.add(new BasicNameValuePair("cpmc_id", cpmc_id));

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
				bundle.putString("class", BranchGetCashInfoEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// Chaining happens only here: a failed request ends without posting the sub-event.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchGetCashInfoEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
