/*
 * Four string fields filled by name through BaseObject.setDatas, empty when absent from the data.
 */
package com.bellero.lcrm.object;

public class NotifyDetailObject extends BaseObject {
	
	private static final long serialVersionUID = 4400361968783507479L;
	public String s_id = "";
	public String date = "";
	public String title = "";
	public String content = "";
}
