/*
 * Holds one product listing, including current and old price, icon and intro text, parsed from XML
 * by setModuleContentData. The empty constructor leaves every field null until a matching element
 * child is read.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommodityObject
{
	public String moid;
	public String cid;
	public String apid;
	public String cst_id;
	public String sg_id;
	/**
	 * price and old_price are kept exactly as the text received.
	 */
	public String price;
	public String old_price;
	public String intro;
	public String icon;
	public String title;
	public String count;

	public CommodityObject()
	{

	}

	/**
	 * Values are not trimmed here, unlike the Car objects, so surrounding whitespace in the XML
	 * text stays in the field.
	 */
	public void setModuleContentData(NodeList nNodes)
	{
		for(Field field : CommodityObject.class.getFields())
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
