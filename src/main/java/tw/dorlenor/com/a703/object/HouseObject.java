/*
 * Holds one house listing of fourteen strings, such as name, address, phone and coordinates, read
 * from XML. setHouseData copies each element's text into the public field of the same name through
 * reflection. Elements whose names match no field are ignored, and fields with no element stay
 * null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseObject {
	public String icon;
	public String start;
	public String range;
	public String page;
	public String intro1;
	public String intro2;
	public String lat;
	public String lng;
	public String ho_id;
	public String ho_name;
	public String ho_address;
	public String ho_tel;
	public String ho_phone;
	public String hm_show_map_type;
	
	
	public void setHouseData(NodeList nodeList) {
		
		for (Field field:HouseObject.class.getFields()) {
    		
    		try {
    			for (int i=0; i<nodeList.getLength(); i++) {
    				Node mNode = nodeList.item(i);
        			
        			if (Node.ELEMENT_NODE == mNode.getNodeType()) {
    	    			if (mNode.getNodeName().equals(field.getName())) {
    	    				String data = "";
    	    				//API 10以下的版本，逐一串接子節點的值來取得內容
    	    				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
    			        		// On API 10 and below every child is concatenated, so
    			        		// <ho_name>a<![CDATA[b]]></ho_name> gives "ab". Newer levels take
    			        		// only the first child and would give "a".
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
}
