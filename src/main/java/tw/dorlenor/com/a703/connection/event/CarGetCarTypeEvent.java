/*
 * Asks the car service about one product, sending "order" "4", the caller's product_id and the API
 * key as form pairs. post() sends the request and reports the raw reply string to the handler,
 * with code 10001 on success or 10004 when the reply is "Error". The chained sub-event fires only
 * after success. The pairs are fixed at construction, so looking up a different product needs a
 * new instance.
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

public class CarGetCarTypeEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Sent as the "order" field to pick this request at the server.
	 */
	private String API_TYPE = "4";

	public CarGetCarTypeEvent(Context mContext, String product_id) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// Forwarded exactly as given, with no check for null or an empty string.
		this.nameValuePairs.add(new BasicNameValuePair("product_id",
				product_id));
		// The key is taken once, here, and goes last in the form.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Success is simply any reply that is not the literal "Error".
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// This class name is what the handler gets to identify which request the reply
				// came from.
				bundle.putString("class", CarGetCarTypeEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// Chaining happens only on the success path, so a sub-event never runs after an error
			// reply.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetCarTypeEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
