/*
 * Holds one product of a branch's goods list as strings, filled by reflection from the child tags
 * of an XML node, plus a spec selection that the XML does not touch. setGoodsData assigns a public
 * field whenever a child element's tag equals its name, so tags absent from the XML keep the
 * defaults. The selection is private, so getFields() never reaches it, and it changes only through
 * its getter and setter.
 */
package tw.dorlenor.com.a703.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchGoodsObject {
	public String cid = "";//: string
	public String apid = "";//: 主key，唯一
	public String moid = "";//	: int 模組id
	public String sg_id = "";	//商品id
	public String cps_id = "";	//商品狀態id
	public String title = "";	//商品名稱
	public String old_price = "";	//原價
	public String price = "";	//售價
	public String icon = "";	//商品照片
	/**
	 * count starts at "0" instead of "", so it still holds a numeric string when there is no count
	 * tag.
	 */
	public String count = "0";	//商品數量，計算庫存
	public String intro = "";	//商品簡介
	public String status = "";
    public String order_remarks="";
    
    private String mSelectSpec = "";
    
    public String getmSelectSpec() {
		return mSelectSpec;
	}

	public void setmSelectSpec(String mSelectSpec) {
		this.mSelectSpec = mSelectSpec;
	}

	public void setGoodsData(NodeList childNodes)
	{
		for(Field field: BranchGoodsObject.class.getFields())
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
