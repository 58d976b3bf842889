/*
 * Asks PayPal to start an Express Checkout for one amount. The constructor fixes the NVP fields,
 * and post sends them with httpPaypalGet. On success post parses the reply with
 * PaypalResultObject, sends message 10001, and then posts any chained sub-event. An "Error" reply
 * is passed on as message 10004 with the raw text, and the chain is skipped.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.object.PaypalResultObject;

/**
 * Starts a PayPal Express Checkout for the amount given; on success the handler gets the TOKEN of
 * the reply as the message object.
 */
public class SetExpressCheckoutEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "SetExpressCheckout";
	private Context mContext;

	public SetExpressCheckoutEvent(Context mContext, String Amt, String ReturnUrl, String CancelUrl) {
		this.mContext = mContext;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("AMT", Amt));
		nameValuePairs.add(new BasicNameValuePair("RETURNURL", ReturnUrl));
		nameValuePairs.add(new BasicNameValuePair("CANCELURL", CancelUrl));
		// The currency is always TWD, so Amt is read as an amount in that currency.
		nameValuePairs.add(new BasicNameValuePair("CURRENCYCODE", "TWD"));

		nameValuePairs.add(new BasicNameValuePair("USER", "YOUR_PAYPAL_API_USER"));
		nameValuePairs.add(new BasicNameValuePair("PWD", "YOUR_PAYPAL_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("SIGNATURE", "YOUR_PAYPAL_API_SIGNATURE"));
		nameValuePairs.add(new BasicNameValuePair("VERSION", "85.0"));
	}

	@Override
	public void post() {
		String result = httpPaypalGet(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				PaypalResultObject ro = new PaypalResultObject();
				ro.setPaypalResult(result);

				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				// Only the parsed TOKEN reaches the handler; the raw reply is dropped on success.
				// If the reply has no TOKEN, obj holds whatever PaypalResultObject left in that
				// field.
				msg.obj = ro.TOKEN;

				Bundle b = new Bundle();
				b.putString("class", SetExpressCheckoutEvent.class.getName());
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
				b.putString("class", SetExpressCheckoutEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}

}
