/*
 * Holds the buyer's contact data for an order, with every field defaulting to "", filled from XML.
 * setData stores each same-named element's text in the public field through reflection. It
 * URL-decodes the text as UTF-8 on both the API 10-and-below path and the newer path, so a value
 * sent as "a+b%20c" is stored as "a b c".
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderDataObject {
	public String name = "";
	public String tel = "";
	public String email = "";
	public String address = "";
	public String memo = "";
	
	public void setData(NodeList nodeList) {
		
		for (Field field:OrderDataObject.class.getFields()) {
    		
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
    			        		
    			        		data = URLDecoder.decode(data, "utf-8");
    			        	} else {
    			        		if (nodeList.item(i).getFirstChild() != null) {
    		    					// A malformed escape such as %zz makes decode throw
    		    					// IllegalArgumentException. That ends the scan for this field
    		    					// and leaves it at its previous value.
    		    					data = URLDecoder.decode(nodeList.item(i).getFirstChild().getNodeValue(), "utf-8");	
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
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
	}
}
