/*
 * Checks a verification code by sending it under "v_code", together with the phone number, after
 * the order field.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class SMSCheckEvent extends BaseConnectionEvent {
	private String API_TYPE = "v_code_check";

	public SMSCheckEvent(Context context, String v_code, String phone) {
		this.mContext = context;
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		this.nameValuePairs.add(new BasicNameValuePair("v_code", v_code));
		this.nameValuePairs.add(new BasicNameValuePair("phone", phone));
	}

}
