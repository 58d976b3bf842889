/*
 * Holds five strings, points included as text rather than a number, filled by BaseObject.setDatas.
 */
package com.bellero.lcrm.object;

public class PointObject extends BaseObject{
	
	private static final long serialVersionUID = -478929043416484807L;
	public String p_id = "";
	public String date = "";
	public String event = "";
	public String calculate = "";
	public String points = "";
}
