/*
 * Asks the car service about a rental slot, sending "order" "7", pickup and return date and time,
 * a car model id, a location id and the API key. All six caller values are stored as strings
 * exactly as passed, so any date or time format must already match what the server expects. post()
 * sends the pairs and reports code 10001, then posts any chained sub-event, or code 10004 when the
 * reply is "Error".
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

public class CarGetStockEvent extends ConnectionEvent {

	private List<NameValuePair> nameValuePairs;
	private Context mContext;

	/**
	 * Value sent under "order" for this request.
	 */
	private String API_TYPE = "7";

	/**
	 * The parameters are added in this order: pickup_date, pickup_time, return_date, return_time,
	 * carmodel_id, location_id, then auth_id last.
	 */
	public CarGetStockEvent(Context mContext, String pickup_date,
			String pickup_time, String return_date, String return_time,
			String carmodel_id, String location_id) {
		super();
		this.mContext = mContext;
		nameValuePairs = new ArrayList<NameValuePair>();
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// No date or time is checked or reformatted, and a return before the pickup is not
		// rejected here.
		this.nameValuePairs
				.add(new BasicNameValuePair("pickup_date", pickup_date));
		this.nameValuePairs
				.add(new BasicNameValuePair("pickup_time", pickup_time));
		this.nameValuePairs
				.add(new BasicNameValuePair("return_date", return_date));
		this.nameValuePairs
				.add(new BasicNameValuePair("return_time", return_time));
		this.nameValuePairs.add(new BasicNameValuePair("carmodel_id",
				carmodel_id));
		this.nameValuePairs
				.add(new BasicNameValuePair("location_id", location_id));
		// The key is read once, at construction, after all the slot fields.
		this.nameValuePairs.add(new BasicNameValuePair("auth_id",
				Utility.getCarAPIKey()));
	}

	@Override
	public void post() {
		String str = carHttpPost(nameValuePairs, mContext);
		// Only an exact "Error" reply counts as failure; any other text goes to the handler as a
		// result.
		if (str.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				message.what = 10001;
				message.obj = str;
				Bundle bundle = new Bundle();
				// The handler relies on this class name to match the reply to the stock query.
				bundle.putString("class", CarGetStockEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// Chaining happens only after a successful reply, and whether or not a handler is set.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler);
				// The failure message carries the "Error" text in obj.
				message.what = 10004;
				message.obj = str;
				Bundle bundle = new Bundle();
				bundle.putString("class", CarGetStockEvent.class.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}
}
