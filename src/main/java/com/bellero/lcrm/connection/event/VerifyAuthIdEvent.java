/*
 * Builds a BaseConnectionEvent request whose only added parameter is order set to auth.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

/**
 * 確認登入狀態
 */
public class VerifyAuthIdEvent extends BaseConnectionEvent{
	private String API_TYPE = "auth";
	
	public VerifyAuthIdEvent(Context context){
		mContext = context;
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
	}
}
