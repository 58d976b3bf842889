/*
 * Builds a request to the exchange API's event-list endpoint: the URL is the session's exchange
 * host plus "Eventapi/eventlist", and the form carries the given cid and a fixed platform value of
 * "android".
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetRewardItemsEvent extends BaseConnectionEvent{
	
	public GetRewardItemsEvent(Context mContext, String cid) {
		this.mContext = mContext;
		
		apiURL = LCRMSession.getExchangeApiHost()+"Eventapi/eventlist";
		nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("platform", "android"));
	}
	
	
}
