/*
 * Builds an fb_login request sending fb_id, email and nickname, plus the aid read from
 * LCRMSession. The aid is read once, while the constructor runs, so later session changes do not
 * alter an event already built.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithFacebookEvent extends BaseConnectionEvent {
	private String API_TYPE = "fb_login";
	
	public LoginWithFacebookEvent(Context context, String fb_id, String email, String nickname) {
		this.mContext = context;
        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));
        nameValuePairs.add(new BasicNameValuePair("email",email));
        nameValuePairs.add(new BasicNameValuePair("nickname",nickname));
        nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	}

}
