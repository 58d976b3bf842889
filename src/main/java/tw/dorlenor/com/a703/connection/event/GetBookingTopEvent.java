/*
 * Requests the booking store picture data for one aid/moid/apid/cid set. The constructor builds
 * the form list once, and post() sends it with the inherited httpPost and relays the reply to
 * mHandler. A reply equal to "Error" becomes a 10004 message and ends the chain; any other reply
 * becomes a 10001 message and then triggers mSubEvent, if set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingTopEvent extends ConnectionEvent
{
	private String API_TYPE = "get_bookings_store_pic";

	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;

	public GetBookingTopEvent(Context context, String aid, String moid,
			String apid, String cid)
	{
		mContext = context;

		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
	}

	@Override
	public void post()
	{
		Message msg;
		String result = httpPost(nameValuePairs, mContext);

		// Only the exact text "Error" counts as failure, so an empty or otherwise malformed reply
		// still takes the success path.
		if (result.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;

				Bundle bundle = new Bundle();
				bundle.putString("class", GetBookingTopEvent.class.getName());
				msg.setData(bundle);

				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null)
			{
				mSubEvent.post();
			}
		} else
		{
			// error
			if (mHandler != null)
			{
				msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;

				Bundle bundle = new Bundle();
				bundle.putString("class", GetBookingTopEvent.class.getName());
				msg.setData(bundle);

				mHandler.sendMessage(msg);
			}
		}
	}
}
