/*
 * Base for the plain data objects: setDatas copies XML element text into the public fields whose
 * names equal the element names, found by reflection through getFields(), which includes public
 * fields of subclasses.
 */
package com.bellero.couponmodule.object;

import android.os.Build;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseObject implements Serializable {

	private static final long serialVersionUID = 4872743511205759176L;

	public void setDatas(NodeList nodeList) {
		for(Field field : getClass().getFields()) {
			try {
				for (int i = 0; i < nodeList.getLength(); i++) {
					// If several elements share a field's name, the last one wins; a non-String
					// public field makes field.set throw IllegalArgumentException, which is logged
					// and ends the scan for that field.
					if (Node.ELEMENT_NODE == nodeList.item(i).getNodeType() && nodeList.item(i).getNodeName().equals(field.getName())) {
						String value;
						// On API level 10 and below every child node's value is concatenated;
						// newer levels read only the first child, and a childless element yields
						// "".
						if (Build.VERSION.SDK_INT <= 10) {
							value = new String();
							for (int j = 0; j < nodeList.item(i).getChildNodes().getLength(); j++) {
								value += nodeList.item(i).getChildNodes().item(j).getNodeValue();
							}
						} else {
							if(nodeList.item(i).getFirstChild() != null) {
								value = nodeList.item(i).getFirstChild().getNodeValue();
							} else {
								value = "";
							}
						}
						field.set(this, value);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
