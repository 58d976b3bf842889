/*
 * Holds a house's detail page as six text fields plus a list of name/value pairs, all read from
 * XML DOM nodes. setHouseData fills the text fields by matching element names to public field
 * names through reflection. setDetailData appends one Detail per node. The two methods take
 * separate node lists and can run in either order.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseDetailObject {
	public List<Detail> detailList = new ArrayList<Detail>();
	public String icon;
	public String ho_name;
	public String address;
	public String tel;
	public String http_link;
	public String content;
	
	/**
	 * This is a non-static inner class, so each Detail keeps a reference to the HouseDetailObject
	 * that created it.
	 */
	public class Detail {
		public String name;
		public String value;
	}
	
	public void setHouseData(NodeList nodeList) {
		
		for (Field field:HouseDetailObject.class.getFields()) {
    		
    		try {
    			for (int i=0; i<nodeList.getLength(); i++) {
    				Node mNode = nodeList.item(i);
        			
        			if (Node.ELEMENT_NODE == mNode.getNodeType()) {
    	    			if (mNode.getNodeName().equals(field.getName())) {
    	    				String data = "";
    	    				//API 10以下的版本，逐一串接子節點的值來取得內容
    	    				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
    			        		NodeList childNode = nodeList.item(i).getChildNodes();
    			        		for (int k=0; k<childNode.getLength(); k++) {
    			        			
    			        			data += childNode.item(k).getNodeValue();
    			        		}
    			        	} else {
    			        		if (nodeList.item(i).getFirstChild() != null) {
    		    					data = nodeList.item(i).getFirstChild().getNodeValue();	
    		    				}
    			        	}
    						
    	    				field.set(this, data);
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
	
	
	/**
	 * Each node must be an Element holding at least one name and one value descendant, each with a
	 * child node. getElementsByTagName searches all depths, and only the first match is used.
	 * Calls append to detailList, so calling twice with the same list doubles the entries.
	 */
	public void setDetailData(NodeList nodeList) {
		if (nodeList.getLength() > 0) {
			
			for (int i=0; i<nodeList.getLength(); i++) {
				Element element = (Element)nodeList.item(i);
				
				Detail detail = new Detail();
				detail.name = element.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
				detail.value = element.getElementsByTagName("value").item(0).getFirstChild().getNodeValue();
				
				detailList.add(detail);
			}
		}
	}


	
}
