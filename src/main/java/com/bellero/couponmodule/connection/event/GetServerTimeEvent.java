/*
 * Builds the server-time request. It has only the order and aid pairs, plus the device fields that
 * httpPost appends.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetServerTimeEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_time";
	
	public GetServerTimeEvent(Context mContext) {
		this.mContext = mContext;	
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		
	}
	
}
