/*
 * Turns a reply's child node list into MemberEditObject entries. Children named name, phone or
 * email fill the field of that name, and every child named list is appended to datas. Each entry
 * gets both its own values and its item options.
 */
package com.bellero.lcrm.object;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MemberEditDetailObject{

	public MemberEditObject name = new MemberEditObject();
	public MemberEditObject phone = new MemberEditObject();
	public MemberEditObject email = new MemberEditObject();
	public List<MemberEditObject> datas = new ArrayList<MemberEditObject>();
	
	public void setDetailDatas(NodeList nodeList){
		Field[] Fields = this.getClass().getDeclaredFields();
		for (Field field : Fields){
			try {
				for (int i = 0; i < nodeList.getLength(); i++) {
					// Names are compared without a node type check; text nodes are named #text, so
					// they never match a field.
					if(nodeList.item(i).getNodeName().equals(field.getName())){
						MemberEditObject item = new MemberEditObject();
						item.setDatas(nodeList.item(i).getChildNodes());
						item.setFieldDetailObject((Element)nodeList.item(i));
						// The cast needs the matched node to be an Element, and a later child with
						// the same name replaces an earlier one.
						field.set(this, item);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		// Only direct children are scanned here, and datas is appended to, so a second call
		// duplicates its entries.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if(nodeList.item(i).getNodeName().equals("list")){
				MemberEditObject item = new MemberEditObject();
				item.setDatas(nodeList.item(i).getChildNodes());
				item.setFieldDetailObject((Element)nodeList.item(i));
				datas.add(item);
			}
		}
	}
}
