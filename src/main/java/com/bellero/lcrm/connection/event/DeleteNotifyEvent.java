/*
 * Builds a get_module_content request for the main API that names a del_msid entry for member
 * m_id.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteNotifyEvent extends BaseConnectionEvent{

	private String API_TYPE = "get_module_content";
	
	public DeleteNotifyEvent(Context context,String module_id , String app_id,String del_msid , String m_id){
		super();
		mContext = context;
		// A fresh list replaces the one the base class created, and the base httpPost appends
		// auth_id, mobile_type and aid to it when posted.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("moid", module_id));
		nameValuePairs.add(new BasicNameValuePair("apid", app_id));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		nameValuePairs.add(new BasicNameValuePair("del_msid", del_msid));
	}
}
