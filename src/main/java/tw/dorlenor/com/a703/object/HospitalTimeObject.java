/*
 * Holds one time entry of four strings read from XML. setHospitalTimeData walks the public fields
 * by reflection and, for each one, scans the given node list for an element with the same name. It
 * copies that element's text into the field, and fields with no matching element stay null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalTimeObject {
	public String htid;
	public String list;
	public String time;
	public String txt;
	
	
	
	
	public void setHospitalTimeData(NodeList nodeList) {
		
		
		for (Field field:HospitalTimeObject.class.getFields()) {
    		
    		// The try sits inside the field loop. An exception raised for one field ends the scan
    		// for that field only, and the next field is still filled.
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
