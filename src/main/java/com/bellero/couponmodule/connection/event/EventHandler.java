/*
 * A Handler base class that reads back the event class name BaseConnectionEvent stores under
 * "class". It returns a single space when the message has no data bundle.
 */
package com.bellero.couponmodule.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EventHandler extends Handler
{
	public Bundle mBundle;
	public String msgClassName = new String();
	
	public String getClassName( Message msg )
	{
		mBundle = msg.getData();
		if(mBundle!=null)
		{	
			msgClassName = mBundle.getString("class");
			
			return msgClassName;
		}
		
		return " ";
	}
	
}
