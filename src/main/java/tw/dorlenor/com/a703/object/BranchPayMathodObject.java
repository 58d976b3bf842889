/*
 * Holds one payment-method entry parsed from XML by setData, which gives each public String field
 * the text of the element child with the same name. The empty constructor leaves all four fields
 * null until they are matched.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchPayMathodObject
{
	public String cpm_id;
	public String cpmc_id;
	public String title;
	public String is_cash;

	public BranchPayMathodObject()
	{
		
	}

	public void setData(NodeList nNodes)
	{
		for(Field field : BranchPayMathodObject.class.getFields())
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

							// The value is assigned even when it is "", so an empty tag overwrites
							// a value set earlier.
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
