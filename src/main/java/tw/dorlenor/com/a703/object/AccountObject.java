/*
 * Holds account and app settings and fills them from the child nodes of one XML element.
 * setAccountData uses reflection to match each public field by name against the element's tags, so
 * adding a public String field whose name equals a tag is enough to have it read. Fields start as
 * empty strings, so a tag absent from the XML leaves "" rather than null.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountObject {
	public String aid = "";	
	public String name = "";	
	public String laid = "";
	
	public String sl_id = "";
	public String android_version = "";
	public String android_official_url = "";
	public String app_name = "";
	public String bg = "";
	
	public String theme = "";
	public String inside = "";
	public String app_icon = "";		
	public String pid = "";	
	public String stop= "";
	
	public String stop_message = "";
	public String ad_google_switch = "";
	public String app_sign_request = "";
	public String app_sign_interface = "";	
	public String app_sign_remark = "";
	
	public String app_shocpar3_lock = "";
	
	public void setAccountData(NodeList childNodes)
	{
		for(Field field: AccountObject.class.getFields())
		{
			try {
				for(int k=0 ; k < childNodes.getLength() ; k++)
				{
					// Tag names must equal field names exactly, case included; if a tag appears
					// twice, the later one wins because the scan runs to the end of the list.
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
