/*
 * Plain holder for one period record, which GirlUtility fills from JSON and saves back to JSON.
 */
package tw.dorlenor.com.a703.object;

/**
 * One period record: start and end in ms (0 = unknown), the days since the previous start
 * (0 for the first record) and the length in days.
 */
public class MCObject {
	public long startTime = 0;
	public long endTime = 0;
	public int period = 0;
	public int days = 0;

	public MCObject() {
	}
}
