/*
 * Carries just order="get_service_policy" in a freshly created pair list; no URL is set in this
 * class.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetServicePrivacyEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_service_policy";
	
	public GetServicePrivacyEvent(Context context) {
		this.mContext = context;
        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}

}
