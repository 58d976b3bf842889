/*
 * Builds a get_module_content request that pairs a member id with a Facebook id on the main API.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConnectFacebookEvent extends BaseConnectionEvent {

	private String API_TYPE = "get_module_content";

	public ConnectFacebookEvent(Context context, String modile_id,
			String apt_id, String new_postmsg, String m_id, String fb_id) {
		super();
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", modile_id));
		nameValuePairs.add(new BasicNameValuePair("apid", apt_id));
		// The argument named new_postmsg is what the server receives as type; modile_id and apt_id
		// go out as moid and apid.
		nameValuePairs.add(new BasicNameValuePair("type", new_postmsg));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
	}

}
