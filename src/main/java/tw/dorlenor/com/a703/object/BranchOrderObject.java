/*
 * Holds one order line with its spec entries in specList. setData fills it from XML by matching
 * element tags to public field names via reflection. The constructor sets sg_count and sg_total to
 * "0" and several other fields to "". wmid, cid, oc_id, sg_id, price, icon, title, user_count,
 * sg_name and sg_shipping stay null until a matching tag is read.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchOrderObject
{

	public String wmid;
	public String cid;
	public String oc_id;
	public String sg_id;
	public String sg_count;
	public String price;
	public String icon;
	public String title;

	public String order_remarks;
	
	public String cstm_name;
	public String cstm_time;
	public String cstm_memo;
	public String user_count;
	
	public String sg_name;
	public String sg_total;
	public String sg_price;
	public String sg_shipping;
	public String cpgs;
	public String cstm_id;
	
    /**
     * setData does not populate this list. A specList tag would make field.set fail with an
     * IllegalArgumentException, which is caught.
     */
    public List<BrachOrderSpecObject> specList; 
    
	public BranchOrderObject()
	{
		order_remarks = "";
		
		cstm_name = "";
		cstm_time = "";
		cstm_memo = "";
		sg_count = "0";
		sg_total = "0";
		sg_price = "";		
		cpgs = "";
		cstm_id = "";
		
		specList = new ArrayList<BrachOrderSpecObject>();
	}

	public void setData(NodeList nNodes)
	{
		for(Field field : BranchOrderObject.class.getFields())
		{
			try
			{
				for(int j=0;j<nNodes.getLength();j++)
				{
					if(Node.ELEMENT_NODE == nNodes.item(j).getNodeType())
					{
						if(nNodes.item(j).getNodeName().equals(field.getName()))
						{
							//SDK 10 以下時，合併所有子節點的值
							String value = "";
							if(Build.VERSION.SDK_INT<=10)
							{
								value = new String();
								for(int i=0; i<nNodes.item(j).getChildNodes().getLength(); i++)	value += nNodes.item(j).getChildNodes().item(i).getNodeValue();
							}
							else value = (nNodes.item(j).getFirstChild()!=null) ? nNodes.item(j).getFirstChild().getNodeValue() : "";

							field.set(this, value);
						}
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}
}
