/*
 * Holds one product question and its reply, parsed from XML. The constructor sets all fifteen
 * fields to "". setQuestionData then fills the fields whose names match element children, leaving
 * the rest as "".
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchQuestionObject
{
	public String cid;
	public String cps_id;
	public String cpq_id;
	public String sg_id;		// 主商品 id
	public String cps_title;	// [子商品]title
	public String wmid;
	public String cpg_name;
	public String wm_name;
	public String wm_pic;
	public String problem;
	public String pdt;
	public String answer;	// 回覆內容
	public String adt;
	/**
	 * is_secret and is_reply are kept as raw text; nothing here turns them into booleans.
	 */
	public String is_secret;
	public String is_reply;

	public BranchQuestionObject()
	{
		 cid = "";
		 cps_id = "";
		 cpq_id = "";
		 sg_id = "";
		 cps_title = "";
		 wmid = "";
		 cpg_name = "";
		 wm_name = "";
		 wm_pic = "";
		 problem = "";
		 pdt = "";
		 answer = "";
		 adt = "";
		 is_secret = "";
		 is_reply = "";
	}

	/**
	 * Matching uses the exact, case-sensitive tag name, so <CID> would not fill cid.
	 */
	public void setQuestionData(NodeList nNodes)
	{
		for(Field field : BranchQuestionObject.class.getFields())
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
