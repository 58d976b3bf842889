/*
 * Prepares a get_module_content request that carries the moid, apid, member id and type values.
 * Unlike the exchange events, it leaves apiURL unassigned in this constructor.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetMemberEditField.
 */
public class GetMemberEditField extends BaseConnectionEvent {

	/** The API_TYPE. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new gets the member edit field.
	 */
	public GetMemberEditField(Context context, String moid, String apid, String mId, String type) {
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // The member id is sent under the key m_id, not mId.
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
        nameValuePairs.add(new BasicNameValuePair("type", type));
	}
}
