package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetPointDetailEvent.
 */
public class GetPointDetailEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Gets the point detail event.
	 *
	 * @param context the context
	 * @param moid the moid
	 * @param apid the apid
	 * @param mId the m id
	 * @param pId the p id
	 */
	public GetPointDetailEvent(Context context, String moid, String apid, 
			String mId, String pId) {
		// get_module_content request that adds p_id after m_id.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
        nameValuePairs.add(new BasicNameValuePair("p_id", pId));
	}
}
