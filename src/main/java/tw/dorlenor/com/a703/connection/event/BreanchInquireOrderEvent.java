/*
 * Queries orders with the get_content_shopcar3_order_find order. The constructor always sends
 * order, aid, cid and apid, and adds fb_id, start and oid only when they are non-null, so the
 * server receives only the filters the caller supplied. post() sends the list once through
 * httpPost and reports 10001 or 10004 to the inherited handler.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BreanchInquireOrderEvent extends ConnectionEvent {

	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "get_content_shopcar3_order_find";
	
	public BreanchInquireOrderEvent(Context context, String a_id, String c_id, String apid, String fb_id , String start ,String oid ,String meid) {
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",a_id));
		nameValuePairs.add(new BasicNameValuePair("cid",c_id));
		// The apid pair takes its value from the meid argument.
		nameValuePairs.add(new BasicNameValuePair("apid",meid));
		
		// A null skips the pair entirely, while an empty string is still sent as an empty value.
		if(fb_id != null){
			nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));
		}
		if(start != null){
			nameValuePairs.add(new BasicNameValuePair("start",start));
		}
		if(oid != null){
			nameValuePairs.add(new BasicNameValuePair("oid",oid));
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
				data.putString("class", BreanchInquireOrderEvent.class.getName());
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
				data.putString("class", BreanchInquireOrderEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}
}
