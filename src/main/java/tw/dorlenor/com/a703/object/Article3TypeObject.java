/*
 * Holds one article type record, its ids and title, filled by reflection from an XML node's
 * children whose tags match the public field names. The fields have no defaults, so a tag the XML
 * omits leaves its field null.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3TypeObject {
	public String apid;
	public String moid;
	public String title;
	public String cid;
	public String clt_id;	

	public void setArticleTypeData(NodeList childNodes)
	{
		for(Field field: Article3TypeObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					if(Node.ELEMENT_NODE == childNodes.item(k).getNodeType() && childNodes.item(k).getNodeName().equals(field.getName()) )
					{			
						String value = "";
						// On API 10 or lower every child node's value is concatenated, so text
						// split across several nodes is read whole; later versions keep only the
						// first child's value.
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
