/*
 * Sends one form POST naming the del_content_shopcar3_goods_bookmarks order together with the
 * caller's aid, cid, cps_id, sg_id and fb_id, then reports the outcome to the inherited handler.
 * The constructor only builds the parameter list, and nothing goes over the network until post()
 * runs. post() calls httpPost on the calling thread, queues a 10001 or 10004 message, and runs any
 * chained sub-event only on success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchGoodsDelFavorEvent extends ConnectionEvent {
	
	private Context              mContext;
	/**
	 * Built once in the constructor and only read by post(), so calling post() again resends the
	 * same parameters.
	 */
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "del_content_shopcar3_goods_bookmarks";
	
	public BranchGoodsDelFavorEvent(Context context,
			                               String aid,
			                               String cid,
			                               String cps_id,
			                               String sg_id,
			                               String fb_id) {
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid",aid));
		nameValuePairs.add(new BasicNameValuePair("cid",cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id",cps_id));
		nameValuePairs.add(new BasicNameValuePair("sg_id",sg_id));
		nameValuePairs.add(new BasicNameValuePair("fb_id",fb_id));	
	}
	
	@Override
	public void post() {
		
		String sResult = httpPost(nameValuePairs, mContext);
		
		// Only the exact, case-sensitive text "Error" takes the failure branch; every other reply,
		// even an empty string, is treated as success.
		if (sResult.compareTo("Error") != 0) {
			
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				
				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				// The class name lets the handler tell this reply apart from other events that
				// send the same what codes.
				data.putString("class", BranchGoodsDelFavorEvent.class.getName());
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
				data.putString("class", BranchGoodsDelFavorEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}

	}

}
