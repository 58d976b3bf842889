/*
 * Name/value pair that BaseObject.setDatas fills from field_name and value.
 */
package com.bellero.lcrm.object;

public class AccountDetailObject extends BaseObject{

	private static final long serialVersionUID = -8631393929112118774L;
	
	public String field_name = "";
	public String value = "";
}
