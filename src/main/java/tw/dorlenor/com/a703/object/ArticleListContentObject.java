/*
 * Holds one article list item, its ids, title, icon, coordinates, address and update time, filled
 * by reflection from an XML node's like-named child elements. getFields() lists the public fields
 * in no set order, which does no harm because each field is resolved on its own.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleListContentObject {
	
	public String apid;
	public String moid;
	public String title;	
	public String cid;	
	public String icon;
	public String lat;
	public String lng;
	public String address;
	public String updt;

	public void setModuleContentData(NodeList childNodes)
	{
		for(Field field: ArticleListContentObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					// A matching empty tag gives "" on every version, unlike a missing tag, which
					// leaves the field null.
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
