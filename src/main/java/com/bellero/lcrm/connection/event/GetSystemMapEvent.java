/*
 * Requests map data for one level (country, state, city or area) and hands the raw reply to a
 * handler tagged with that level. The constructor adds order="get_sys_map" plus each non-null id.
 * setInfoType should be called before post so the reply carries the right level in arg1.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;

public class GetSystemMapEvent extends BaseConnectionEvent {
	public static final int TYPE_COUNTRY = 0;
	public static final int TYPE_STATE = 1;
	public static final int TYPE_CITY = 2;
	public static final int TYPE_AREA = 3;
	
	/**
	 * Defaults to 0, which is TYPE_COUNTRY, when setInfoType is never called.
	 */
	private int getType;
	
	private String API_TYPE = "get_sys_map";

	
	public void setInfoType(int type){
		this.getType = type;
	}
	@Override
	public void post() {
		String result = httpPost(mContext, nameValuePairs);
        
        // Any reply other than the exact string "Error" counts as success: what=10001 is sent, and
        // then a chained sub-event, if one is set, is posted. On "Error", what=10004 is sent and
        // the chain stops.
        if (result.compareTo("Error") != 0) {
        	if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = result;
				msg.arg1 = getType;
				Bundle bundle = new Bundle();
				bundle.putString("class", getClass().getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				msg.arg1 = getType;
				Bundle bundle = new Bundle();
				bundle.putString("class", getClass().getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	
	public GetSystemMapEvent(Context context, String smcoid, String smsid, String smcid, String smaid) {
		this.mContext = context;
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		
        if (smcoid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		}
        
        if (smsid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		}
        
        if (smcid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		}
        
        if (smaid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
		}
	}
}
