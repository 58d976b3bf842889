/*
 * The four id fields default to "0" and the other fields to empty strings until
 * BaseObject.setDatas overwrites matching ones.
 */
package com.bellero.lcrm.object;

public class MapObject extends BaseObject{
	
	private static final long serialVersionUID = 6304778480852605601L;
	public String smcoid = "0";
	public String country = "";
	public String smsid = "0";
	public String state = "";
	public String smcid = "0";
	public String city = "";
	public String smaid = "0";
	public String area = "";
	
	public String lat = "";
	public String lng = "";
}
