/*
 * Holds one bookable store, its cid, bsid, title, people and address as strings, read by
 * reflection from the like-named children of an XML node. Reflection or access failures are
 * printed, and the remaining fields are still filled.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookingStoreObject {
	public String cid;	
	public String bsid;	
	public String title;	
	public String people;	
	public String address;

	public void setBookingStoreData(NodeList childNodes)
	{
		for(Field field: BookingStoreObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					// Non-element children, such as whitespace text, are skipped before the name
					// test.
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
