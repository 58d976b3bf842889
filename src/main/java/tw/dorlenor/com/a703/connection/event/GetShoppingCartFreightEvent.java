/*
 * Builds a get_shopcar_freight request from aid and cid, posts it with httpPost and hands the
 * reply text to the inherited handler. Success (any reply other than exactly "Error") sends what
 * 10001 and then posts the chained sub event. Failure sends what 10004 and leaves the chain
 * unsent.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartFreightEvent extends ConnectionEvent {
	 
	private String API_TYPE = "get_shopcar_freight";
	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;
	
	public GetShoppingCartFreightEvent(Context aContext, String aAid, String aCid) {
		
		mContext = aContext;
		
		// Each instance builds its own list, so an event object always carries its own three
		// pairs, and post() can be called again with the same request.
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aAid));
		nameValuePairs.add(new BasicNameValuePair("cid", aCid));
	}
	
	@Override
	public void post() {		
		String tmpResult = httpPost(nameValuePairs, mContext);

		if(tmpResult.compareTo("Error") != 0){
			
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = tmpResult;
				
				Bundle data = new Bundle();
				data.putString("class", GetShoppingCartFreightEvent.class.getName());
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
				data.putString("class", GetShoppingCartFreightEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}
	}
}
