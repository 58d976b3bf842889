/*
 * Builds a sina_login request with sina_id, email and nickname, in that order, followed by the aid
 * that LCRMSession returns when the constructor runs. All pairs go into a new list.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class LoginWithSinaEvent extends BaseConnectionEvent {

	private String API_TYPE = "sina_login";
	
	public LoginWithSinaEvent(Context context, String sina_id, String email, String nickname) {
		this.mContext  = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("sina_id",sina_id));
        nameValuePairs.add(new BasicNameValuePair("email",email));
        nameValuePairs.add(new BasicNameValuePair("nickname",nickname));
        nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
	}
	

}
