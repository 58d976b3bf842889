package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetPhotoEvent.
 */
public class GetPhotoEvent extends BaseConnectionEvent {
	
	/** The API_TYPE. */
	private String API_TYPE = "get_photo";
	
	/**
	 * Instantiates a new get photo event.
	 *
	 * @param context the context
	 * @param cardNum the card num
	 */
	public GetPhotoEvent(Context context, String cardNum) {
		// Requests get_photo, keyed by card_num.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("card_num", cardNum));
	}
}
