package com.bellero.lcrm.connection.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The Class EventHandler.
 */
public class EventHandler extends Handler {
	
	/** The msg class name. */
	public String msgClassName = new String();
	
	/** The m bundle. */
	public Bundle mBundle;
	
	/**
	 * Reads the "class" entry from the message's data bundle and also caches the bundle and the
	 * name in the public fields. Returns a single space, not null or empty, when there is no
	 * bundle; a bundle without "class" yields null.
	 */
	public String getClassName(Message msg) {
		
		mBundle = msg.getData();
		if (mBundle != null) {
			msgClassName = mBundle.getString("class");
			return msgClassName;
		}
		else
		{
			return " ";
		}
	}
}
