/*
 * Fills a subclass's public fields by reflection from either a DOM node list or a JSON object,
 * matching each field name exactly to an element name or key. Values are written as Strings.
 * Unmatched fields keep their defaults, and reflection or JSON errors are printed and skipped one
 * field at a time.
 */
package com.bellero.lcrm.object;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseObject implements Serializable {
	private static final long serialVersionUID = 4913808041425597490L;
	
	public void setDatas(NodeList nodeList){

		// getFields returns public fields, inherited ones included, so private members such as
		// serialVersionUID are never written.
		Field[] Fields = this.getClass().getFields();
		for (Field field : Fields){
			try {
				for (int i = 0; i < nodeList.getLength(); i++) {
					if(Node.ELEMENT_NODE == nodeList.item(i).getNodeType() && nodeList.item(i).getNodeName().equals(field.getName())){
						// Child values are joined, so text split over several text nodes comes
						// back whole; an element with no children yields an empty string.
						String result = new String();
						for (int k = 0; k < nodeList.item(i).getChildNodes().getLength(); k++)
							result += nodeList.item(i).getChildNodes().item(k).getNodeValue();
						
						// When several elements share the field's name, the last one wins; a throw
						// from set ends the scan for this field only.
						field.set(this, result);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void setDatas(JSONObject json){
		Field[] Fields = this.getClass().getFields();
		for (Field field : Fields){
			try {
				// Keys absent from the JSON leave the field at its default rather than clearing
				// it.
				if(json.has(field.getName())){
					field.set(this, json.getString(field.getName()));
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
