package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetBannerEvent.
 */
public class GetBannerEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_top_banner";
	
	/**
	 * Instantiates a new get banner event.
	 */
	public GetBannerEvent(Context context) {
		// No apiURL is set here, so the base class decides the target, with "order" selecting the
		// get_top_banner call.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
