/*
 * Builds the request for a coupon list, using the same order value as the detail and search
 * requests. moid and apid are always sent, and the paging and filter fields are sent only when
 * given.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponListEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";
	
	public GetCouponListEvent(Context mContext, String moid, String apid, String start, String cstId, String secId) {
		this.mContext = mContext;	
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(MOID, moid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		
		// start, cst_id and sec_id are each added only when non-null, so passing all three as null
		// gives just four pairs: order, aid, moid and apid.
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		if(cstId!=null)
			nameValuePairs.add(new BasicNameValuePair(CSTID, cstId));
		if(secId!=null)
			nameValuePairs.add(new BasicNameValuePair(SECID, secId));
		
	}
}
