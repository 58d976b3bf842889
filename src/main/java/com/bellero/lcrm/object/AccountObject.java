/*
 * Holds an account's string values, filled by name through BaseObject.setDatas, plus a list of
 * extra name/value details that setAccountDetailObject reads from an XML element.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountObject extends BaseObject{
	
	private static final long serialVersionUID = -9001724205813067015L;
	public String m_id = "";
	public String enable = "";
	public String cert_enable = "";
	public String email = "";
	public String card_num = "";
	public String points = "";
	public String photo = "";
	public String name = "";
	public String qrcode = "";
	public String account = "";
	public String join_time = "";
	public String level_icon = "";
	public String level_enable_status = "";
	public String level = "";
	public String fb_id = "";
	public String email_auth = "";
	public String phone_auth = "";
	public String phone = "";
	public String field_check = "";
	public String usertoken = "";
	public String connect_type = "";
	
	public List<AccountDetailObject> detailList = new ArrayList<AccountDetailObject>();
	
	public void setAccountDetailObject(Element e){
		// getElementsByTagName searches every descendant of e, not only direct children, so list
		// elements at any depth each become an entry, in document order.
		NodeList nodes = e.getElementsByTagName("list");
		if(nodes.getLength() > 0){
			for(int i = 0; i < nodes.getLength(); i++)
			{
				AccountDetailObject object = new AccountDetailObject();
				object.setDatas(nodes.item(i).getChildNodes());
				// Entries are appended, so a second call on the same element duplicates them; with
				// no list elements, detailList is left unchanged.
				detailList.add(object);
			}
		}
	}
}
