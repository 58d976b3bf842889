/*
 * Requests data for one product, sending "order" "3", the given product_id and the API key. The
 * form pairs are assembled once in the constructor and reused on every post(). post() wraps the
 * reply string in a handler message, using code 10001 with a follow-up post of any chained
 * sub-event, or code 10004 when the reply equals "Error". The message data carries this class's
 * name so one handler can serve many event types.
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

public class CarGetLocationEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Form value for "order"; "3" here.
	 */
	private String API_TYPE = "3";

	public CarGetLocationEvent(Context mContext, String product_id) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// The product id is passed through untouched; callers must supply it.
		this.nameValuePairs.add(new BasicNameValuePair("product_id",
				product_id));
		// The key comes from Utility at construction time and is not refreshed later.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// compareTo returns 0 only for an exact match, so "error" in another case is still treated
		// as success.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetLocationEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// This is reached only after a success; with no handler the sub-event still runs.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10004;
				// obj carries the same "Error" string that was compared above.
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetLocationEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}	

}
