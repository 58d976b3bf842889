/*
 * Builds the request for the bookmark list. cid and fb_id are always sent, and start and sg_id are
 * sent only when given. The inherited post sends it and reports the result.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMyFavorListEvent  extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_goods_bookmarks";
	
	public GetMyFavorListEvent(Context mContext, String cid, String fbId, String start, String sgId) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));		
		
		// Each optional field is skipped when it is null, so a call with both null sends four
		// pairs before the device fields.
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
		if(sgId!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		
	}
}
