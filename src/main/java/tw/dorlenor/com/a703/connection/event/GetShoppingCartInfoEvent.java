/*
 * Builds a get_shopcar_message request from aid, moid, apid and cid, sends it with httpPost when
 * post() is called, and forwards the reply text to the inherited handler. A reply that is not
 * exactly "Error" produces what 10001, and the chained sub event is then posted. An "Error" reply
 * produces what 10004, and the chain stops there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingCartInfoEvent extends ConnectionEvent {
	 
	private String API_TYPE = "get_shopcar_message";
	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;
	
	public GetShoppingCartInfoEvent(Context aContext, String aAid, String aCid, String aMoId, String aApId) {
		
		mContext = aContext;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		
		// The pairs go in the order aid, moid, apid, cid, which is not the constructor's parameter
		// order (aCid comes second there).
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aAid));	
		nameValuePairs.add(new BasicNameValuePair("moid", aMoId));	
		nameValuePairs.add(new BasicNameValuePair("apid", aApId));	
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
				data.putString("class", GetShoppingCartInfoEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent != null){
				mSubEvent.post();
			}
			
		} else {
			// With no handler set, a failure is silent: nothing is sent and no exception is raised
			// here.
			if(mHandler != null){
				// 送出更新失敗
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = tmpResult;

				Bundle data = new Bundle();
				data.putString("class", GetShoppingCartInfoEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}
	}
}
