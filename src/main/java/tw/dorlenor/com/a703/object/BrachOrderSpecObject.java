/*
 * Plain holder pairing a cpgs id and name with a ccst id and name.
 */
package tw.dorlenor.com.a703.object;

public class BrachOrderSpecObject {
	public String cpgs_id;
	public String cpgs_name;
	public String ccst_id;
	public String ccst_name;
}
