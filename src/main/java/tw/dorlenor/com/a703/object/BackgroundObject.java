/*
 * Holds one background entry, its id, link and file, filled by reflection from an XML node's child
 * tags that match the public field names. Three fields against m children mean 3m tag comparisons
 * per call.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundObject {

	public String id;	
	public String link;	
	public String file;	
	
	public void setBackgroundData(NodeList childNodes)
	{
		for(Field field: BackgroundObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					// Tags are matched case-sensitively, so <File> would not set file.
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
