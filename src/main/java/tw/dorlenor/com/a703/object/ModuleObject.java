/*
 * Holds one module's settings read from XML: scalar strings plus a list of order memos.
 * setModuleData makes two independent passes over the same node list. The first pass finds
 * shopcar3_order_memo_list elements and appends an OrderMemoObject for each order_memo inside
 * them. The second pass copies element text into same-named public fields through reflection.
 * Calling it twice appends the memos again.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleObject {
	public String title = "";
	public String moid = "";
	public String apid = "";
	public String icon =  "";
	public String shopcar3_show_store = "";
	public String shopcar3_cps_id = "";
	public String cid = "";
	public String shopcar3_tickets_switch = "";
	public ArrayList<OrderMemoObject> mSecMemoList = new ArrayList<OrderMemoObject>();
	/**
	 * Not assigned by setModuleData; the parsed memos go into mSecMemoList instead.
	 */
	public OrderMemoObject orderMemoObject;
	public String shopcar3_order_memo = "";
	public String shopcar3_order_memo_title = "";
	   
	public void setModuleData(NodeList nodeList) {
		for (int a=0; a<nodeList.getLength(); a++) {
			Node mNode = nodeList.item(a);
			
			// No node-type check is needed here, because text nodes are named #text and never
			// match.
			if (mNode.getNodeName().equals("shopcar3_order_memo_list")) {
				Element element = (Element)nodeList.item(a);
				// getElementsByTagName searches all depths, so order_memo elements nested deeper
				// inside the list element are collected too.
				NodeList list = element.getElementsByTagName("order_memo");
				
				for (int i=0; i<list.getLength(); i++) {
					Element secElement = (Element)list.item(i);
					
					OrderMemoObject object = new OrderMemoObject();
					object.setData(secElement);
					mSecMemoList.add(object);
				}
			}
			
			
		}
		
		
		for (Field field:ModuleObject.class.getFields()) {
    		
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
