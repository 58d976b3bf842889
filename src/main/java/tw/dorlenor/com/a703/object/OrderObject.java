/*
 * Holds one order line of nine strings, covering ids, title, price and counts, read from XML.
 * setData compares every public field name with the element names in the node list and copies the
 * element's text into the field through reflection. On duplicate names the later element wins, and
 * unmatched fields stay null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderObject {
	public String cst_id;
	public String oc_id;
	public String wmid;
	public String title;
	public String sg_id;
	public String price;
	public String user_count;
	public String sg_count;
	public String cid;
	
	public void setData(NodeList nodeList) {
		for (Field field:OrderObject.class.getFields()) {
    		
    		try {
    			for (int i=0; i<nodeList.getLength(); i++) {
    				Node mNode = nodeList.item(i);
        			
        			if (Node.ELEMENT_NODE == mNode.getNodeType()) {
    	    			// getNodeName returns the full tag name including any prefix, so an
    	    			// element written as <x:price> would not match price.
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
