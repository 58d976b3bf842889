/*
 * Builds the request for coupon goods types for one cid, after the order and aid pairs. The
 * inherited post sends it.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCouponTypeEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_goods_type";
	
	public GetCouponTypeEvent(Context mContext,  String cid) {
		this.mContext = mContext;	
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		
	}
}
