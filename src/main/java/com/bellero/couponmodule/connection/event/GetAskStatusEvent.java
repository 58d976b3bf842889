/*
 * Builds the request for an ask-status query. The parameters are order, aid, fb_id, cid and sg_id,
 * and sg_id is always added here, unlike in AskCouponEvent. The inherited post sends them.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAskStatusEvent extends BaseConnectionEvent {
	private String API_TYPE = "get_content_coupon_ask_status";
	
	public GetAskStatusEvent(Context mContext, String cid, String sgId, String fbId) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
	}
}
