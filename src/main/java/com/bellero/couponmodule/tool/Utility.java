/*
 * Keeps process-wide static settings for the coupon module (login type, API host, WMID and AID)
 * and the offset between the server and device clocks. setTimeDiff stores that offset, and
 * getServerTime, getTimeFormat and getAPIKey apply it, so until setTimeDiff is called they follow
 * the device clock alone. getAPIKey hashes the current 100-second server time window with a string
 * from a native library loaded when the class initializes.
 */
package com.bellero.couponmodule.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bellero.couponmodule.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;

public class Utility {
	
	public static String mWMID = "123";
	public static String mAID = "";
	private static long mTimeDiff;
	public static String mAPIHost = "";
	private static String mLoginType = "1";
	
	public static void setLoginType(String type){
		mLoginType = type;
	}
	
	public static String getLogiType(){
		return mLoginType;
	}
	
	public static void setAPIHost(String mAPIHost) {
		Utility.mAPIHost = mAPIHost;
	}

	public static String getAPIHost() {
		return mAPIHost;
	}

	/**
	 * Whole seconds from the device clock, with no server offset applied.
	 */
	public static String getSystemTime() {
		return Long.toString((System.currentTimeMillis() / 1000));
	}
	
	public static String getWMID() {
		return mWMID;
	}

	public static void setWMID(String wmId) {
		Utility.mWMID = wmId;
	}

	public static String getAID() {
		return mAID;
	}

	public static void setAID(String aID) {
		Utility.mAID = aID;
	}
	
	
	/**
	 * Parses serverTime as epoch seconds; non-numeric input throws NumberFormatException. The same
	 * day and hour gives minutes ago, so 14:05 against 14:30 gives "25" plus time_min. Only the
	 * same day gives the hour difference alone, so 14:05 against 16:01 gives "2". Any other day
	 * gives year.month.day hour:minute without zero padding.
	 */
	public static String getTimeFormat(Context context, String serverTime) {
		Calendar serverTimeCal = Calendar.getInstance();
		Calendar localTimeCal = Calendar.getInstance();
		localTimeCal.setTimeInMillis(System.currentTimeMillis());
		
		// Subtracting the offset converts server seconds to the device clock before scaling to
		// milliseconds.
		serverTimeCal.setTimeInMillis((Long.valueOf(serverTime) - getTimeDiff()) * 1000L);
		
		int serverYear = serverTimeCal.get(Calendar.YEAR);
		int serverMonth = serverTimeCal.get(Calendar.MONTH)+1;
		int serverDay = serverTimeCal.get(Calendar.DAY_OF_MONTH);
		int serverHour = serverTimeCal.get(Calendar.HOUR_OF_DAY);
		int serverMinute = serverTimeCal.get(Calendar.MINUTE);
		
		int localYear = localTimeCal.get(Calendar.YEAR);
		int localMonth = localTimeCal.get(Calendar.MONTH)+1;
		int localDay = localTimeCal.get(Calendar.DAY_OF_MONTH);
		int localHour = localTimeCal.get(Calendar.HOUR_OF_DAY);
		int localMinute = localTimeCal.get(Calendar.MINUTE);
		
		if (serverYear == localYear && serverMonth == localMonth
				&& localDay == serverDay) {
			if (serverHour == localHour) {
				return (Integer.toString(localMinute - serverMinute) + context
						.getResources().getString(R.string.time_min));
			}
			return (Integer.toString(localHour - serverHour) + context
					.getResources().getString(R.string.time_hour));
		}
		return (serverYear + "." + serverMonth + "." + serverDay + " "
				+ serverHour + ":" + serverMinute);
	}
	
	public static long getServerTime() {
		return System.currentTimeMillis() / 1000 + mTimeDiff;
	}
	
	public static native String md5DataFromJNI();

	static {
		// Runs once when the class initializes; if the library cannot load, UnsatisfiedLinkError
		// is thrown and the class cannot be used.
		System.loadLibrary("md5-module-jni");
	}

	public static String getAPIKey() {
		// Dividing by 100 keeps the key constant within a 100-second window: 1234567 and 1234599
		// both give 12345, so client and server agree while their aligned clocks share a window.
		long time4apiKey = (System.currentTimeMillis() / 1000 + mTimeDiff)/100l;

		BelleRoLog.e("time4apiKey: " + time4apiKey);
		
		String strKey = Long.toString(time4apiKey) + md5DataFromJNI();
		
		
		return md5(strKey);
	}
	
	
	/**
	 * No address-family filter is applied, so the result may be an IPv6 address; a SocketException
	 * is swallowed and yields null.
	 */
	public static String getLocalIpAddress() { 
	    try { 
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
	        	NetworkInterface intf = en.nextElement(); 
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
	            	InetAddress inetAddress = enumIpAddr.nextElement(); 
	                if (!inetAddress.isLoopbackAddress()) { 
	                	// Uses the address's textual form; returns the
	                	// first non-loopback address found, or null.
	                	String ip = inetAddress.getHostAddress(); 
	                	
	                	return ip;
	                }
	            }
	        }
	    } catch (SocketException e) { 
	    } 
	    return null; 
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or "" if
	 * MD5 is unavailable.
	 */
	private static String md5(String string) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes());
			for (int i = 0; i < hash.length; i++) {
				// toHexString drops leading zeros, so byte 0x0a alone would print "a"; the extra
				// '0' keeps two digits per byte.
				if ((hash[i] & 0xFF) < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(hash[i] & 0xFF));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean detectNetWorkfunction(Context con) {
		ConnectivityManager manager = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			 return true;
		}
		return false;
	}

	
	public static void setTimeDiff(long mServerTime) {
		BelleRoLog.e("server_time: " + mServerTime);
		long clientTime = System.currentTimeMillis()/1000;
		BelleRoLog.e("client_time: " + clientTime);
		// Positive when the server is ahead: a server time of 1000 and a device time of 990 give
		// 10.
		mTimeDiff = mServerTime - clientTime;
		BelleRoLog.e("mTimeDiff: " + mTimeDiff);
	}

	public static long getTimeDiff() {
		return mTimeDiff;
	}
	
	public static String getIMEI(Context context) {
		
		// Returns Build.SERIAL, or "no data" when that is null.
		String serial = Build.SERIAL;
		return serial != null ? serial:"no data";
	}
	
	
}
