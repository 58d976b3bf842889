package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetNotifyDetailEvent.
 */
public class GetNotifyDetailEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new get notify detail event.
	 *
	 * @param context the context
	 * @param moid the moid
	 * @param apid the apid
	 * @param sId the s id
	 * @param mId the m id
	 */
	public GetNotifyDetailEvent(Context context, String moid, String apid, 
			String sId, String mId) {
		// get_module_content request that adds s_id before m_id to pick a single item.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("s_id", sId));
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
	}
}
