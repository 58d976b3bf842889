package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class GetLoginModeEvent.
 */
public class GetLoginModeEvent extends BaseConnectionEvent {

	/** The API_TYPE. */
	private String API_TYPE = "get_login_moid";
	
	/**
	 * Instantiates a new get login mode event.
	 *
	 * @param context the context
	 * @param moid the moid
	 * @param apid the apid
	 * @param email the email
	 */
	public GetLoginModeEvent(Context context, String moid, String apid, String email) {
		// Request for get_login_moid. The parameters are added in the order: order, moid, apid,
		// email.
		this.mContext = context;
        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("email", email));
	}
}
