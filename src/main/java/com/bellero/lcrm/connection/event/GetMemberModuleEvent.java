package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetMemberModuleEvent.
 */
public class GetMemberModuleEvent extends BaseConnectionEvent {

	/** The API_TYPE. */
	private String API_TYPE = "get_member_module_list";

	/**
	 * Instantiates a new get member module event.
	 *
	 * @param context the context
	 */
	public GetMemberModuleEvent(Context context) {
		// Requests get_member_module_list. Only the "order" parameter is sent.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
