/*
 * Builds a cancel request for an exchange item, identified by cid and exchangeNum.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CancelExchangeItemEvent extends BaseConnectionEvent {

	public CancelExchangeItemEvent(Context context, String cid, String exchangeNum) {
		super();
		mContext = context;
		// apiURL is read only by exchangeHttpPost, so this URL is used when the event is queued
		// with addExchangeAction; the exchange host must be set before construction.
		apiURL = LCRMSession.getExchangeApiHost() + "ProductApi/ExchangeCancel";
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("exchangeNum", exchangeNum));
	}

}
