/*
 * String holder filled by name through BaseObject.setDatas; each field stays empty until a
 * matching element or key is found.
 */
package com.bellero.lcrm.object;

public class RewardObject extends BaseObject {
	
	private static final long serialVersionUID = 2525691107237847981L;
	public String productId = "";
	public String productNum = "";
	public String productName = "";
	public String productImg = "";
	public String productBonus = "";
	public String productOrderBy = "";
}
