/*
 * Builds the request for removing a bookmark. It mirrors AddMyFavorEvent, with the same cid, sg_id
 * and fb_id fields but its own order value. The inherited post sends it and reports the result.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelMyFavorEvent extends BaseConnectionEvent{
	private String API_TYPE = "del_content_coupon_goods_bookmarks";
	
	public DelMyFavorEvent(Context mContext, String cid, String sgId, String fbId) {
		this.mContext = mContext;	
		// Replacing the inherited list puts order, aid and the caller's fields first; httpPost
		// later appends the device fields.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		
	}
}
