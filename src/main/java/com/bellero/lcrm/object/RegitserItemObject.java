/*
 * An id and title pair, filled by BaseObject.setDatas from matching elements.
 */
package com.bellero.lcrm.object;

public class RegitserItemObject extends BaseObject{
	
	private static final long serialVersionUID = -3796507555513979234L;
	public String id = "";
	public String title = "";
}
