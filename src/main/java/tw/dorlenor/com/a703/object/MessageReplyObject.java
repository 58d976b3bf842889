/*
 * Holds one reply to a message, including the id it answers, read from XML. setMessageReplyData
 * copies each same-named element's text into the public field through reflection. It URL-decodes
 * the text as UTF-8 on both paths: the concatenating path for API 10 and below and the first-child
 * path for newer levels.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageReplyObject {
	public String moid;
	public String apid;
	public String cid;
	public String ct_id;
	public String re_ct_id;
	public String user_pic;
	public String user_name;
	public String user_time;
	public String answer;
	public void setMessageReplyData(NodeList nodeList) {
		
		for (Field field:MessageReplyObject.class.getFields()) {
    		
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
    		    					// Decoding happens only when a first child exists, so an empty
    		    					// element stores "" without decoding.
    		    					data = URLDecoder.decode(nodeList.item(i).getFirstChild().getNodeValue(),"utf-8");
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
				// UTF-8 is a charset every Java platform must support, so this catch exists only
				// because the exception is checked.
				e.printStackTrace();
			}
    	}
		
	}
}
