/*
 * Holds one editable field's settings and input value, filled by BaseObject.setDatas, with its
 * selectable options gathered by setFieldDetailObject. The type, required flag and region ids
 * default to "0", the texts to empty strings.
 */
package com.bellero.lcrm.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MemberEditObject extends BaseObject{
	
	private static final long serialVersionUID = -6980334839920250763L;
	public String field_type = "0";	//欄位類型
	public String field_id = ""; //欄位代碼
	public String is_required = "0";
	public String default_smcoid = "0"; //預設值(地區)
	public String default_smsid = "0";
	public String default_smcid = "0";
	public String default_smaid = "0";
	public String show_title = "";	//標題
	public String hint_title = "";	//輸入提示文字
	
	public String field_value = "";	//輸入值
	
	public List<RegitserItemObject> itemList = new ArrayList<RegitserItemObject>();
	
	public void setFieldDetailObject(Element e){
		// Collects item elements at any depth under e and fills one RegitserItemObject from each;
		// appending means repeated calls duplicate options, and the count is printed to standard
		// output.
		NodeList nodes = e.getElementsByTagName("item");
		System.out.println("@@@@@@"+nodes.getLength());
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
