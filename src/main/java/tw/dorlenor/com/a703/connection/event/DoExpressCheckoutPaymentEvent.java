/*
 * Builds the query for a PayPal DoExpressCheckoutPayment call and sends it with httpPaypalGet
 * rather than the httpPost used by the other events. The reply is relayed to the handler tagged
 * with this class name. A reply other than "Error" is sent as what 10001 and then triggers the
 * sub-event. An exact "Error" reply is sent as what 10004 and stops there.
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

public class DoExpressCheckoutPaymentEvent extends ConnectionEvent {
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "DoExpressCheckoutPayment";
	private Context mContext;

	public DoExpressCheckoutPaymentEvent(Context mContext, String PayerID,String Amt) {
		this.mContext = mContext;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("METHOD", API_TYPE));
		// The token is read from Utility once, when the event is built. A token stored after
		// construction is not picked up, so it must be saved before this constructor runs.
		nameValuePairs.add(new BasicNameValuePair("TOKEN", Utility.getPaypalToken()));
		nameValuePairs.add(new BasicNameValuePair("PAYERID", PayerID));
		// The payment action is fixed to an immediate sale, and the currency is fixed to TWD. Amt
		// is passed through exactly as the caller formats it.
		nameValuePairs.add(new BasicNameValuePair("PAYMENTACTION", "sale"));
		nameValuePairs.add(new BasicNameValuePair("AMT", Amt));
		nameValuePairs.add(new BasicNameValuePair("CURRENCYCODE", "TWD"));
		
		// The account fields and the API version are sent with every request from this event.
		nameValuePairs.add(new BasicNameValuePair("USER", "YOUR_PAYPAL_API_USER"));
		nameValuePairs.add(new BasicNameValuePair("PWD", "YOUR_PAYPAL_API_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("SIGNATURE", "YOUR_PAYPAL_API_SIGNATURE"));
		nameValuePairs.add(new BasicNameValuePair("VERSION", "85.0"));
	}

	@Override
	public void post() {
		String result = httpPaypalGet(nameValuePairs, mContext);
		
		// An exact, case-sensitive match with "Error" is the only failure case. Any other reply
		// body counts as success and is left to the handler to parse.
		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				
				Bundle b = new Bundle();
				b.putString("class", DoExpressCheckoutPaymentEvent.class.getName());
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
				b.putString("class", DoExpressCheckoutPaymentEvent.class.getName());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
		
	}

}
