/*
 * Field names are matched verbatim, capitals and spelling included, so Adderss fills only from
 * that exact name.
 */
package com.bellero.lcrm.object;

public class ExchangeDataObject extends BaseObject{

	private static final long serialVersionUID = -1216504581424824509L;
	public String Name = "";
	public String Email = "";
	public String Phone = "";
	public String Adderss = "";
	public String bankName = "";
	public String branchName = "";
	public String bankCode = "";
	public String accountName = "";
	public String accountNum = "";
}
