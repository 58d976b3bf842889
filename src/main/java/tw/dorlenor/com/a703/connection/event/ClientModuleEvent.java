/*
 * Requests the client module list for an aid value and relays the reply to the caller's handler.
 * Unlike the car events, it posts with the inherited httpPost rather than carHttpPost and adds no
 * auth_id key. Success and failure follow the same split on the exact string Error: what 10001 for
 * success and 10004 for Error. Any sub-event is posted only on success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientModuleEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	/**
	 * The order value here is a text command, where the car events send a number.
	 */
	private String API_TYPE = "get_client_module_list";

	public ClientModuleEvent(Context context, String aid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
	}

	@Override
	public void post() {
		// This goes through httpPost, a different inherited method from carHttpPost, so changes to
		// the car request method do not reach this request.
		String response = httpPost(nameValuePairs, mContext);

		if (response.compareTo("Error") != 0) {

			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", ClientModuleEvent.class.getName());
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
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", ClientModuleEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
