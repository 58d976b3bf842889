/*
 * Holds one search result as strings filled by setDatas from same-named XML elements, each
 * defaulting to "" so absent elements leave empty strings.
 */
package com.bellero.couponmodule.object;

public class SearchObject extends BaseObject {

	private static final long serialVersionUID = -7380305458190050781L;
	
	public String apid = "";
	public String moid = "";
	public String cid = "";
	public String sg_id = "";
	public String cst_id = "";
	public String sec_id = "";
	public String title = "";
	public String store = "";
	public String mode = "";
	public String explain = "";
	public String count = "";
	public String ask_count = "";
	public String limit = "";
	public String icon = "";
}
