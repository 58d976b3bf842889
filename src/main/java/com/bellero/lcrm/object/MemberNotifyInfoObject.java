/*
 * Serializable string holder; BaseObject.setDatas fills fields whose names match elements or keys.
 */
package com.bellero.lcrm.object;

public class MemberNotifyInfoObject extends BaseObject{

	private static final long serialVersionUID = 1404432831935595737L;
	public String s_id = "";
	public String date = "";
	public String title = "";
}
