/*
 * Holds one field definition filled by BaseObject.setDatas, plus options gathered by
 * setFieldDetailObject. Unlike MemberEditObject, every default here is an empty string, region ids
 * included.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterRequireFieldObject extends BaseObject{

	private static final long serialVersionUID = 5509616292499673879L;
	public String field_type = "";	//欄位類型
	public String field_id = ""; //欄位代碼
	public String is_required = "";
	public String show_title = "";	//標題
	public String hint_title = "";	//輸入提示文字
	public String default_smcoid = ""; //預設值(地區)
	public String default_smsid = "";
	public String default_smcid = "";
	public String default_smaid = "";
	
	public List<RegitserItemObject> itemList = new ArrayList<RegitserItemObject>();
	
	
	public void setFieldDetailObject(Element e){
		// Searches all descendants of e for item elements and appends one RegitserItemObject per
		// match, so a second call duplicates itemList.
		NodeList nodes = e.getElementsByTagName("item");
		
		if(nodes.getLength() > 0){
			for(int i = 0; i < nodes.getLength(); i++)
			{
				Element item = (Element)nodes.item(i);
				RegitserItemObject object = new RegitserItemObject();
				object.setDatas(item.getChildNodes());
				itemList.add(object);
			}
		}
	}
	

}
