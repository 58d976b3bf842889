/*
 * Holds a selectable item with a name, an id and an isSelect flag that defaults to false.
 * setProjectData fills the String fields from matching XML tags and trims surrounding whitespace
 * from each value.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarItemObject
{
	public String nme;
	public String id;
	/**
	 * isSelect is public, so a child tagged isSelect would make field.set fail with a String. The
	 * IllegalArgumentException is caught and the flag is left unchanged.
	 */
	public boolean isSelect ;

	public CarItemObject()
	{
		isSelect = false;
	}

	public void setProjectData(NodeList nNodes)
	{
		for(Field field : CarItemObject.class.getFields())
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
