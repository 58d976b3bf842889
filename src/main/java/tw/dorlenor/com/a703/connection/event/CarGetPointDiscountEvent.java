/*
 * Sends a request that carries only "order" "10" and the API key, with no user input, and reports
 * the reply. post() posts the fixed pairs and sends a message with code 10001 when the reply is
 * not "Error", or 10004 when it is, tagged with this class's name. On success, a chained
 * sub-event, if set, is posted right after.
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

public class CarGetPointDiscountEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * The only request-specific value this event sends, as "order".
	 */
	private String API_TYPE = "10";

	public CarGetPointDiscountEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The API key is read once, when the event is constructed.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// The only failure test is an exact match with "Error".
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// Tags the message so that a shared handler knows which event produced it.
				bundle.putString("class",
						CarGetPointDiscountEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// The sub-event is started only on the success path, after the handler message.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// Failure code; obj still holds the reply text.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class",
						CarGetPointDiscountEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
