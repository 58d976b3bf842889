/*
 * Builds a BaseConnectionEvent request whose added parameters are order auth_user_check and the
 * caller's usertoken.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class UserAuthCheckEvent extends BaseConnectionEvent{
	private String API_TYPE = "auth_user_check";
	
	public UserAuthCheckEvent(Context context, String usertoken){
		mContext = context;
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("usertoken", usertoken));
	}
}
