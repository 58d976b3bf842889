/*
 * Builds an email_check request with a single email field; the base httpPost adds the auth, mobile
 * type and aid fields before sending.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckEmailEvent extends BaseConnectionEvent {

	private String API_TYPE = "email_check";

	public CheckEmailEvent(Context context, String email) {
		super();
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("email", email));
	}

}
