/*
 * Holds process-wide static state shared by screens and network events: server addresses and
 * request keys, the server time offsets, session and member data, the checkout screens to close,
 * and house search choices. Host values are looked up on each call through setting, so a system
 * property set later still takes effect. Request keys are derived from the device clock corrected
 * by the offset stored by setTimeDiff or setCarTimeDiff; until those run, keys use the uncorrected
 * device clock. Only the push data is written to SharedPreferences; everything else lives only as
 * long as the process.
 */
package tw.dorlenor.com.a703.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.object.AccountObject;
import tw.dorlenor.com.a703.object.AreaObject;
import tw.dorlenor.com.a703.object.HouseSearchOneObject;
import tw.dorlenor.com.a703.object.HouseSearchTwoObject;
import tw.dorlenor.com.a703.object.OrderMemoObject;

/**
 * The app's shared state and settings.
 * <p>
 * Hosts: every server address (API, verify, car, PayPal, card trade, QR code prefix, HTML base)
 * is read from the string resources in res/values/core.xml (core_*), which point at the local
 * stand-in servers (http://127.0.0.1:18080/...). A JVM system property with the resource's name
 * (e.g. -Dcore_api_host=http://host:port/api.php) overrides a value. The resources are read
 * through the application context, which AppMakerApplication hands over in onCreate (init).
 * <p>
 * Keys: auth_id is the lower-hex md5 of ((now + server time difference) in seconds / 100) followed
 * by the key data of core_api_key_data (core_car_api_key_data for the car host), empty here.
 */
public class Utility {

	/**
	 * Constant app id returned by getAID.
	 */
	private static final String AID = "703";

	/**
	 * Push data has its own preferences file, separate from the other stored settings.
	 */
	private static final String PREF_PUSH = "push";
	private static final String KEY_PUSH_DATA = "push_data";
	private static final String KEY_PUSH_CSPMID = "push_cspmid";

	/**
	 * Set by init and null until then; without it, setting falls back to the empty string for any
	 * value that has no system property.
	 */
	private static Context mContext;

	// Server seconds minus client seconds
	private static long mTimeDiff = 0;
	/**
	 * The same offset for the car host; it is set by setCarTimeDiff and used only by getCarAPIKey.
	 */
	private static long mCarTimeDiff = 0;

	/**
	 * Null until setAPPLayoutData runs.
	 */
	private static AccountObject mAPPLayoutData;
	/**
	 * Empty until setWMID runs; UpdateGCMIDEvent reads it when it is built.
	 */
	private static String mWMID = "";
	private static boolean mIsVerify = false;
	private static boolean mLoginSwitch = false;
	private static boolean mIsCashFlow = false;

	/**
	 * 0 until setSecOrderMemo runs, and also when its text is not a number.
	 */
	private static int mSecOrderMemo = 0;
	private static String mSecOrderMemoTitle = "";
	private static int mTicketSwitch = 0;
	/**
	 * Starts as an empty list, so getOrderMemoList does not return null before setOrderMemoList
	 * runs.
	 */
	private static ArrayList<OrderMemoObject> mOrderMemoList = new ArrayList<OrderMemoObject>();

	private static String mPaypalToken = "";
	private static String mPayerID = "";

	private static Location mLocation;
	/**
	 * Screens registered by keepActivity; these references keep them in memory until
	 * finishKeepActivity runs.
	 */
	private static List<Activity> mKeepActivities = new ArrayList<Activity>();

	// Car member
	private static String mCarUsername = "";
	private static String mCarPassword = "";
	private static String mCarMemberID = "";
	private static String mCarPoint = "";

	// House search
	private static String mSearchData = "";
	private static String mSearchCounty = "";
	private static String mSearchState = "";
	private static String mSearchCity = "";
	private static String mSearchArea = "";
	private static String mSearchAreaLat = "0";
	private static String mSearchAreaLng = "0";
	private static List<HouseSearchOneObject> mSearchContent = new ArrayList<HouseSearchOneObject>();
	private static List<HouseSearchTwoObject> mSearchList = new ArrayList<HouseSearchTwoObject>();
	private static List<AreaObject> mCityList = new ArrayList<AreaObject>();
	private static List<AreaObject> mAreaList = new ArrayList<AreaObject>();

	/**
	 * Keeps the application context, through which the host settings are read.
	 */
	public static void init(Context context) {
		// The application context is kept, so no Activity stays referenced by this static field.
		mContext = context.getApplicationContext();
	}

