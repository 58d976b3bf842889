/*
 * Prepares a request for the exchange API's ProductList endpoint, sending the category as its only
 * parameter under the capitalised key Category.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetExchangeItemListEvent extends BaseConnectionEvent {
	
	public GetExchangeItemListEvent(Context context, String category) {
		this.mContext = context;
		apiURL = LCRMSession.getExchangeApiHost() + "ProductApi/ProductList";
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("Category", category));
	}
}
