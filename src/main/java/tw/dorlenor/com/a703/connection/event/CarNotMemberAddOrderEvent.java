/*
 * Places a rental order for a non-member with order 17, sending times, car model, separate pickup
 * and return locations, a contact name, phone, email and an attachment string, plus the API key.
 * post sends the list through carHttpPost and tags the reply with this class name before handing
 * it to the handler. A reply other than Error arrives as what 10001 and starts any chained
 * sub-event. Error arrives as 10004, and no further requests are made.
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

public class CarNotMemberAddOrderEvent extends ConnectionEvent {

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "17";

	/**
	 * All twelve strings are added as given and none is validated here; a null argument becomes a
	 * pair with a null value.
	 */
	public CarNotMemberAddOrderEvent(Context context, String productId, String pickupDate, String pickupTime, 
			String returnDate, String returnTime, String carmodelID, String pickupLocationId, String returnLocationId,
			String name, String phone_no, String email, String attachment) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id", productId));
		nameValuePairs.add(new BasicNameValuePair("pickup_date", pickupDate));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickupTime));
		nameValuePairs.add(new BasicNameValuePair("return_date", returnDate));
		nameValuePairs.add(new BasicNameValuePair("pickup_time", pickupTime));
		nameValuePairs.add(new BasicNameValuePair("return_date", returnDate));
		nameValuePairs.add(new BasicNameValuePair("return_time", returnTime));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id", carmodelID));
		// The price request sends a single location_id, but this order names the pickup and return
		// locations separately.
		nameValuePairs.add(new BasicNameValuePair("pickup_location_id", pickupLocationId));
		nameValuePairs.add(new BasicNameValuePair("return_location_id", returnLocationId));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("phone_no", phone_no));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("attachment", attachment));
		// The key comes from Utility when the event is built, not when it is posted.
		nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String response = carHttpPost(nameValuePairs, mContext);

		// Failure is only the exact string Error; a rejection returned as any other text still
		// reaches the handler as 10001 and still runs the sub-event.
		if (response.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarNotMemberAddOrderEvent.class.getName());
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
				bundle.putString("class", CarNotMemberAddOrderEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
