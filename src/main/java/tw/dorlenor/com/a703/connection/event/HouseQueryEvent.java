/*
 * Sends a filtered house search for one module and passes the raw reply to the handler. The
 * constructor fixes all criteria once and skips any that are null. type is set afterwards and read
 * only when post runs, so the event can be built before its display mode is chosen. post adds the
 * type to a copy of the pairs and sends them. On success it reports message 10001 with the type in
 * arg1 and then posts any chained sub-event. An "Error" reply becomes message 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 不動產 搜尋結果
 *
 * The filtered twin of GetHouseListEvent: same order and reply, plus the search criteria.
 * genURL appends this event's values unencoded, because searchData carries its own
 * "&sys_id_sum=..." part.
 */
public class HouseQueryEvent extends ConnectionEvent {
	private Context mContext;
	/**
	 * 1: list page (with start), 2: map. post copies it into msg.arg1 and hm_show_map_type.
	 */
	private int type;

	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	/**
	 * @param searchData
	 *            "hu_id~husi_id,...hu_id~minId~maxId_min~max&sys_id_sum=sys_id,..."
	 * @param start
	 *            從第幾筆算起 (null for the map)
	 */
	public HouseQueryEvent(Context context, String aid, String apid, String cid, String moduleId,
			String searchData, String smcoid, String smsid, String smcid, String smaid,
			String lng, String lat, String range, String start) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		add("aid", aid);
		add("apid", apid);
		add("moid", moduleId);
		add("cid", cid);
		add("hu_id_sum", searchData);
		add("smcoid", smcoid);
		add("smsid", smsid);
		add("smcid", smcid);
		add("smaid", smaid);
		add("lng", lng);
		add("lat", lat);
		add("range", range);
		add("start", start);
	}

	// Values are appended raw by genURL, so a null one would be sent as "null"; it is left out.
	private void add(String key, String value) {
		if (value != null) {
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
	}

	/**
	 * Call this before post, because post reads the type when it builds the request and the
	 * success message.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void post() {
		// Copying leaves nameValuePairs unchanged. Posting the same event twice therefore sends
		// one hm_show_map_type pair each time, not two on the second call.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
		pairs.add(new BasicNameValuePair("hm_show_map_type", Integer.toString(type)));
		String info = httpPost(pairs, mContext);
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				// With setType(2), the request carries hm_show_map_type=2 and arg1 is 2, so the
				// handler can tell a map reply from a list reply. Without setType, both are 0. The
				// failure message leaves arg1 unset.
				msg.arg1 = type;
				Bundle data = new Bundle();
				data.putString("class", HouseQueryEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// 關連的event post
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = info;
				Bundle data = new Bundle();
				data.putString("class", HouseQueryEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
