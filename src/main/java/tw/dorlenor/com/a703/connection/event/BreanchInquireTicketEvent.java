/*
 * Uses the same get_content_shopcar3_order_find order as the order inquiry, but always sends oid,
 * fb_id and the ticket id under oct_id alongside aid, cid and apid; only start is optional. post()
 * sends the list through httpPost and reports the reply to the inherited handler. It runs a
 * chained sub-event only after a non-"Error" reply.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BreanchInquireTicketEvent extends ConnectionEvent {

	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "get_content_shopcar3_order_find";
	
	public BreanchInquireTicketEvent(Context context, String aid, String cid, String fb_id, String start , String oid, String meid , String qr_tk_id) {
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",aid));
		nameValuePairs.add(new BasicNameValuePair("cid",cid));
		nameValuePairs.add(new BasicNameValuePair("apid",meid));
		nameValuePairs.add(new BasicNameValuePair("oid",oid));
		// The qr_tk_id argument is sent under the key oct_id.
		nameValuePairs.add(new BasicNameValuePair("oct_id",qr_tk_id));
		nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));
		// start is the only optional pair; the other six are added whatever their values.
		if(start != null){
			nameValuePairs.add(new BasicNameValuePair("start",start));
		}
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
				data.putString("class", BreanchInquireTicketEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			if (mSubEvent != null) {
				// The sub-event runs only after a success reply, on the same thread as this post()
				// call.
				mSubEvent.post();
			}
		} else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;

				// 連線失敗
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", BreanchInquireTicketEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
