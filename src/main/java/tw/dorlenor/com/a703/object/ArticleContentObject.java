/*
 * Holds one article's id, title, memo, coordinates, update time and guest_list_count, copied by
 * reflection from the like-named child tags of an XML node. Values stay strings, so callers must
 * parse lat, lng or the count themselves; missing tags leave fields null.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleContentObject {
	public String cid;	
	public String title;
	public String memo;	
	public String lat;
	public String lng;
	public String updt;
	
	public String guest_list_count;
	
	public void setModuleContentData(NodeList childNodes)
	{
		for(Field field: ArticleContentObject.class.getFields())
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
						
						// Field.set stores the text as it is, with no trimming, so whitespace
						// around the value inside the tag survives.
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
