/*
 * Holds one message post read from XML, covering the poster, time, answer text and counts.
 * setMessageData copies each same-named element's text into the public field through reflection.
 * On API 10 and below the concatenated text is URL-decoded. On newer levels the first child's raw
 * value is stored and logged with BelleRoLog, without decoding.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tw.dorlenor.com.a703.tool.BelleRoLog;

public class MessageObject {
	public String moid;
	public String apid;
	public String cid;
	public String ct_id;
	public String user_pic;
	public String user_name;
	public String user_time;
	public String answer;
	public String ct_count;
	public int type;
	
	public void setMessageData(NodeList nodeList) {
		for (Field field:MessageObject.class.getFields()) {
    		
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
    			        		
    			        		// URL decoding turns + into a space and %XX escapes into bytes
    			        		// read as UTF-8, so "a+b%20c" becomes "a b c". A malformed escape
    			        		// raises IllegalArgumentException, which ends the scan for this
    			        		// field.
    			        		data = URLDecoder.decode(data, "utf-8");
    			        	} else {
    			        		if (nodeList.item(i).getFirstChild() != null) {
    		    					data = nodeList.item(i).getFirstChild().getNodeValue();
    		    					BelleRoLog.d(nodeList.item(i).getFirstChild().getNodeValue());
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
