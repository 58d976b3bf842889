/*
 * Holds one comment on an article topic, with its ids and the commenter's memo, name, time and
 * icon, read by reflection from an XML node's children. For example, a child
 * <user_name>abc</user_name> sets user_name to "abc"; fields with no matching tag remain null.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3ListTopicCommentObject {
	public String apid;
	public String moid;
	public String cid;
	public String ct_id;
	
	public String user_memo;	
	public String user_name;	
	public String user_time;	
	public String user_icon;

	public void setArticle3ListTopicCommentData(NodeList childNodes)
	{
		for(Field field: Article3ListTopicCommentObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					// Only element nodes are matched, so text and whitespace nodes between tags
					// are ignored.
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
