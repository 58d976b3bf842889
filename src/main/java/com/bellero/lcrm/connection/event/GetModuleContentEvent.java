package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetModuleContentEvent.
 */
public class GetModuleContentEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new gets the module content.
	 *
	 * @param context the context
	 * @param apid the apid
	 * @param moid the moid
	 * @param mId the m id
	 */
	public GetModuleContentEvent(Context context, String apid, String moid, String mId) {
		// The parameter order here is apid before moid, unlike the other get_module_content
		// events.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
	}
}
