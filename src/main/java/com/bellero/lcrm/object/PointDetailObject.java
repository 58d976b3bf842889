/*
 * Strings filled by BaseObject.setDatas; a field missing from the reply keeps its empty default.
 */
package com.bellero.lcrm.object;

public class PointDetailObject extends BaseObject {
	
	private static final long serialVersionUID = -3780871148210210850L;
	public String statusCode = "";
	public String date = "";
	public String content_title = "";
	public String content = "";
}
