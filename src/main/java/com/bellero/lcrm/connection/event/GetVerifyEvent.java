/*
 * Asks for get_module_content with apid, moid, email and password after the order field, in a new
 * list. There are no null checks, so a null argument is still added as a pair.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetVerifyEvent extends BaseConnectionEvent{
	private String API_TYPE = "get_module_content";
	
	public GetVerifyEvent(Context context, String moid, String apid, String email, String password) {
		this.mContext = context;
        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("email",email));
        nameValuePairs.add(new BasicNameValuePair("password",password));
        
	}
}
