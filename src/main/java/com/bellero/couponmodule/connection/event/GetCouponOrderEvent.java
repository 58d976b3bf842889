/*
 * Builds the request for coupon orders, in one of two forms. Both forms send order, aid, cid, apid
 * and fb_id. The first adds an optional start for paging; the second names one order through oid
 * and oct_id.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponOrderEvent  extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_order_find";
	
	public GetCouponOrderEvent(Context mContext, String apid, String cid, String fbId, String start) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		
		// start is added only when non-null, so a null start sends no paging field.
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}
	
	/**
	 * Takes one more String than the first constructor, which is how a call selects this form. It
	 * adds oid and oct_id but no start.
	 */
	public GetCouponOrderEvent(Context mContext, String apid, String cid, String fbId, String oid, String octId) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		nameValuePairs.add(new BasicNameValuePair(OID, oid));
		nameValuePairs.add(new BasicNameValuePair(OCTID, octId));
		
	}
}
