/*
 * Builds a v_code_check request carrying the code and member id, plus one checked value under a
 * key chosen by type.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

/**
 * 驗證
 */
public class VerifyEvent extends BaseConnectionEvent{
	private String API_TYPE = "v_code_check";
	public static final int EMAIL_VERIFY = 0;
	public static final int SMS_VERIFY = 1;
	
	public VerifyEvent(Context context, int type, String mid, String vcode, String value){
		mContext = context;
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("v_code", vcode));
		nameValuePairs.add(new BasicNameValuePair("m_id", mid));
		
		// EMAIL_VERIFY (0) sends value as email and SMS_VERIFY (1) sends it as phone; any other
		// type adds no value, leaving only order, v_code and m_id.
		switch(type)
		{
		case EMAIL_VERIFY:
			nameValuePairs.add(new BasicNameValuePair("email", value));
			break;
		case SMS_VERIFY:
			nameValuePairs.add(new BasicNameValuePair("phone", value));
			break;
		}
	}
}
