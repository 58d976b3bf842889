/*
 * Builds a get_shopcar2_cash_info request keyed by aid, moid, apid and an order number, posts it
 * with httpPost and relays the reply text to the inherited handler. A reply other than "Error"
 * yields what 10001 and then posts any chained sub event. An "Error" reply yields what 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShopcarCashInfoEvent extends ConnectionEvent {
	 
	private String API_TYPE = "get_shopcar2_cash_info";
	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;
	
	public GetShopcarCashInfoEvent(Context aContext, String aAid, String aMoId, String aApId, String aOrderNo) {
		
		mContext = aContext;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aAid));	
		nameValuePairs.add(new BasicNameValuePair("moid", aMoId));	
		nameValuePairs.add(new BasicNameValuePair("apid", aApId));
		// The order-number key is OrderNo in mixed case, unlike the lower-case keys before it, and
		// it is added even when aOrderNo is null.
		nameValuePairs.add(new BasicNameValuePair("OrderNo", aOrderNo));
	}
	
	@Override
	public void post() {		
		String tmpResult = httpPost(nameValuePairs, mContext);

		if(tmpResult.compareTo("Error") != 0){
			
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				// Message.obtain(mHandler) takes a pooled Message already targeted at that
				// handler, so sendMessage needs no further setup.
				msg.what = 10001;
				msg.obj = tmpResult;
				
				Bundle data = new Bundle();
				data.putString("class", GetShopcarCashInfoEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null){
				mSubEvent.post();
			}
			
		} else {
			if(mHandler != null){
				// 送出更新失敗
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = tmpResult;

				Bundle data = new Bundle();
				data.putString("class", GetShopcarCashInfoEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}
	}
}
