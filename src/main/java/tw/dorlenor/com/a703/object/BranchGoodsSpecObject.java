/*
 * Holds one spec group, its cpgs id and name, with its nested ccst options, read from a DOM
 * element. setGoodsSpec only appends to subList, so a reused object needs clearDatas() first, or
 * the options from both calls pile up.
 */
package tw.dorlenor.com.a703.object;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BranchGoodsSpecObject {
	public String cpgs_id;
	public String cpgs_name;
	public List<SubSpec> subList;
	public class SubSpec{
		public String ccst_id;
		public String ccst_name;
	}
	
	public BranchGoodsSpecObject(){
		subList = new ArrayList<BranchGoodsSpecObject.SubSpec>();
	}

	public void clearDatas()
	{
		cpgs_id = "";
		cpgs_name = "";
		subList.clear();
	}
	
	public void setGoodsSpec(Element element){
		// getElementsByTagName searches all descendants and item(0) takes the first match in
		// document order; a missing or empty tag throws NullPointerException.
		cpgs_id = element.getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
		cpgs_name = element.getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
		
		NodeList nodeList = element.getElementsByTagName("ccst");
		if(nodeList.getLength() > 0){
			for(int i=0; i<nodeList.getLength(); i++){
				Element e = (Element)nodeList.item(i);
				SubSpec subSpec = new SubSpec();
				subSpec.ccst_id = e.getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
				subSpec.ccst_name = e.getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();
				subList.add(subSpec);
			}
		}
	}
}
