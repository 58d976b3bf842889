/*
 * Sends one form request to the car service with "order" set to "15" and the stored API key, then
 * reports the reply. The form pairs are built once in the constructor, and every call to post()
 * sends those same pairs. The reply goes to the handler as a message, and the chained sub-event
 * runs only when the call succeeds.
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

public class CarGerMemRuleEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Sent as the "order" form field; each event class in this package uses a different value.
	 */
	private String API_TYPE = "15";

	public CarGerMemRuleEvent(Context mContext) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The key is read once, here, so the event keeps whatever key was current when it was
		// built.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Any reply other than the exact string "Error" counts as success.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// The handler is shared, so the class name tells it which request this reply
				// belongs to.
				bundle.putString("class", CarGerMemRuleEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// This runs even when no handler is set, but only on success, so a failed reply ends
			// the chain here.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// A failure is reported with code 10004, and obj still holds the "Error" text.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGerMemRuleEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
