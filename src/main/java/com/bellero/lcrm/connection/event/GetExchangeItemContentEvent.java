/*
 * Prepares a request for the exchange API's ProductContent endpoint, sending the item code as its
 * only parameter under the key Itemcode.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetExchangeItemContentEvent extends BaseConnectionEvent {

	public GetExchangeItemContentEvent(Context context, String Itemcode) {
		this.mContext = context;
		apiURL = LCRMSession.getExchangeApiHost() + "ProductApi/ProductContent";
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("Itemcode", Itemcode));
	}
}
