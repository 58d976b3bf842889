/*
 * Asks for get_module_content identified only by apid and moid, both added unconditionally to a
 * new pair list after the order field.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetWebViewEvent extends BaseConnectionEvent{
	private String API_TYPE = "get_module_content";
	
	public GetWebViewEvent(Context context, String apid, String moid){
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
	}
}
