/*
 * Builds a get_module_content request carrying a member id and a new password for the main API.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePWEvent extends BaseConnectionEvent {

	private String API_TYPE = "get_module_content";

	/**
	 * httpPost adds auth_id, mobile_type and aid to these pairs when the event is posted.
	 */
	public ChangePWEvent(Context context, String module, String app_id,
			String apid, String u_id, String new_password) {
		super();
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", module));
		nameValuePairs.add(new BasicNameValuePair("apid", app_id));
		// The argument named apid is sent under the type key, while app_id is sent as apid.
		nameValuePairs.add(new BasicNameValuePair("type", apid));
		nameValuePairs.add(new BasicNameValuePair("m_id", u_id));
		nameValuePairs.add(new BasicNameValuePair("password", new_password));
	}

}