	private static String setting(String name, int resId) {
		// A system property wins over the resource and is read again on every call.
		String value = System.getProperty(name);
		if (value != null)
			return value;
		return mContext != null ? mContext.getString(resId) : "";
	}

	// ---- hosts and keys

	public static String getAID() {
		return AID;
	}

	public static String getAPIHost() {
		// Each getter calls setting, so nothing is cached.
		return setting("core_api_host", R.string.core_api_host);
	}

	public static String getAPIURL() {
		return setting("core_api_url", R.string.core_api_url);
	}

	public static String getVerifyHost() {
		return setting("core_verify_host", R.string.core_verify_host);
	}

	public static String getCarAPIHost() {
		return setting("core_car_api_host", R.string.core_car_api_host);
	}

	public static String getPaypalHost() {
		return setting("core_paypal_host", R.string.core_paypal_host);
	}

	public static String getTrustPayHost() {
		return setting("core_trustpay_host", R.string.core_trustpay_host);
	}

	public static String getPaypalLoginUrl() {
		return setting("core_paypal_login_url", R.string.core_paypal_login_url);
	}

	public static String getTradeHost() {
		return setting("core_trade_host", R.string.core_trade_host);
	}

	public static String getTradeNameSpace() {
		return setting("core_trade_namespace", R.string.core_trade_namespace);
	}

	public static String getMethod() {
		return setting("core_trade_method", R.string.core_trade_method);
	}

	public static String getSOAPAction() {
		// The namespace and method name are joined with nothing between them.
		return getTradeNameSpace() + getMethod();
	}

	public static String getQRCodeHost() {
		return setting("core_qrcode_host", R.string.core_qrcode_host);
	}

	public static String getAPIKey() {
		// Example: a device at 1234567 s with an offset of 33 gives (1234567 + 33) / 100 = 12346,
		// so the key changes once every 100 seconds of server time.
		long time4apiKey = (System.currentTimeMillis() / 1000 + mTimeDiff) / 100;
		// The number goes in as decimal text, directly followed by the key data.
		return md5(time4apiKey + setting("core_api_key_data", R.string.core_api_key_data));
	}

	/**
	 * Like getAPIKey, on the car host's time (setCarTimeDiff) and key data.
	 */
	public static String getCarAPIKey() {
		long time4apiKey = (System.currentTimeMillis() / 1000 + mCarTimeDiff) / 100;
		return md5(time4apiKey + setting("core_car_api_key_data", R.string.core_car_api_key_data));
	}

