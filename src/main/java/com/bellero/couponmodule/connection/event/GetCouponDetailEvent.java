/*
 * Builds the request for one coupon's detail. It shares its order value with GetCouponListEvent
 * and SearchEvent, and differs from them by sending cid and sg_id after moid and apid.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponDetailEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_module_content";
	
	public GetCouponDetailEvent(Context mContext, String moid, String apid, String cid, String sgId) {
		this.mContext = mContext;	
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(MOID, moid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		
	}
}
