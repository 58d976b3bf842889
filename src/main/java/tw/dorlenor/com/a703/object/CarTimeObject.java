/*
 * Holds a date range plus a list of hour entries. setProjectData fills start_date and end_date
 * from matching XML tags. setHours turns each node of a separate list into an Hour holding that
 * node's trimmed first-child text. The two methods are independent and can run in either order.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarTimeObject
{
	public String start_date;
	public String end_date;
	public List<Hour> hourList;

	/**
	 * This is an inner (non-static) class, so each Hour needs an enclosing CarTimeObject instance.
	 */
	public class Hour
	{
		public String wk_hours;
	}

	public CarTimeObject()
	{
		hourList = new ArrayList<Hour>();
	}

	/**
	 * Appends without clearing, so two calls with three nodes each leave six entries. Unlike
	 * setProjectData, it casts every item to Element without checking the node type.
	 */
	public void setHours(NodeList nNodes)
	{
		if(nNodes.getLength()>0)
		{
			for(int i=0;i<nNodes.getLength();i++)
			{
				Element e = (Element) nNodes.item(i);
				Hour hour = new Hour();
				hour.wk_hours = e.getFirstChild().getNodeValue().trim();
				hourList.add(hour);
			}
		}
	}

	public void setProjectData(NodeList nNodes)
	{
		for(Field field : CarTimeObject.class.getFields())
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
