package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetMessageNotifyListEvent.
 */
public class GetMessageNotifyListEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new get message notify list event.
	 *
	 * @param context the context
	 * @param moid the moid
	 * @param apid the apid
	 * @param mId the m id
	 * @param start the start
	 */
	public GetMessageNotifyListEvent(Context context, String moid, String apid, 
			String mId, String start) {
		// get_module_content request that is paged by "start", passed through as a string.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
        nameValuePairs.add(new BasicNameValuePair("start", start));
	}
}
