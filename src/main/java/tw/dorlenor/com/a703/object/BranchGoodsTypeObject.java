/*
 * Holds one goods category, its cst_id and name, plus its second-level entries, read from a DOM
 * element by tag name; each call appends to subList.
 */
package tw.dorlenor.com.a703.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BranchGoodsTypeObject {
	public String cst_id;//(int, 資料id),
	public String name;//(string, 商品分類名稱),
	public List<SubType> subList;
	public class SubType{
		public String sec_id;
		public String name;
	}

	
	public BranchGoodsTypeObject(){
		subList = new ArrayList<SubType>();
	}
	
	public void setGoodsData(Element element){
		cst_id = element.getElementsByTagName("cst_id").item(0).getFirstChild().getNodeValue();
		// The name lookup also sees each second entry's name, and item(0) takes the first in
		// document order, so the outer name tag must come before any second.
		name = element.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
		
		NodeList nodeList = element.getElementsByTagName("second");
		if(nodeList.getLength() > 0){
			for(int i=0; i<nodeList.getLength(); i++){
				Element e = (Element)nodeList.item(i);
				SubType subType = new SubType();
				subType.sec_id = e.getElementsByTagName("sec_id").item(0).getFirstChild().getNodeValue();
				subType.name = e.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
				subList.add(subType);
			}
		}
	}
}
