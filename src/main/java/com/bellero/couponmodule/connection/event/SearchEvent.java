/*
 * Builds the search request, using the same order value as the list and detail requests. moid,
 * apid, start and search are always sent, unlike in GetCouponListEvent, where start is optional.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";
	
	public SearchEvent(Context mContext, String moid, String apid, String start, String search) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(MOID, moid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		nameValuePairs.add(new BasicNameValuePair("start", start));
		nameValuePairs.add(new BasicNameValuePair(SEARCH, search));
	}
}
