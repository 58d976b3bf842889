/*
 * Holds one favorite coupon entry as strings filled by setDatas, each defaulting to "".
 */
package com.bellero.couponmodule.object;

public class MyFavorObject extends BaseObject {
	public String cid = "";
	public String sg_id = "";
	public String sg_name = "";
	public String sg_store = "";
	public String sg_mode = "";
	public String sg_explain = "";
	public String icon = "";
}
