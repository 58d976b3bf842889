/*
 * Holds one question record filled from the child nodes of an XML element. setQuestionData walks
 * the public String fields by reflection and copies in the text of any element child whose tag
 * equals the field name. There is no constructor, so every field starts null and stays null if no
 * matching tag arrives.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchMyQuestionObject
{
	
	public String wm_pid;		//發問者的Fb_id
	public String wm_name;		//發問者暱稱
	public String sg_id;		//主商品 id
	public String cps_id;		// [子商品]id
	public String cps_title;	// [子商品]title
	public String pdt;			// 發問時間
	public String adt;			// 回覆時間
	public String problem;		// 問題
	public String answer;		// 回覆內容
	public String cpg_name;		// group name
	public String cpq_id;

	
	
	/**
	 * A child <problem>Hi</problem> sets problem to "Hi". If two children share a tag, the later
	 * one wins, because the inner loop keeps overwriting.
	 */
	public void setQuestionData(NodeList nNodes)
	{
		for(Field field : BranchMyQuestionObject.class.getFields())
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
