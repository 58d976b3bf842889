/*
 * Requests "get_sys_map" with a fixed moid of 23 plus whichever of the five optional ids are
 * non-null, and reports the reply to the handler. The caller chooses the level being fetched with
 * setInfoType before calling post. That level travels in arg1 of both the success message (what
 * 10001) and the failure message (what 10004), so one handler can route country, state, city and
 * area replies. The sub-event runs only after a success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAreaEvent extends ConnectionEvent {
	/**
	 * These level codes go into setInfoType and come back in arg1 of the reply message.
	 */
	public static final int TYPE_COUNTRY = 0;
	public static final int TYPE_STATE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_AREA = 3;

	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_sys_map";
	private Context mContext;
	/**
	 * The level being requested. It stays 0, which is TYPE_COUNTRY, if setInfoType is never
	 * called.
	 */
	private int getType; //取得資料類型
	private String city_id = "";
	
	public GetAreaEvent(Context context, String aid, String sl_id, String smcoid,
			String smsid, String smcid, String smaid) {
		mContext = context;

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", "23"));

		// Null ids are left out of the request instead of being sent empty. For example, a call
		// with only aid and sl_id set sends four pairs: order, aid, moid and sl_id.
		if (sl_id != null) {
			nameValuePairs.add(new BasicNameValuePair("sl_id", sl_id));
		}
		
		if (smcoid != null) {
			nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		}

		if (smsid != null) {
			nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		}
		
		if (smcid != null) {
			nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
			// Kept so a TYPE_CITY reply can carry the id back in its bundle. It stays "" when
			// smcid is null.
			city_id = smcid;
		}
		
		if (smaid != null) {
			nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
		}
		
	}

	public void setInfoType(int infoType) {
		getType = infoType;
	}
	
	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);

		if (result.compareTo("Error") != 0) {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				msg.arg1 = getType; //將數值代入arg1中
				
				Bundle b = new Bundle();
				b.putString("class", GetAreaEvent.class.getName());
				// Only city-level replies add "city_id" to the bundle. Replies for the other
				// levels carry only "class".
				if (getType == TYPE_CITY) {
					b.putString("city_id", city_id);
				}
				msg.setData(b);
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
				msg.arg1 = getType; //將數值代入arg1中
				
				Bundle b = new Bundle();
				b.putString("class", GetAreaEvent.class.getName());
				if (getType == TYPE_CITY) {
					b.putString("city_id", city_id);
				}
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}
	}

}
