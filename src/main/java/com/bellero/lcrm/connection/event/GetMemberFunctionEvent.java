/*
 * Prepares a get_module_content request with moid, apid and m_id. It matches GetMemberEditField
 * except that no type parameter is sent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetMemberFunctionEvent.
 */
public class GetMemberFunctionEvent extends BaseConnectionEvent {

	/** The api_ type. */
	private String API_TYPE = "get_module_content";
	
	/**
	 * Instantiates a new get member function event.
	 */
	public GetMemberFunctionEvent(Context context, String moid, String apid, String mId) {
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // The mId argument is sent under the key m_id.
        nameValuePairs.add(new BasicNameValuePair("m_id", mId));
	}
}
