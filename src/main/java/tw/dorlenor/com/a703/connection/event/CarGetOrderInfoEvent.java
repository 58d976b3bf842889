/*
 * Sends the user's login id and password with "order" "13" and the API key, and passes the reply
 * to the handler. The four pairs are added in a fixed order: order, login_id, login_pwd, then
 * auth_id. post() reports success with code 10001 and then runs any chained sub-event, or reports
 * code 10004 when the reply is "Error". Credentials are captured when the object is built, so a
 * changed login needs a new event.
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

public class CarGetOrderInfoEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Used as the "order" form value for this request.
	 */
	private String API_TYPE = "13";	

	public CarGetOrderInfoEvent(Context mContext,String login_id,
			String login_pwd) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The id and password are stored as given and sent as plain form fields on each post.
		this.nameValuePairs.add(new BasicNameValuePair("login_id", login_id));
		this.nameValuePairs.add(new BasicNameValuePair("login_pwd", login_pwd));
		// The key is read once, after the credentials, and is always the last pair.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Any reply except "Error", empty text included, takes the success branch.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// The handler reads this name to route the reply to the right screen logic.
				bundle.putString("class", CarGetOrderInfoEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// The chain continues only on success; after an error nothing further is posted.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetOrderInfoEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	
}
