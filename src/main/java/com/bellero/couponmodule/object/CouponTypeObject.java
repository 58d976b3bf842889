/*
 * Holds a coupon category and its sub-categories: setCouponTypes reads cst_id and name from an XML
 * element, then builds one CouponSubType per "second" descendant through setDatas.
 */
package com.bellero.couponmodule.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CouponTypeObject extends BaseObject {

	private static final long serialVersionUID = -5007922722478776407L;

	/**
	 * These start as null, unlike the other objects, until clearDatas or setCouponTypes sets them.
	 */
	public String cst_id;
	public String name;
	public List<CouponSubType> subList = new ArrayList<CouponSubType>();

	public void clearDatas() {
		cst_id = "";
		name = "";
		subList.clear();
	}

	/**
	 * subList is appended to, not replaced, so call clearDatas first when reusing an instance; a
	 * missing or empty cst_id or name element throws NullPointerException.
	 */
	public void setCouponTypes(Element element) {
		
		cst_id = element.getElementsByTagName("cst_id").item(0).getFirstChild().getNodeValue();
		name = element.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
		
		NodeList nodeList = element.getElementsByTagName("second");	
		if (nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element node = (Element) nodeList.item(i);
				CouponSubType subBean = new CouponSubType();
				subBean.setDatas(node.getChildNodes());

				subList.add(subBean);
			}
		}
	}
	
	public class CouponSubType extends BaseObject {

		private static final long serialVersionUID = 3712070221787239548L;
		
		public String sec_id;
		public String name;
		
	}
}