	private static String md5(String string) {
		StringBuilder sb = new StringBuilder();
		try {
			// getBytes uses the platform default charset. Each byte is written as two hex digits
			// with a leading 0 where needed, so the result is 32 characters, or empty if MD5 is
			// unavailable.
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
			for (int i = 0; i < hash.length; i++) {
				if ((hash[i] & 0xFF) < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(hash[i] & 0xFF));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	// ---- device and time

	public static String getIMEI(Context context) {
		// The build serial stands for the device id; no phone permission is needed
		String serial = Build.SERIAL;
		return serial != null ? serial : "no data";
	}

	public static boolean detectNetWorkfunction(Context con) {
		ConnectivityManager manager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null value means no network is active, which counts as offline.
		NetworkInfo ni = manager.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * The first IPv4 address that is not loopback, or null.
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and their addresses are scanned in the order the system lists them, and
			// IPv6 addresses are skipped.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Also reached after a SocketException.
		return null;
	}

	public static String getSystemTime() {
		// Whole seconds, the same unit setTimeDiff works in.
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static void setTimeDiff(long serverTime) {
		// Example: a server time of 1000030 with the device at 1000000 s stores 30, which
		// getAPIKey later adds to the device clock and getTimeFormat subtracts.
		mTimeDiff = serverTime - System.currentTimeMillis() / 1000;
		BelleRoLog.e("mTimeDiff: " + mTimeDiff);
	}

	public static long getTimeDiff() {
		return mTimeDiff;
	}

	public static void setCarTimeDiff(long serverTime) {
		// Only stored; unlike setTimeDiff, it is not logged.
		mCarTimeDiff = serverTime - System.currentTimeMillis() / 1000;
	}

	/**
	 * Server seconds as local text: "N分鐘"/"N小時" ago on the same day, else "yyyy.M.d H:m".
	 */
	public static String getTimeFormat(Context context, String serverTime) {
		Calendar serverTimeCal = Calendar.getInstance();
		Calendar localTimeCal = Calendar.getInstance();
		// Server seconds minus the offset give device-clock seconds; a non-numeric serverTime
		// throws NumberFormatException.
		serverTimeCal.setTimeInMillis((Long.valueOf(serverTime) - getTimeDiff()) * 1000L);

		int serverYear = serverTimeCal.get(Calendar.YEAR);
		int serverMonth = serverTimeCal.get(Calendar.MONTH) + 1;
		int serverDay = serverTimeCal.get(Calendar.DAY_OF_MONTH);
		int serverHour = serverTimeCal.get(Calendar.HOUR_OF_DAY);
		int serverMinute = serverTimeCal.get(Calendar.MINUTE);

		// Year, month and day of month of both calendars are compared in the device time zone.
		if (serverYear == localTimeCal.get(Calendar.YEAR)
				&& serverMonth == localTimeCal.get(Calendar.MONTH) + 1
				&& serverDay == localTimeCal.get(Calendar.DAY_OF_MONTH)) {
			// Same hour: the whole-minute difference is shown, so 14:05 shown at 14:20 gives "15"
			// plus the time_min text.
			if (serverHour == localTimeCal.get(Calendar.HOUR_OF_DAY)) {
				return (localTimeCal.get(Calendar.MINUTE) - serverMinute)
						+ context.getResources().getString(R.string.time_min);
			}
			// Same day but another hour: only the hours are subtracted, so 13:55 shown at 14:05
			// gives "1" plus time_hour.
			return (localTimeCal.get(Calendar.HOUR_OF_DAY) - serverHour)
					+ context.getResources().getString(R.string.time_hour);
		}
		// Fields are not zero-padded, so month 3, day 7 at 9 h 5 min prints as ".3.7 9:5" after
		// the year.
		return serverYear + "." + serverMonth + "." + serverDay + " " + serverHour + ":" + serverMinute;
	}

	/**
	 * The Taiwan build: maps, GPS and whole-dollar prices are on.
	 */
	public static boolean isTaiwan() {
		return true;
	}

	/**
	 * Whether this app owns the top task.
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is asked for; a null or empty list counts as not on top.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		return tasksInfo != null && tasksInfo.size() > 0 && tasksInfo.get(0).topActivity != null
				&& context.getPackageName().equals(tasksInfo.get(0).topActivity.getPackageName());
	}

	/**
	 * Keeps a checkout screen, to be closed with the others by finishKeepActivity.
	 */
	public static void keepActivity(Activity activity) {
		// Adding the same screen twice is ignored, so each screen is finished only once.
		if (!mKeepActivities.contains(activity))
			mKeepActivities.add(activity);
	}

	/**
	 * Closes every kept checkout screen (after a purchase is complete).
	 */
	public static void finishKeepActivity() {
		for (Activity activity : mKeepActivities) {
			activity.finish();
		}
		// Cleared after finishing, so a later purchase starts with an empty list.
		mKeepActivities.clear();
	}

	public static void setLocation(Location location) {
		mLocation = location;
	}

	// ---- session state

	public static void setAPPLayoutData(AccountObject data) {
		mAPPLayoutData = data;
	}

	public static AccountObject getAPPLayoutData() {
		return mAPPLayoutData;
	}

	public static void setWMID(String wmid) {
		mWMID = wmid;
	}

	public static String getWMID() {
		return mWMID;
	}

	public static void setIsVirify(boolean isVerify) {
		mIsVerify = isVerify;
	}

	public static boolean isVerify() {
		return mIsVerify;
	}

	public static void setLoginSwitch(boolean loginSwitch) {
		mLoginSwitch = loginSwitch;
	}

	public static boolean getLoginSwitch() {
		return mLoginSwitch;
	}

	public static void setIsCashFlow(boolean isCashFlow) {
		mIsCashFlow = isCashFlow;
	}

	public static boolean isCashFlow() {
		return mIsCashFlow;
	}

	/**
	 * Surrounding spaces are trimmed; null or non-numeric text gives 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "1" means the second order memo must be chosen.
	 */
	public static void setSecOrderMemo(String value) {
		mSecOrderMemo = toInt(value);
	}

	public static int getSecOrderMemo() {
		return mSecOrderMemo;
	}

	public static void setSecOrderMemoTitle(String title) {
		mSecOrderMemoTitle = title;
	}

	public static String getSecOrderMemoTitle() {
		return mSecOrderMemoTitle;
	}

	public static void setOrderMemoList(ArrayList<OrderMemoObject> list) {
		// The list is stored as given, not copied, so later changes by the caller show up here.
		mOrderMemoList = list;
	}

	public static ArrayList<OrderMemoObject> getOrderMemoList() {
		return mOrderMemoList;
	}

	/**
	 * The module's shopcar3_tickets_switch (0, 1 or 3).
	 */
	public static void setTicketSwitch(String value) {
		mTicketSwitch = toInt(value);
	}

	public static int getTicketSwitch() {
		return mTicketSwitch;
	}

	public static void setPaypalToken(String token) {
		mPaypalToken = token;
	}

	public static String getPaypalToken() {
		return mPaypalToken;
	}

	public static void setPayerID(String payerID) {
		mPayerID = payerID;
	}

	// ---- push (kept in SharedPreferences, so a tap after a restart still finds it)

	private static SharedPreferences pushPrefs(Context context) {
		return context.getSharedPreferences(PREF_PUSH, Context.MODE_PRIVATE);
	}

	public static void setPushCSPMID(Context context, String json) {
		// Written with commit, so the value is on disk when this returns.
		pushPrefs(context).edit().putString(KEY_PUSH_CSPMID, json).commit();
	}

	public static String getPushCSPMID(Context context) {
		// Returns the empty string when nothing is stored or after clearPushData.
		return pushPrefs(context).getString(KEY_PUSH_CSPMID, "");
	}

	public static void setPushData(Context context, String data) {
		pushPrefs(context).edit().putString(KEY_PUSH_DATA, data).commit();
	}

	public static String getPushData(Context context) {
		return pushPrefs(context).getString(KEY_PUSH_DATA, "");
	}

	/**
	 * Drops both the pending push data and the stored push ids.
	 */
	public static void clearPushData(Context context) {
		pushPrefs(context).edit().remove(KEY_PUSH_DATA).remove(KEY_PUSH_CSPMID).commit();
	}

	// ---- car member ("" when logged out)

	public static void carSetLoginData(String username, String password, String memberId) {
		mCarUsername = username;
		mCarPassword = password;
		mCarMemberID = memberId;
	}

	public static String carGetUsername() {
		return mCarUsername;
	}

	public static String carGetPassword() {
		return mCarPassword;
	}

	public static String carGetMemberID() {
		return mCarMemberID;
	}

	public static void carSetPoint(String point) {
		mCarPoint = point;
	}

	public static String carGetPoint() {
		return mCarPoint;
	}

	public static void carLogout() {
		mCarUsername = "";
		mCarPassword = "";
		mCarMemberID = "";
		mCarPoint = "";
	}

	// ---- house search

	public static void setSearchData(String data, String county, String state, String city, String area,
			String lat, String lng) {
		// All seven fields are replaced together; there is no partial update.
		mSearchData = data;
		mSearchCounty = county;
		mSearchState = state;
		mSearchCity = city;
		mSearchArea = area;
		mSearchAreaLat = lat;
		mSearchAreaLng = lng;
	}

	public static String getSearchData() {
		return mSearchData;
	}

	public static String getSearchCounty() {
		return mSearchCounty;
	}

	public static String getSearchState() {
		return mSearchState;
	}

	public static String getSearchCity() {
		return mSearchCity;
	}

	public static String getSearchArea() {
		return mSearchArea;
	}

	public static String getSearchAreaLat() {
		return mSearchAreaLat;
	}

	public static String getSearchAreaLng() {
		return mSearchAreaLng;
	}

	public static void cleanSelectLocation() {
		// Latitude and longitude go back to "0", the same as their initial values.
		setSearchData("", "", "", "", "", "0", "0");
	}

	public static List<HouseSearchOneObject> getSearchContent() {
		// Returns the live list, so addSearchContent and clearSearchContent change what callers
		// already hold.
		return mSearchContent;
	}

	public static void addSearchContent(HouseSearchOneObject data) {
		mSearchContent.add(data);
	}

	public static void clearSearchContent() {
		mSearchContent.clear();
	}

	public static void setSearchList(List<HouseSearchTwoObject> list) {
		// Stored as given, not copied.
		mSearchList = list;
	}

	public static List<HouseSearchTwoObject> getSearchList() {
		return mSearchList;
	}

	public static void setLocationList(List<AreaObject> cities, List<AreaObject> areas) {
		// Both lists are copied, so later changes to the caller's lists do not reach here; a null
		// argument throws NullPointerException.
		mCityList = new ArrayList<AreaObject>(cities);
		mAreaList = new ArrayList<AreaObject>(areas);
	}

	public static void clearLoactionList() {
		// Clears the copies made by setLocationList, not the caller's lists.
		mCityList.clear();
		mAreaList.clear();
	}
}
