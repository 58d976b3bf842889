/*
 * Builds a request for the exchange API's ExchangeRequest endpoint by filling the base event's
 * context, URL and parameter list. The cid, category and pNum parameters are always sent first,
 * and fields of the data object are appended after them.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.object.ExchangeDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ExchangeRequestEvent extends BaseConnectionEvent{
	
	public ExchangeRequestEvent(Context context , String cid , String category ,  String pNum, ExchangeDataObject edo){
		mContext = context;
		apiURL = LCRMSession.getExchangeApiHost() + "ProductApi/ExchangeRequest";
		nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("category", category));
		nameValuePairs.add(new BasicNameValuePair("pNum", pNum));
		if(edo != null){
			// getFields returns public fields only, inherited ones included, in an order the
			// language does not guarantee.
			Field[] items = edo.getClass().getFields();
			// every non-empty public field of the data object becomes a request parameter
			for(Field field : items){
				try {
					if(!((String)field.get(edo)).equals(""))
						nameValuePairs.add(new BasicNameValuePair(field.getName(), (String)field.get(edo)));
				} catch (IllegalAccessException e) {
					// A field that cannot be read is skipped, and the loop still tries the
					// remaining fields.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
