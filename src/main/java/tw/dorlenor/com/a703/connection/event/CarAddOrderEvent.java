/*
 * Places a member car-rental booking. The constructor packs the login, plan, pickup and return
 * times, car model, location, points and attachment into a form list tagged with order "11",
 * device "2" and the auth_id from Utility.getCarAPIKey(). post() sends the list through
 * carHttpPost rather than httpPost. It then reports the reply to the inherited handler as 10001 or
 * 10004 and, on success, runs any chained sub-event.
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

public class CarAddOrderEvent extends ConnectionEvent{

	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	/**
	 * Numeric order code for the car service, unlike the word-based order names used with
	 * httpPost.
	 */
	private String API_TYPE = "11";
	
	/**
	 * @param context              : 上下文
	 * @param login_id             : 使用者登入ID
	 * @param login_pwd            : 使用者登入密碼
	 * @param product_id           : 選定的租車方案ID
	 * @param pickup_date          : 取車日期
	 * @param pickup_time          : 取車時間
     * @param return_date          : 還車日期
     * @param return_time          : 還車時間
     * @param carmodel_id          : 選定的車型ID
     * @param pickup_location_id   : 選定的取車地點ID
     * @param used_point           : 輸入的使用者點數
     * @param attachment           : 附加費用
	 */ 
	
	public CarAddOrderEvent(Context context,String login_id,String login_pwd,String product_id,String pickup_date,
			String pickup_time,String return_date,String return_time,String carmodel_id,String pickup_location_id,String used_point,String attachment){
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id",login_id));
		// The login password goes into the same form list as the booking fields and is held by
		// this object for as long as the object lives.
		nameValuePairs.add(new BasicNameValuePair("login_pwd",login_pwd));
		nameValuePairs.add(new BasicNameValuePair("product_id",product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date",pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time",pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date",return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time",return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id",carmodel_id));
		// The pickup_location_id argument is sent under the shorter key location_id; this member
		// variant sends no return location.
		nameValuePairs.add(new BasicNameValuePair("location_id",pickup_location_id));
		nameValuePairs.add(new BasicNameValuePair("used_point",used_point));
		nameValuePairs.add(new BasicNameValuePair("attachment",attachment));
		nameValuePairs.add(new BasicNameValuePair("device","2"));
		// The key is read from Utility at construction time, so a key change made after the event
		// is built does not reach this request.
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
				data.putString("class", CarAddOrderEvent.class.getName());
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
				data.putString("class", CarAddOrderEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
