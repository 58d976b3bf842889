package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetExplainEvent.
 */
public class GetExplainEvent extends BaseConnectionEvent {

	/** The api_ type. */
	private String API_TYPE = "member_explain";
	
	/**
	 * Instantiates a new gets the explain event.
	 */
	public GetExplainEvent(Context context) {
		// Sends only "order" set to member_explain; no apiURL is set here, so the base class picks
		// the target.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
