/*
 * String holder whose fields BaseObject.setDatas fills by matching names.
 */
package com.bellero.lcrm.object;

public class MemberModuleObject extends BaseObject{
	public String title = "";
	public String moid = "";
	public String apid = "";
	public String icon = "";
}
