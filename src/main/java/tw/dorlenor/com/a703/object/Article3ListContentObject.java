/*
 * Holds one article list entry's ids, title, intro, list, update time and ct_count as strings,
 * copied by reflection from the like-named child elements of an XML node. Each public field is
 * compared with every child, so n fields against m children cost n × m name checks; 8 fields and
 * 10 children make 80.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3ListContentObject {
	public String apid;	
	public String clt_id;	
	public String moid;	
	public String title;	
	public String intro;	
	public String list;
	public String updt;
	public String ct_count;		
	
	public void setArticle3ListContentData(NodeList childNodes)
	{
		for(Field field: Article3ListContentObject.class.getFields())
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
							// An element with no children yields "" instead of null.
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
