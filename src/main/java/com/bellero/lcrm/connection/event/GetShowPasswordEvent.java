/*
 * Asks for get_module_content, adding moid, apid, type and m_id in that order after the order
 * field, into a new pair list.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetShowPasswordEvent extends BaseConnectionEvent{
	/**
	 * Instance field initializers run before the constructor body, so this value is already set
	 * when the constructor adds it.
	 */
	private String API_TYPE = "get_module_content";
	
	public GetShowPasswordEvent(Context context, String moid, String apid, String type, String m_id) {
		this.mContext = context;
        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("m_id",m_id));
	}

}
