/*
 * Builds a parameter list for a total-price request when constructed, then in post sends it
 * through the inherited carHttpPost and reports back through the inherited handler. The
 * constructor only collects values, and nothing goes over the network until post is called. A
 * response that is not exactly the string Error is delivered as message 10001 and then triggers
 * any chained sub-event. The string Error yields message 10004, and the chain stops there.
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

public class CarGetTotalEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "6";

	public CarGetTotalEvent(Context context, String productId, String pickupDate, String pickupTime, 
			String returnDate, String returnTime, String carModelId, String locationId) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id", productId));
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickupDate));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickupTime));
		nameValuePairs.add(new BasicNameValuePair("return_date", returnDate));
		nameValuePairs.add(new BasicNameValuePair("return_time", returnTime));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carModelId));
		nameValuePairs.add(new BasicNameValuePair("location_id", locationId));
		// The key is read from Utility when the event is built and goes last in the list, so a key
		// change after construction is not picked up.
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String response = carHttpPost(nameValuePairs, mContext);

		// compareTo returns 0 only on an exact, case-sensitive match, so only the literal Error
		// takes the failure branch; any other text, including an empty one, counts as success.
		if (response.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				// Tagging the message with this class name lets one handler shared by several
				// events tell which request the reply belongs to.
				bundle.putString("class", CarGetTotalEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			// The sub-event is posted only after the success message is queued, so this reply sits
			// in the handler's queue ahead of anything the chained request sends.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetTotalEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
