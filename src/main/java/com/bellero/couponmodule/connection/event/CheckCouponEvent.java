/*
 * Builds the request that updates an order's status from a check number and the new status value.
 * The inherited post sends it and reports the result.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckCouponEvent extends BaseConnectionEvent{
	private String API_TYPE = "update_content_coupon_order_status";
	
	public CheckCouponEvent(Context mContext, String checkNo, String checkNoStatus) {
		this.mContext = mContext;	
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair("checkno", checkNo));
		nameValuePairs.add(new BasicNameValuePair("checkno_status", checkNoStatus));
		
	}
	
}
