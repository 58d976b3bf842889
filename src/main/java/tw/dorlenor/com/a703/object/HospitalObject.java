/*
 * Holds one hospital listing, including title, address, phone and opening hours as text, parsed
 * from XML by setHospitalData. That method loops over the public fields and, for each one, over
 * every element child, assigning the text of children whose tag equals the field name.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalObject
{
	public String hcid;
	public String title;
	public String address;
	public String tel;
	/**
	 * openhour is kept as the raw text of its tag; no time parsing happens here.
	 */
	public String openhour;
	public String cid;
	public String list;

	public HospitalObject()
	{

	}

	public void setHospitalData(NodeList nNodes)
	{
		for(Field field : HospitalObject.class.getFields())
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
