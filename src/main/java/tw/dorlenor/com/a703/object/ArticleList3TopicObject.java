/*
 * Holds one topic row of an article list, its ids, title, icon, list and update time, read by
 * reflection from an XML node's child elements. Each public field is filled from the child whose
 * tag equals its name. The method can be called on an object that is already filled, and it then
 * overwrites only the fields that have matching tags this time.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleList3TopicObject {
	
	public String apid;
	public String moid;
	public String clt_id;
	public String cl_id;
	public String cid;
	
	public String title;	
	public String icon;
	public String list;
	public String updt;

	public void setArticleList3TopicData(NodeList childNodes)
	{
		for(Field field: ArticleList3TopicObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					if(Node.ELEMENT_NODE == childNodes.item(k).getNodeType() && childNodes.item(k).getNodeName().equals(field.getName()) )
					{	
						String value = "";
						if(android.os.Build.VERSION.SDK_INT <= 10){
							value = new String();
							for(int j=0; j < childNodes.item(k).getChildNodes().getLength() ; j++){
								value += childNodes.item(k).getChildNodes().item(j).getNodeValue();
							}
						}else{
							if(childNodes.item(k).getFirstChild()!=null)
								value =  childNodes.item(k).getFirstChild().getNodeValue();
							else
								value = "";
						}
				
						field.set( this , value);
						
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
