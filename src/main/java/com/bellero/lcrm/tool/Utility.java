/*
 * Static Android helpers that check whether this app's package owns the top running task, read
 * Build.SERIAL, test network connectivity, and build a time-based MD5 API key. The key uses shared
 * static state. setTimeDiff stores the server-minus-client offset in seconds, and setMD5Data
 * stores the text appended before hashing. Both should be called before getAPIKey; otherwise it
 * hashes with a zero offset and the initial mMD5Data.
 */
package com.bellero.lcrm.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utility
{
	private static String mMD5Data = "";
	/**
	 * 判斷<APP>是否為桌面應用
	 */
	public static boolean isTopActivity(Context context)
	{

		String packageName = context.getPackageName();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the single most recent task is requested; an empty list makes the method return
		// false.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(1);

		System.out.println("---------------package name-----------"
				+ (tasksInfo.size() > 0 ? tasksInfo.get(0).topActivity.getPackageName() : ""));

		if (tasksInfo.size() > 0)
		{

			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}

	public static String getIMEI(Context context)
	{
		// The context argument is unused. The value comes from Build.SERIAL, with fixed text when
		// that is null.
		String myIMEI = Build.SERIAL;
		if (myIMEI != null)
		{
			return myIMEI;
		}
		else
		{
			return "no data";
		}
	}

	// network
	public static boolean detectNetWorkfunction(Context context)
	{
		boolean netWork = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// A null active network counts as disconnected, the same as a known but unconnected one.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
		{
			netWork = true;
		}
		return netWork;
	}
	
	private static long mTimeDiff;
	
	public static void setTimeDiff(long servertime)
	{
		BelleRoLog.e("server_time: "+ servertime);
		long clienttime = System.currentTimeMillis()/1000;
		BelleRoLog.e("client_time: "+ clienttime);
		// The offset is in seconds. For example, server 1000100 and client 1000000 give 100, which
		// getAPIKey adds back to the client clock.
		mTimeDiff = servertime - clienttime;
		BelleRoLog.e("mTimeDiff: "+ mTimeDiff);
	}
	
	public static String getAPIKey()
	{
		long client_time = System.currentTimeMillis()/1000;
		// Server-aligned seconds are divided by 100, so the key changes once every 100 seconds.
		// For example, 1234567 gives 12345, which is hashed as the text "12345" followed by
		// mMD5Data.
		long time4apiKey = (client_time+mTimeDiff)/100;
		BelleRoLog.e("time4apiKey: "+time4apiKey);
		
		String md5code = md5( time4apiKey + mMD5Data );
		
		return md5code;
	}
	
	private static String md5(String str)
	{
		StringBuilder md5StrBuff = new StringBuilder();
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] results = digest.digest(str.getBytes());

			for (int i = 0; i < results.length; i++)
			{
				// Each byte is padded to two hex digits (0x0A becomes "0a"), so a successful
				// digest always gives 32 lowercase characters.
				if (Integer.toHexString(0xFF & results[i]).length() == 1)
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & results[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & results[i]));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			// If MD5 is unavailable, the builder stays empty and an empty string is returned.
			e.printStackTrace();
		}

		return md5StrBuff.toString();
	}
	
	public static void setMD5Data( String data )
	{
		mMD5Data = data;
	}
}
