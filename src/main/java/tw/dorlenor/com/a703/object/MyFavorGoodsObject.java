/*
 * Holds one favourite product, with ids, name, price and icon as strings from XML. setFavorData
 * loops over the public fields and, for each one, scans the node list for an element of the same
 * name. It copies that element's text into the field through reflection, and absent elements leave
 * fields null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyFavorGoodsObject {
	public String sg_id;
	public String cid;
	public String sg_name;
	public String sg_price;
	public String icon;
	public String cps_id;
	
	
	public void setFavorData(NodeList nodeList) {
		
		for (Field field:MyFavorGoodsObject.class.getFields()) {
    		
    		try {
    			for (int i=0; i<nodeList.getLength(); i++) {
    				Node mNode = nodeList.item(i);
        			
        			if (Node.ELEMENT_NODE == mNode.getNodeType()) {
    	    			// Names must match exactly, including case, so an <SG_ID> element would
    	    			// not fill sg_id.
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
	

}
