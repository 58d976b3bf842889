/*
 * Holds one coupon list entry as strings filled by setDatas from same-named XML elements, each
 * left as "" when its element is absent.
 */
package com.bellero.couponmodule.object;

public class CouponObject extends BaseObject {
	public String apid = "";
	public String moid = "";
	public String cid = "";
	public String sg_id = "";
	public String cst_id = "";
	public String sec_id = "";
	public String store = "";
	public String mode = "";
	public String explain = "";
	public String count = "";
	public String ask_count = "";
	public String limit = "";
	public String icon = "";
	public String title = "";
}
