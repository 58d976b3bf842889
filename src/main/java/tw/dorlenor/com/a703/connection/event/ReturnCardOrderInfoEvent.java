/*
 * Reports a finished card payment back to the server and passes the server's answer to the
 * handler. The constructor splits the data into two lists, and post hands both to
 * httpCreditCardRequestPost. The aid comes from Utility, not from the caller. A reply other than
 * "Error" goes out as message 10001, and then any chained sub-event is posted. "Error" becomes
 * message 10004.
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

/**
 * Posts the outcome of a card payment of the second shopping cart: order and aid in the query,
 * the payment fields as the form body. Empty RespCode and ErrorMessage are sent as "null".
 */
public class ReturnCardOrderInfoEvent extends ConnectionEvent {

	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	private List<NameValuePair>  urlValuePairs;
	private String               API_TYPE = "add_shopcar2_order_return_post";

	public ReturnCardOrderInfoEvent(Context context,
			                        String oid,
			                        String WebNo,
			                        String BuySafeNo,
			                        String TotalPrice,
			                        String RespCode,
			                        String ResponseMSG,
			                        String ApproveCode,
			                        String PassCode,
			                        String TranStatus,
			                        String ErrorMessage,
			                        String last4CardNo) {

		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		urlValuePairs = new ArrayList<NameValuePair>();

		// RespCode and ErrorMessage must not be null, since equals is called on them. An empty
		// RespCode "" is sent as the text "null". Other fields, such as ResponseMSG or PassCode,
		// are sent as given even when empty.
		if(RespCode.equals("")){
			RespCode = "null";
		}
		if(ErrorMessage.equals("")){
			ErrorMessage = "null";
		}

		urlValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid is read from Utility when the event is built. It reflects the app id at
		// construction, not at post.
		urlValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));

		nameValuePairs.add(new BasicNameValuePair("oid", oid));
		nameValuePairs.add(new BasicNameValuePair("WebNo", WebNo));
		nameValuePairs.add(new BasicNameValuePair("BuySafeNo", BuySafeNo));
		nameValuePairs.add(new BasicNameValuePair("TotalPrice", TotalPrice));
		nameValuePairs.add(new BasicNameValuePair("RespCode", RespCode));
		nameValuePairs.add(new BasicNameValuePair("ResponseMSG", ResponseMSG));
		nameValuePairs.add(new BasicNameValuePair("ApproveCode", ApproveCode));
		nameValuePairs.add(new BasicNameValuePair("PassCode", PassCode));
		nameValuePairs.add(new BasicNameValuePair("TranStatus", TranStatus));
		nameValuePairs.add(new BasicNameValuePair("ErrorMessage", ErrorMessage));
		nameValuePairs.add(new BasicNameValuePair("last4CardNo", last4CardNo));
	}

	@Override
	public void post() {
		String sResult = httpCreditCardRequestPost(urlValuePairs, nameValuePairs, mContext);

		// On success the handler gets the raw reply, and this class does not parse it.
		if (sResult.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", ReturnCardOrderInfoEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", ReturnCardOrderInfoEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
