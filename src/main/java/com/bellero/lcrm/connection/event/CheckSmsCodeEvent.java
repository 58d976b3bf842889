/*
 * Builds an sms_code_check request: the code argument is sent as v_code with phone and m_id, and
 * the base httpPost appends auth_id, mobile_type and aid when sent.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckSmsCodeEvent extends BaseConnectionEvent {

	private String API_TYPE = "sms_code_check";

	public CheckSmsCodeEvent(Context context, String sms_code, String phone,
			String m_id) {
		super();
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("v_code", sms_code));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
	}

}
