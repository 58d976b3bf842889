/*
 * Builds a sina_login_test request. Unlike sina_login it sends no email: only sina_id, nickname
 * and the session aid read at construction, in a newly created pair list.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithSinaTestEvent extends BaseConnectionEvent {
	private String API_TYPE = "sina_login_test";
	
	public LoginWithSinaTestEvent(Context context, String sina_id, String nickname) {
		this.mContext  = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("sina_id", sina_id));
        nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
        nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	}
	

}
