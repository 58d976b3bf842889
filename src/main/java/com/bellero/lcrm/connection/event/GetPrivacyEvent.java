package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetPrivacyEvent.
 */
public class GetPrivacyEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_privacy_policy";
	
	/**
	 * Instantiates a new get privacy event.
	 *
	 * @param context the context
	 */
	public GetPrivacyEvent(Context context) {
		// Requests get_privacy_policy. Only the "order" parameter is sent.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
