/*
 * Builds the request for adding a bookmark. The parameters are the order value, the value from
 * Utility.getAID, and the caller's cid, sg_id and fb_id, in that order. The inherited post sends
 * them and reports the result to the Handler.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddMyFavorEvent extends BaseConnectionEvent{
	private String API_TYPE = "add_content_coupon_goods_bookmarks";
	
	public AddMyFavorEvent(Context mContext, String cid, String sgId, String fbId) {
		this.mContext = mContext;	
		// This fresh list replaces the inherited one, so these pairs come first and httpPost
		// appends the device fields after them.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		
	}
	
}
