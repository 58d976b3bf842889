package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetPWEvent.
 */
public class GetPWEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new get PW event.
	 *
	 * @param context the context
	 * @param moid the moid
	 * @param apid the apid
	 * @param type the type
	 * @param mId the m id
	 */
	public GetPWEvent(Context context, String moid, String apid, String type, String mId) {

		// get_module_content request that sends "type" before m_id.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
	}
}
