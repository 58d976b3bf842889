/*
 * Requests a list of houses through get_module_content. Location, range, display-type and paging
 * parameters are added only when they are non-null, and the reply is reported to mHandler. Calling
 * setType before post() passes TYPE_LIST or TYPE_MAP back in msg.arg1, so the handler can tell
 * which view asked for the data. Success also posts mSubEvent, and failure does not.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHouseListEvent extends ConnectionEvent {
	private Context mContext;
	public static final int TYPE_LIST = 1;
	public static final int TYPE_MAP = 2;

	/**
	 * This defaults to 0, which matches neither constant, until setType is called. It is read only
	 * in post(), so it must be set before post() runs.
	 */
	private int type;

	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;

	/**
	 * @param context
	 * @param aid
	 * @param apid
	 * @param moduleId
	 * @param lat
	 * @param lng
	 * @param range
	 * @param hmShowMapType
	 * 			map:(地圖)
	 * 			list:(列表，須有start)
	 * @param start
	 *             	從第幾筆算起
	 */
	public GetHouseListEvent(Context context, String aid, String apid, String moduleId, String lat, String lng,
			String range, String hmShowMapType, String start) {
		this.mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moduleId));
		
		// Null optional arguments are left out of the request instead of being sent as pairs. For
		// example, a call with lat, lng and range all null sends only order, aid, apid, moid,
		// hm_show_map_type and start.
		if(lng!=null){
			nameValuePairs.add(new BasicNameValuePair("lng", lng));
		}
		if(lat!=null){
			nameValuePairs.add(new BasicNameValuePair("lat", lat));
		}
		if(range!=null){
			nameValuePairs.add(new BasicNameValuePair("range", range));
		}
		if(hmShowMapType!=null){
			nameValuePairs.add(new BasicNameValuePair("hm_show_map_type", hmShowMapType));
		}
		
		if(start!=null){
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
	}

	/**
	 * Accepts any int; nothing restricts it to TYPE_LIST or TYPE_MAP.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void post() {
		String info = httpPost(nameValuePairs, mContext);
		if (info.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = info;
				// arg1 is set only on the success message, so the 10004 message does not carry the
				// type.
				msg.arg1 = type;
				Bundle data = new Bundle();
				data.putString("class", GetHouseListEvent.class.getName());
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
				data.putString("class", GetHouseListEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);

			}

		}

	}

}
