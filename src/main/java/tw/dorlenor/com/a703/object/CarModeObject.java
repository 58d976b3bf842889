/*
 * Holds a car model id and name parsed from XML by setProjectData. It matches element tags to
 * public field names and stores the trimmed text, and unmatched fields stay null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarModeObject
{
	public String carmodel_id;
	public String carmodel_name;

	public void setProjectData(NodeList nNodes)
	{
		for(Field field : CarModeObject.class.getFields())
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
