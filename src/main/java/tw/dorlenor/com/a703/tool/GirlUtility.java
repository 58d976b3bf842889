/*
 * Keeps the period calendar's data in one private SharedPreferences file and turns it into lists
 * of MCObject records. Past periods are stored as one JSON array string: getPassData parses and
 * sorts it, and savePassData replaces it whole. getStartTime prefers the newest past record over
 * the setup start, and getPreData builds twelve future periods from it using getPeriod and
 * getMCDays. Every setter uses commit, so the value is on disk before the call returns.
 */
package tw.dorlenor.com.a703.tool;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.dorlenor.com.a703.object.MCObject;

/**
 * Stores the period calendar's data in the app's SharedPreferences: the setup values, the past
 * period records (as JSON), the open period and the setup-done flag. Predictions are computed from
 * the latest start and the stored cycle length.
 */
public class GirlUtility {
	private static final String PREF_NAME = "girl_data";
	private static final String KEY_SETTING = "is_setting";
	private static final String KEY_START = "start_time";
	private static final String KEY_END = "end_time";
	private static final String KEY_DAYS = "mc_days";
	private static final String KEY_PERIOD = "period";
	private static final String KEY_PASS = "pass_data";
	private static final String KEY_CURRENT = "current_day";
	private static final String KEY_IS_START = "is_start";

	/**
	 * Because this is a long, the day counts it multiplies are computed in long arithmetic, so 12
	 * cycles of 28 days (about 2.9e10 ms) do not overflow an int.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;
	// How many future periods getPreData predicts
	private static final int PRE_COUNT = 12;
	// Used before setup; the period is a divisor, so it is never 0
	private static final int DEFAULT_PERIOD = 28;
	private static final int DEFAULT_DAYS = 5;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isSetting(Context context) {
		return prefs(context).getBoolean(KEY_SETTING, false);
	}

	public static void setIsSetting(Context context, boolean isSetting) {
		prefs(context).edit().putBoolean(KEY_SETTING, isSetting).commit();
	}

	public static void setGirlData(Context context, long start, long end, int days, int period) {
		prefs(context).edit().putLong(KEY_START, start).putLong(KEY_END, end)
				.putInt(KEY_DAYS, days).putInt(KEY_PERIOD, period).commit();
	}

	public static int getPeriod(Context context) {
		// A stored value of 0 or below falls back to 28, just as a missing one does.
		int period = prefs(context).getInt(KEY_PERIOD, DEFAULT_PERIOD);
		return period > 0 ? period : DEFAULT_PERIOD;
	}

	public static int getMCDays(Context context) {
		// Unlike getPeriod, a stored 0 is returned as is.
		return prefs(context).getInt(KEY_DAYS, DEFAULT_DAYS);
	}

	/**
	 * The start of the latest recorded period, or the setup start when there is no record.
	 */
	public static long getStartTime(Context context) {
		List<MCObject> pass = getPassData(context);
		// Relies on getPassData's oldest-first sort, so the last item is the newest start. With no
		// record and no setup the result is 0.
		if (pass.size() > 0) {
			return pass.get(pass.size() - 1).startTime;
		}
		return prefs(context).getLong(KEY_START, 0);
	}

	/**
	 * A new list of the recorded periods, oldest first; empty when there is none.
	 */
	public static List<MCObject> getPassData(Context context) {
		List<MCObject> list = new ArrayList<MCObject>();
		try {
			JSONArray array = new JSONArray(prefs(context).getString(KEY_PASS, "[]"));
			// A missing value reads as "[]". The catch is outside the loop, so a malformed item
			// ends parsing and only the records read before it are kept; a broken array string
			// gives an empty list.
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MCObject obj = new MCObject();
				obj.startTime = item.getLong("startTime");
				obj.endTime = item.getLong("endTime");
				obj.period = item.getInt("period");
				obj.days = item.getInt("days");
				list.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The list is sorted on every read, so callers get oldest first whatever order was saved.
		Collections.sort(list, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
		return list;
	}

	public static void savePassData(Context context, List<MCObject> list) {
		JSONArray array = new JSONArray();
		try {
			for (MCObject obj : list) {
				JSONObject item = new JSONObject();
				item.put("startTime", obj.startTime);
				item.put("endTime", obj.endTime);
				item.put("period", obj.period);
				item.put("days", obj.days);
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaces the whole stored array; an empty list stores "[]".
		prefs(context).edit().putString(KEY_PASS, array.toString()).commit();
	}

	/**
	 * The next periods after the latest start: item i starts (i + 1) cycles later and lasts the
	 * stored number of days.
	 */
	public static List<MCObject> getPreData(Context context) {
		List<MCObject> list = new ArrayList<MCObject>();
		long start = getStartTime(context);
		int period = getPeriod(context);
		int days = getMCDays(context);
		for (int i = 0; i < PRE_COUNT; i++) {
			MCObject obj = new MCObject();
			// Example: with start S, period 28 and days 5, item 0 runs from S + 28 days to S + 33
			// days, and item 11 starts at S + 336 days.
			obj.startTime = start + (i + 1) * period * DAY_MS;
			obj.endTime = obj.startTime + days * DAY_MS;
			obj.period = period;
			obj.days = days;
			list.add(obj);
		}
		return list;
	}

	/**
	 * The start of the open period, or 0 when none is open.
	 */
	public static long getCurrentDay(Context context) {
		return prefs(context).getLong(KEY_CURRENT, 0);
	}

	/**
	 * Storing 0 reads back the same as after clearCurrentDay.
	 */
	public static void setCurrentDay(Context context, long time) {
		prefs(context).edit().putLong(KEY_CURRENT, time).commit();
	}

	public static void clearCurrentDay(Context context) {
		prefs(context).edit().remove(KEY_CURRENT).commit();
	}

	public static boolean isStart(Context context) {
		return prefs(context).getBoolean(KEY_IS_START, false);
	}

	public static void setIsStart(Context context, boolean isStart) {
		prefs(context).edit().putBoolean(KEY_IS_START, isStart).commit();
	}

	/**
	 * Wipes every stored value, the setup flag included.
	 */
	public static void clearAllData(Context context) {
		prefs(context).edit().clear().commit();
	}
}
