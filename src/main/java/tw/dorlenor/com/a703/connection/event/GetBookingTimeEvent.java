/*
 * Fetches booking time data. The constructor fixes seven form fields, and post() sends them
 * through the inherited httpPost. It then reports the reply to the inherited handler and, only on
 * success, starts any chained sub-event. The reply string goes out as msg.obj with what 10001, or
 * with 10004 when the reply equals "Error". The bundle's "class" entry names this class so a
 * shared handler can tell which request answered.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBookingTimeEvent extends ConnectionEvent
{
	private String API_TYPE = "get_module_content";

	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;

	public GetBookingTimeEvent(Context context, String aid, String moid,
							   String apid, String cid, String bsid, String week)
	{
		mContext = context;

		// The "order" pair names the server action. The list is built once here, so the week and
		// ids cannot change after construction.
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
		nameValuePairs.add(new BasicNameValuePair("week", week));
	}

	@Override
	public void post()
	{
		Message msg;
		String result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0)
		{
			if (mHandler != null)
			{
				msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;

				Bundle bundle = new Bundle();
				bundle.putString("class", GetBookingTimeEvent.class.getName());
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
				bundle.putString("class", GetBookingTimeEvent.class.getName());
				msg.setData(bundle);

				mHandler.sendMessage(msg);
			}
		}
	}
}
