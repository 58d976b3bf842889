/*
 * Builds the request for asking for a coupon. The parameters are order, aid, cid, apid and fb_id,
 * plus sg_id when one is given. The inherited post sends them.
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import com.bellero.couponmodule.tool.Utility;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AskCouponEvent extends BaseConnectionEvent{
	private String API_TYPE = "add_content_coupon_order_over";
	
	public AskCouponEvent(Context mContext, String cid, String apid, String fbId, String sgId) {
		this.mContext = mContext;		
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID() ));
		nameValuePairs.add(new BasicNameValuePair(CID, cid));
		nameValuePairs.add(new BasicNameValuePair(APID, apid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		
		// sg_id is optional here, so a null sgId gives five pairs before httpPost appends the
		// device fields.
		if(sgId!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
	}
}
