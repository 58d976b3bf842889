/*
 * Holds one branch record parsed from XML. The constructor sets every field to an empty string.
 * setBranchData then overwrites only the fields whose name matches an element child's tag, so an
 * absent tag leaves "" rather than null.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchObject
{
	public String apid;
	public String moid;
	public String cid;
	public String cps_id;
	public String title;
	public String address;
	public String lat;
	public String lng;
	public String smcoid;
	public String smsid;
	public String smcid;
	public String smaid;

	public BranchObject()
	{
		apid = "";
		moid = "";
		cid = "";
		cps_id = "";
		title = "";
		address = "";
		lat = "";
		lng = "";
		smcoid = "";
		smsid = "";
		smcid = "";
		smaid = "";
	}

	/**
	 * Each public field rescans the whole node list, so the cost is fields times nodes. A repeated
	 * tag overwrites earlier matches.
	 */
	public void setBranchData(NodeList nNodes)
	{
		for(Field field : BranchObject.class.getFields())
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
							// If the parser splits the text into the nodes "A" and "B", this
							// branch gives "AB". The newer-API branch keeps only "A", and an
							// element with no children gives "".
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
