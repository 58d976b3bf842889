/*
 * Wraps android.util.Log with the fixed tag "LCRM"; the two-argument e overload uses the caller's
 * tag instead.
 */
package com.bellero.lcrm.tool;

import android.util.Log;

public class BelleRoLog
{
	private static final String TAG = "LCRM";

	public static void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
