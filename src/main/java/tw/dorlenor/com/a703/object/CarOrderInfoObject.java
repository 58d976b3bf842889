/*
 * Holds the summary of one car order: model, pickup and return locations and times, price and
 * status, all as text. setData copies the trimmed text of each element child whose tag equals a
 * field name. There is no constructor, so fields absent from the XML remain null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarOrderInfoObject
{
	public String order_id;
	public String product_name;
	public String carmodel_name;
	public String get_location;
	public String return_location;
	public String pickup_time;
	public String return_time;
	/**
	 * price and the time fields are stored as raw strings, with no parsing or validation here.
	 */
	public String price;
	public String order_status;
	public String order_desc;
	public String order_cancel;

	public void setData(NodeList nNodes)
	{
		for(Field field : CarOrderInfoObject.class.getFields())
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
								value= value.trim();
							}
							else value = (nNodes.item(j).getFirstChild()!=null) ? nNodes.item(j).getFirstChild().getNodeValue().trim() : "";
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
