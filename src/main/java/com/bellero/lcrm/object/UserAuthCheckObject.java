/*
 * Status code and message strings, filled by BaseObject.setDatas name matching.
 */
package com.bellero.lcrm.object;

public class UserAuthCheckObject  extends BaseObject{
	public String statusCode = "";
	public String message = "";	
}
