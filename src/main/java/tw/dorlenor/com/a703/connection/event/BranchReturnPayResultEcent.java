/*
 * Posts the add_shopcar3_order2_return order with the app id, an order id and a free-form content
 * string. It then tells the inherited handler whether the reply was "Error" (message 10004) or
 * anything else (message 10001). Only a non-"Error" reply goes on to run a chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class BranchReturnPayResultEcent extends ConnectionEvent {
	
	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "add_shopcar3_order2_return";
	
	public BranchReturnPayResultEcent(Context context,
			                               String oid,
			                               String content) {
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("oid",oid));
		// content is passed as one opaque value; this class does not inspect or change it before
		// handing the list to httpPost.
		nameValuePairs.add(new BasicNameValuePair("content",content));	
	}
	
	@Override
	public void post() {
		
		String sResult = httpPost(nameValuePairs, mContext);
		
		if (sResult.compareTo("Error") != 0) {
			
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				
				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				// Tagged with this class name, spelling included, so a handler matching on the
				// name must use it exactly.
				data.putString("class", BranchReturnPayResultEcent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null) {
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;

				// 連線失敗
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", BranchReturnPayResultEcent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
