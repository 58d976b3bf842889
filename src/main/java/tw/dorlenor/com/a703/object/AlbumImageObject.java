/*
 * Holds one album image's title and file names, filled by reflection from an XML element's child
 * tags whose names match the public fields. The fields have no initial value, so any tag missing
 * from the XML leaves its field null.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tw.dorlenor.com.a703.tool.BelleRoLog;

public class AlbumImageObject {
	public String title;	
	public String source_file;	
	public String show_file;
	
	public void setAlbumImageData(NodeList childNodes)
	{
		for(Field field: AlbumImageObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					if(Node.ELEMENT_NODE == childNodes.item(k).getNodeType() && childNodes.item(k).getNodeName().equals(field.getName()) )
					{			
						String value = "";
						// On API 10 and below the values of every child node are joined; later
						// versions take only the first child.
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
				
						// Every matched value is logged through BelleRoLog.e before it is stored.
						BelleRoLog.e("value: " + value);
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
