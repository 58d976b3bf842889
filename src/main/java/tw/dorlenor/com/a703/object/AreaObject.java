/*
 * Holds a location as country, state, city and area ids and names plus lat and lng, filled from
 * XML by reflection. Each public field takes the text of the child element with the same tag name,
 * and unmatched fields stay "", so lat and lng may be empty strings.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AreaObject {
	public String smcoid = "";	
	public String country = "";
	
	public String smsid = "";	
	public String state = "";	
	public String smcid = "";	
	public String city = "";	
	public String smaid = "";	
	public String	area = "";	

	public String lat = "";	
	public String lng = "";
	
	public void setAreaData(NodeList childNodes)
	{
		for(Field field: AreaObject.class.getFields())
		{
			// The try wraps the whole child scan, so a reflection failure skips the rest of that
			// field and moves on to the next.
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
