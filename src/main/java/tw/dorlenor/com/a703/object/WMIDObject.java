/*
 * Holds a single wmid string. It is loaded from the wmid element of a DOM node list by matching
 * element names to field names, and reset to "" by clear.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WMIDObject {

	public String wmid = "";

	/**
	 * Resets wmid to "" so a reused instance does not keep the previous value when the next list
	 * has no wmid element.
	 */
	public void clear() {
		wmid = "";
	}

	public void setData(NodeList nodeList) {
		Field[] mFields = WMIDObject.class.getFields();
		for (Field field : mFields) {
			try {
				for (int i = 0; i < nodeList.getLength(); i++) {
					if (Node.ELEMENT_NODE == nodeList.item(i).getNodeType()) {
						if (nodeList.item(i).getNodeName().equals(field.getName())) {
							String result = "";
							// SDK 10 and below appends every child's value. Newer levels take the
							// first child's value, or "" when the element has none.
							if (Build.VERSION.SDK_INT <= 10) {
								for (int j = 0; j < nodeList.item(i).getChildNodes().getLength(); j++) {
									result = result + nodeList.item(i).getChildNodes().item(j).getNodeValue();
								}
							} else {
								if (nodeList.item(i).getFirstChild() != null) {
									result = nodeList.item(i).getFirstChild().getNodeValue();
								} else {
									result = "";
								}
							}
							field.set(this, result);
						}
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
