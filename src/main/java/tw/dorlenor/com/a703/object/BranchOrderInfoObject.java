/*
 * Holds an order's header data plus a list of per-item BranchOrderObject entries. The constructor
 * gives most String fields a default: "0" for rdt and sdt and "" for the rest. cpgs_name and
 * cpgs_id get no default and stay null. setData then copies matching XML child text into the
 * public fields by reflection, and goodsList is left untouched by it.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BranchOrderInfoObject
{

	public String cid;
	public String oid;
	public String fb_id;
	public String cpm_id;
	public String year_limit;
	public String ccst_id;
	public String ccst_name;
	public String cstm_id;
	public String cstm_true_time;
	public String order_number;
	public String rdt;
	public String shipping;
	public String cpgs;
	public String trade;
	public String sdt;				// 運送時間

	public String sales_memo;		// 賣方備註
	public String price_shipping;	// 運送費用
    public String price;			// 商品總金額
    public String total;			// 總金額(包含運送費用)
    public String pay;	
    
    public String name;
    public String tel;
    public String address;

    public String email;
    public String memo;
    public String list;
    
    public String sg_id;
    public String cps_id;
    public String sg_name;
    public String sg_count;
    public String sg_price;
    public String cpm_title;		// 付款方式名稱
    public String cpgs_name;
    public String cpgs_id;
    public String qr_pic;			// 求票券
    public String BuysafeNo;		// 購保
    public String checkno;
    public String oct_id;			// 全金流
    public String tickets_publisher;// 發票
    public String company_address;	// 公司地址
    public String company_tel;		// 公司電話
    public String uniform_number;	// 統一編號
    public String person_charge;	// 負責人名稱
    public String checkno_status;	// 兌換狀態
    public String use_intro;		// 使用說明

    
    /**
     * This is also a public field, so setData tries to match it. A child tagged goodsList would
     * make field.set reject the String with an IllegalArgumentException, which is caught and
     * printed.
     */
    public List<BranchOrderObject> goodsList;		// 商品狀態
    
	public BranchOrderInfoObject()
	{
		cid = "";
		oid = "";
		fb_id = "";
		cpm_id = "";
		year_limit = "";
		ccst_id = "";
		ccst_name = "";
		cstm_id = "";
		cstm_true_time = "";
		order_number = "";
		// rdt and sdt default to "0" rather than "", so they read as "0" when their tag is
		// missing.
		rdt = "0";
		shipping = "";
		cpgs = "";
		trade = "";				
		sdt = "0";
		sales_memo = "";
		price_shipping = "";
		price = "";
		total = "";
		pay = "";
		
		name = "";
		tel = "";
		address = "";
		email = "";
		memo = "";
		list = "";
		sg_id = "";
		cps_id = "";
		sg_name = "";
		sg_count = "";
		sg_price = "";
		cpm_title = "";
		qr_pic = "";
		BuysafeNo = "";
		checkno = "";
		oct_id = "";
		
		tickets_publisher = "";	// 發票
	    company_address = "";	// 公司地址
	    company_tel = "";		// 公司電話
	    uniform_number = "";	// 統一編號
	    person_charge = "";		// 負責人名稱
	    checkno_status = "";	// 兌換狀態
	    use_intro = "";			// 使用說明
		
		// setData creates this list empty and never clears it, so items added to it persist across
		// repeated setData calls.
		goodsList = new ArrayList<BranchOrderObject>();
	}

	/**
	 * Only fields present as element children change. A second call with other nodes keeps the
	 * earlier values for any tags it lacks.
	 */
	public void setData(NodeList nNodes)
	{
		for(Field field : BranchOrderInfoObject.class.getFields())
		{
			try
			{
				for(int j=0;j<nNodes.getLength();j++)
				{
					if(Node.ELEMENT_NODE == nNodes.item(j).getNodeType())
					{
						if(nNodes.item(j).getNodeName().equals(field.getName()))
						{
							//SDK 10 以下時，合併所有子節點的值
							String value = "";
							if(Build.VERSION.SDK_INT<=10)
							{
								value = new String();
								for(int i=0; i<nNodes.item(j).getChildNodes().getLength(); i++)	value += nNodes.item(j).getChildNodes().item(i).getNodeValue();
							}
							else value = (nNodes.item(j).getFirstChild()!=null) ? nNodes.item(j).getFirstChild().getNodeValue() : "";

							field.set(this, value);
						}
					}
				}
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}
}
