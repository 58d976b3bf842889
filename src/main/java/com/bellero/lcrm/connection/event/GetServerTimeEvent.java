/*
 * Sends only order="get_time", placed in a newly created pair list; this class sets no URL of its
 * own.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetServerTimeEvent extends BaseConnectionEvent {
    private String API_TYPE = "get_time";
	
	public GetServerTimeEvent(Context context) {
		this.mContext = context;
        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
