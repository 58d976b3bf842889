/*
 * Holds the identifiers carried by one push message, parsed from XML. The constructor sets every
 * field to "". setBranchData replaces a field only when it finds an element child with the same
 * tag name, reading its text by the same API-level rule as the other parsed objects in this
 * package.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchPushObject
{
	public String aid;
	public String  apid;
	public String  moid;
	public String  cid;
	public String  wmid;
	public String  cpq_id;
	public String  oid;
	public String  fb_id;		//收到訊息者的 id
	public String  cpg_name;
	public String  cps_title;
	public String  sg_id;
	public String  cps_id;

	public BranchPushObject()
	{
		 aid = "";
		 apid = "";
		 moid = "";
		 cid = "";
		 wmid = "";
		 cpq_id = "";
		 oid = "";
		 fb_id = "";		//收到訊息者的 id
		 cpg_name = "";
		 cps_title = "";
		 sg_id = "";
		 cps_id = "";
	}

	public void setBranchData(NodeList nNodes)
	{
		for(Field field : BranchPushObject.class.getFields())
		{
			try
			{
				// The node-type check skips non-element children such as whitespace text, so
				// indentation in the XML does not produce matches.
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
