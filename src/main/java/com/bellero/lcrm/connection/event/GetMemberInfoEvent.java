package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetMemberInfoEvent.
 */
public class GetMemberInfoEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "member_explain";
	
	/**
	 * Instantiates a new get member info event.
	 *
	 * @param context the context
	 */
	public GetMemberInfoEvent(Context context) {
		// Sends the same "order" value as GetExplainEvent, member_explain, so the two requests are
		// identical.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
