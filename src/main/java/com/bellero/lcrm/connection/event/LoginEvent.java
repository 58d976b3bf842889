/*
 * Sends order="login" followed by the given email and password. These are added to the inherited
 * nameValuePairs list; this class does not create that list.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class LoginEvent extends BaseConnectionEvent {
	private String API_TYPE = "login";

	public LoginEvent(Context context, String email, String password) {
		this.mContext = context;
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        this.nameValuePairs.add(new BasicNameValuePair("email", email));
        this.nameValuePairs.add(new BasicNameValuePair("password", password));
	}
}
