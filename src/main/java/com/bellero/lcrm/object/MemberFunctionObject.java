/*
 * Three string fields, empty by default, filled through BaseObject.setDatas name matching.
 */
package com.bellero.lcrm.object;

public class MemberFunctionObject extends BaseObject{
	
	private static final long serialVersionUID = 3725782412970589872L;
	public String type = "";
	public String status = "";
	public String title = "";
}
