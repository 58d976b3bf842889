/*
 * Places a cart order and charges a card in one call, then reports the outcome to the handler. The
 * constructor reads everything from PaymentDataObject. If reading any card field throws,
 * mCardReady is cleared, and post sends nothing and reports failure as if the server had answered
 * "Error". Otherwise post passes both lists to httpCreditCardRequestPost. A reply other than
 * "Error" becomes message 10001, followed by any chained sub-event. "Error" becomes message 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.object.PaymentDataObject;

/**
 * Places the cart order and pays it by card in one request. The order fields go in the query; the
 * card fields (DES-encrypted by PaymentDataObject) go only in the form body. The reply carries
 * error_code ("0" = paid) and, on failure, error.
 */
public class ShoppingCartPayEvent extends ConnectionEvent {
	private String API_TYPE = "add_content_shopcar3_order_card_pay";

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private List<NameValuePair> cardValuePairs;
	/**
	 * Starts true and is cleared only by the card block below. Once it is false, every post of
	 * this event fails without a request.
	 */
	private boolean mCardReady = true;

	public ShoppingCartPayEvent(Context context, PaymentDataObject payment) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		cardValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", payment.getAid()));
		nameValuePairs.add(new BasicNameValuePair("apid", payment.getApid()));
		nameValuePairs.add(new BasicNameValuePair("moid", payment.getMoid()));
		nameValuePairs.add(new BasicNameValuePair("cid", payment.getCid()));
		// fb_id is left out when null. Every other order field is added as returned, even if null.
		if (payment.getFb_id() != null) nameValuePairs.add(new BasicNameValuePair("fb_id", payment.getFb_id()));
		nameValuePairs.add(new BasicNameValuePair("name", payment.getName()));
		nameValuePairs.add(new BasicNameValuePair("tel", payment.getTel()));
		nameValuePairs.add(new BasicNameValuePair("email", payment.getEmail()));
		nameValuePairs.add(new BasicNameValuePair("address", payment.getAddress()));
		nameValuePairs.add(new BasicNameValuePair("memo", payment.getMemo()));
		nameValuePairs.add(new BasicNameValuePair("memo_option", payment.getMemo_option()));
		nameValuePairs.add(new BasicNameValuePair("cpm_id", payment.getCpm_id()));
		nameValuePairs.add(new BasicNameValuePair("cpmc_id", payment.getCpmc_id()));
		nameValuePairs.add(new BasicNameValuePair("sg_total", payment.getSg_total()));
		try {
			cardValuePairs.add(new BasicNameValuePair("card_name", payment.getCard_name()));
			cardValuePairs.add(new BasicNameValuePair("card_number", payment.getCard_number()));
			cardValuePairs.add(new BasicNameValuePair("card_check_code", payment.getCard_check_code()));
			cardValuePairs.add(new BasicNameValuePair("card_expire", payment.getCard_expire()));
		} catch (Exception e) {
			e.printStackTrace();
			// Suppose card_expire is the field that throws. cardValuePairs then already holds the
			// first three card pairs, but they are never sent because post checks this flag first.
			mCardReady = false;
		}
		// genURL(true, ...) keeps the card fields out of the query string.
		nameValuePairs.addAll(cardValuePairs);
	}

	@Override
	public void post() {
		// With mCardReady false, result is the literal "Error". The handler then gets message
		// 10004 with obj "Error", and the sub-event is skipped.
		String result = mCardReady ? httpCreditCardRequestPost(nameValuePairs, cardValuePairs, mContext) : "Error";
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				Bundle bundle = new Bundle();
				bundle.putString("class", ShoppingCartPayEvent.class.getName());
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
				bundle.putString("class", ShoppingCartPayEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
