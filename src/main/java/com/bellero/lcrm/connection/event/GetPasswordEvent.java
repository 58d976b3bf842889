package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetPasswordEvent.
 */
public class GetPasswordEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "forget_pass";
	
	/**
	 * Instantiates a new get password event.
	 *
	 * @param context the context
	 * @param email the email
	 */
	public GetPasswordEvent(Context context, String email) {
		// Sends forget_pass with the email address as its only argument.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("email", email));
	}
}
