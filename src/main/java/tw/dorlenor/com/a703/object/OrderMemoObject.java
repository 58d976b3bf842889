/*
 * Holds one order memo string taken from a single XML element. setData stores the element's first
 * child value, or keeps "" when the element has no children.
 */
package tw.dorlenor.com.a703.object;

import android.os.Build;

import org.w3c.dom.Element;

public class OrderMemoObject {
	public String order_memo = "";
	
	public void setData(Element element) {
		try {
            String data = "";
            //API 10以下的版本，直接取第一個子節點的值
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                // Both branches give the same result, since appending to "" equals assigning.
                if (element.getFirstChild() != null) {
                    data += element.getFirstChild().getNodeValue();
                }
            } else {
                if (element.getFirstChild() != null) {
                    data = element.getFirstChild().getNodeValue();
                }
            }
			order_memo = data;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
