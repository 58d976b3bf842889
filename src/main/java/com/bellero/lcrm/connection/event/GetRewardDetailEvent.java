/*
 * Prepares a request for the exchange API's EventApi/EventContent endpoint with two identifier
 * parameters.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetRewardDetailEvent extends BaseConnectionEvent {

	public GetRewardDetailEvent(Context context, String mid, String cid) {
		this.mContext = context;
		apiURL = LCRMSession.getExchangeApiHost() + "EventApi/EventContent";
		nameValuePairs = new ArrayList<>();
		// The constructor takes mid before cid, but cid is added to the list first.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("mid", mid));
	}
}
