/*
 * Thin static wrappers over android.util.Log; debug and error lines use the fixed tag "BelleRo"
 * unless a tag is given.
 */
package tw.dorlenor.com.a703.tool;

import android.util.Log;

/**
 * The app's log helper: debug and error lines under one tag, or under a given tag.
 */
public class BelleRoLog {
	private static final String TAG = "BelleRo";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
