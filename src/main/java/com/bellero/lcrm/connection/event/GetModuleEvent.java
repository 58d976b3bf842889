package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetModuleEvent.
 */
public class GetModuleEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_module_list";
	
	/**
	 * Instantiates a new gets the module.
	 */
	public GetModuleEvent(Context context) {
		// Requests get_module_list. Only the "order" parameter is sent.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
