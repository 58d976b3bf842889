/*
 * Both methods pass the message to android.util.Log under the fixed tag "Coupon", so logcat can be
 * filtered by that tag.
 */
package com.bellero.couponmodule.tool;

import android.util.Log;

/**
 * The coupon module's log helper: debug and error lines under one tag.
 */
public class BelleRoLog {
	private static final String TAG = "Coupon";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
