/*
 * Comparator for sorting MCObject lists by start time; GirlUtility uses the ascending order.
 */
package tw.dorlenor.com.a703.tool;

import java.util.Comparator;

import tw.dorlenor.com.a703.object.MCObject;

/**
 * Orders period records by their start time, oldest first (ORDER_TIME_ASC) or newest first
 * (ORDER_TIME_DESC).
 */
public class TimeComparator implements Comparator<MCObject> {
	public static final int ORDER_TIME_ASC = 0;
	public static final int ORDER_TIME_DESC = 1;

	private int mOrder;

	public TimeComparator(int order) {
		mOrder = order;
	}

	@Override
	public int compare(MCObject lhs, MCObject rhs) {
		// Compares explicitly instead of subtracting, since the difference of two ms timestamps
		// does not fit an int.
		int result = lhs.startTime < rhs.startTime ? -1 : (lhs.startTime == rhs.startTime ? 0 : 1);
		return mOrder == ORDER_TIME_DESC ? -result : result;
	}
}
