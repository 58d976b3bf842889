/*
 * Requests one level of area data. The constructor adds only the level ids that are not null,
 * setInfoType records which level the caller wants, and post() echoes that level back in arg1 so
 * one handler can tell the replies apart. Both the success message (what 10001) and the "Error"
 * message (10004) carry the reply, the level and the class name. For TYPE_CITY the bundle also
 * holds city_id.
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
 * 購物車 取地區資訊
 * 
 * @see ConnectionEvent
 * 
 */
public class BranchGetAreaEvent extends ConnectionEvent {

	/**
	 * These values pass through unchanged into msg.arg1; nothing in this class checks that
	 * setInfoType receives one of them.
	 */
	public final static int TYPE_COUNTRY = 0;
	public final static int TYPE_STATE = 1;
	public final static int TYPE_CITY = 2;
	public final static int TYPE_AREA = 3;
	public final static int TYPE_DETAIL = 4;
	private String API_TYPE = "get_shopcar3_sys_map";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	private int getType;
	/**
	 * Starts empty, so a TYPE_CITY request built without smcid reports "" under city_id rather
	 * than null.
	 */
	private String city_id = "";

	/**
	 * 
	 * @param context
	 *            執行的Activity或Context用於初始化httpClient
	 * @param aid
	 *            APP ID
	 */
	public BranchGetAreaEvent(Context context, String aid, String sl_id,
			String cid, String smcoid, String smsid, String smcid, String smaid) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("sl_id", sl_id));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// Each of the four level ids is optional: a null leaves its key out of the request, so the
		// server receives only the levels that were given.
		if (smcoid != null)
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		if (smsid != null)
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		if (smcid != null) {
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
			// smcid is remembered so that a city reply can be tied back to the city it was
			// requested for.
			city_id = smcid;
		}
		if (smaid != null)
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));

	}

	/**
	 * Should be called before post(); if it is not, getType stays 0, which equals TYPE_COUNTRY.
	 */
	public void setInfoType(int type) {
		getType = type;
	}

	@Override
	public void post() {
		String result;

		result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				msg.arg1 = getType;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchGetAreaEvent.class.getName());
				// Example: after setInfoType(TYPE_CITY) with smcid "5", the handler gets arg1 2
				// and city_id "5". With TYPE_AREA, arg1 is 3 and no city_id key is added.
				if (getType == TYPE_CITY) {
					bundle.putString("city_id", city_id);
				}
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
				msg.obj = result;
				msg.arg1 = getType;
				Bundle bundle = new Bundle();
				bundle.putString("class", BranchGetAreaEvent.class.getName());
				if (getType == TYPE_CITY) {
					bundle.putString("city_id", city_id);
				}
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}
	}
}
