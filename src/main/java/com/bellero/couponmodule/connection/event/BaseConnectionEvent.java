/*
 * Implements post for every request event. It sends the event's parameters through httpPost on the
 * calling thread and reports the outcome to the registered Handler. A chained sub-event runs only
 * after a success.
 */
package com.bellero.couponmodule.connection.event;

import android.os.Bundle;
import android.os.Message;

public class BaseConnectionEvent extends ConnectionEvent{

	
	/**
	 * Parameter names shared by the subclasses' constructors.
	 */
	public static final String SECID = "sec_id";
	public static final String APID = "apid";
	public static final String CID = "cid";
	public static final String CSTID = "cst_id";
	public static final String MOID = "moid";
	public static final String OCTID = "oct_id";
	public static final String OID = "oid";
	public static final String SEARCH = "search";
	
	
	@Override
	public void post() 
	{
		String input = httpPost(nameValuePairs, mContext);
		// Any body other than exactly CONNECTION_ERROR counts as a success, including an empty
		// body.
		if (input.compareTo(CONNECTION_ERROR) != 0){
			if(mHandler!=null)
			{
				Message m = Message.obtain(mHandler);
				m.what = ConnectionEvent.SUCCESS;
				m.obj = input;		
				
				Bundle b = new Bundle();
				// The SUCCESS and ERROR codes are the same for every event, so receivers such as
				// EventHandler.getClassName use this name to tell which event sent the message.
				b.putString("class", getClass().getName());
				
				m.setData(b);
				
				mHandler.sendMessage(m);
			}
				
			// The sub-event runs on this same thread after the success message is sent, so the
			// chained request starts only after this one succeeded.
			if(mSubEvent != null)
				mSubEvent.post();
			
		}else{
			if(mHandler!=null)
			{
				Message m = Message.obtain(mHandler);
				m.what = ConnectionEvent.ERROR;
				m.obj = input;		
				
				Bundle b = new Bundle();
				b.putString("class", getClass().getName());
				
				m.setData(b);
				
				mHandler.sendMessage(m);
			}
		}
	}
	
}
