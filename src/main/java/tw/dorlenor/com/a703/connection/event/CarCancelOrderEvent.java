/*
 * Cancels one car-rental order. The constructor sends order "14" with the user's login_id,
 * login_pwd, the order_id and the car API key, and post() submits them through carHttpPost. The
 * reply goes to the inherited handler as message 10001, or as 10004 when it is exactly "Error";
 * only the success path runs a chained sub-event.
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

public class CarCancelOrderEvent extends ConnectionEvent {
	
	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "14";
	
	/**
	 * 取消訂單
	 * @param context              : 上下文
	 * @param login_id             : 使用者登入ID
	 * @param login_pwd            : 使用者登入密碼
	 * @param order_id             : 要取消的訂單ID
	 */ 
	
	public CarCancelOrderEvent(Context context,String login_id,String login_pwd,String order_id){
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id",login_id));
		nameValuePairs.add(new BasicNameValuePair("login_pwd",login_pwd));
		// order_id names the single order to cancel; unlike the booking events, no device pair is
		// sent.
		nameValuePairs.add(new BasicNameValuePair("order_id",order_id));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
	}
	
	@Override
	public void post() {
		String sResult = carHttpPost(nameValuePairs, mContext);
		
		
		if (sResult.compareTo("Error") != 0) {
			
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				
				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", CarCancelOrderEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}

			// A chained follow-up event never runs after an "Error" reply.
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
				data.putString("class", CarCancelOrderEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
