/*
 * Holds one schedule record as two strings filled from XML. setHospitalScheduleData takes the
 * child nodes of one record element and compares each element name with the public field names.
 * When a name matches, it writes that element's text into the field through reflection. A caller
 * therefore parses the XML first and reads htid and date afterwards.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalScheduleObject {
	public String htid;
	public String date;
	
	
	public void setHospitalScheduleData(NodeList nodeList) {
		// The outer loop is over fields and the inner loop is over nodes, so the whole list is
		// scanned once per field. When a name appears twice, the later element wins.
		for (Field field:HospitalScheduleObject.class.getFields()) {
    		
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
	
	
	
	
}
