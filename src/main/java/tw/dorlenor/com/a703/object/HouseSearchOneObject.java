/*
 * Holds one search option with its choice list and range bounds. Its string defaults, such as "0"
 * and "1", apply until XML data replaces them. setHouseSearchData fills the string fields from
 * same-named elements through reflection, and setAllDatas copies most state from another instance.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HouseSearchOneObject {
	public String hm_show_map_type = "";
	public String hu_check_type = "0";
	public String hu_id = "";
	public String hu_set_name = "";
	public String value = "";
	public String husi_id = "";
	public String sys_id = "";
	public String sel_type = "1";
	public String default_smcoid = "1";
	public String default_smsid = "1";
	public String default_smcid = "1";
	public String default_smaid = "1";
	public String lng = "0";
	public String lat = "0";
	public String default_husi_id = "1";
	public List<HouseSearchTwoObject> list = new ArrayList<HouseSearchTwoObject>();
	public List<RangeObject> rangeMaxList = new ArrayList<RangeObject>();
	public List<RangeObject> rangeMinList = new ArrayList<RangeObject>();
	public String selectItem = "";
	
	/**
	 * Copies twelve fields from obj. The three lists are shared by reference, so a later change to
	 * either object's list shows in both. lat, lng and the default_* fields are not copied and
	 * keep this object's own values.
	 */
	public void setAllDatas(HouseSearchOneObject obj) {
		this.hm_show_map_type = obj.hm_show_map_type;
		this.hu_check_type = obj.hu_check_type;
		this.hu_id = obj.hu_id;
		this.hu_set_name = obj.hu_set_name;
		this.husi_id = obj.husi_id;
		this.list = obj.list;
		this.rangeMaxList = obj.rangeMaxList;
		this.rangeMinList = obj.rangeMinList;
		this.sel_type = obj.sel_type;
		this.selectItem = obj.selectItem;
		this.sys_id = obj.sys_id;
		this.value = obj.value;
	}
	
	public void setHouseSearchData(NodeList nodeList) {
		
		// A matching element overwrites the initial value even when it is empty. An empty
		// <hu_check_type/> turns "0" into "", while a missing hu_check_type element keeps "0".
		for (Field field:HouseSearchOneObject.class.getFields()) {
    		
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
