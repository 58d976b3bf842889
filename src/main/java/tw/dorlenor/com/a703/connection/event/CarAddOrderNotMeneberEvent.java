/*
 * Places a car-rental booking without a login. Instead of login_id and login_pwd it sends the
 * renter's name, phone_no and email, plus separate pickup and return locations, with order "17",
 * device "2" and the car API key. post() sends the list through carHttpPost and reports the reply
 * to the inherited handler as 10001 or 10004. It runs any chained sub-event only after a
 * non-"Error" reply.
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

public class CarAddOrderNotMeneberEvent extends ConnectionEvent {

	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	/**
	 * Code "17" selects this variant on the car service, where the member booking uses "11"; both
	 * send the same device and auth_id pairs.
	 */
	private String API_TYPE = "17";
	
	/**
	 * @param context              : 上下文
	 * @param product_id           : 選定的租車方案ID
	 * @param pickup_date          : 取車日期
	 * @param pickup_time          : 取車時間
     * @param return_date          : 還車日期
     * @param return_time          : 還車時間
     * @param carmodel_id          : 選定的車型ID
     * @param pickup_location_id   : 選定的取車地點ID
     * @param return_location_id   : 選定的還車地點ID
     * @param name                 : 姓名
     * @param phone_no             : 電話號碼
     * @param email                : 電子郵件
     * @param attachment           : 附加費用
	 */ 
	
	public CarAddOrderNotMeneberEvent(Context context,String product_id,String pickup_date,String pickup_time,
			String return_date,String return_time,String carmodel_id,String pickup_location_id,
			String return_location_id,String name,String phone_no,String email,String attachment){
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("product_id",product_id));
		nameValuePairs.add(new BasicNameValuePair("pickup_date",pickup_date));
		nameValuePairs.add(new BasicNameValuePair("pickup_time",pickup_time));
		nameValuePairs.add(new BasicNameValuePair("return_date",return_date));
		nameValuePairs.add(new BasicNameValuePair("return_time",return_time));
		nameValuePairs.add(new BasicNameValuePair("carmodel_id",carmodel_id));
		// Unlike the member booking, both location ids are sent under their full key names.
		nameValuePairs.add(new BasicNameValuePair("pickup_location_id",pickup_location_id));
		nameValuePairs.add(new BasicNameValuePair("return_location_id",return_location_id));
		// Personal details are sent as given; no format check on phone_no or email is made here.
		nameValuePairs.add(new BasicNameValuePair("name",name));
		nameValuePairs.add(new BasicNameValuePair("phone_no",phone_no));
		nameValuePairs.add(new BasicNameValuePair("email",email));
		nameValuePairs.add(new BasicNameValuePair("attachment",attachment));
		nameValuePairs.add(new BasicNameValuePair("device","2"));
		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getCarAPIKey()));
		
		
	}

	@Override
	public void post() {
		// The reply is compared to "Error" just as for httpPost, so carHttpPost must signal
		// failure with that exact text for the 10004 branch to run.
		String sResult = carHttpPost(nameValuePairs, mContext);
		
		
		if (sResult.compareTo("Error") != 0) {
			
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				
				// 連線成功
				msg.obj = sResult;
				Bundle data = new Bundle();
				data.putString("class", CarAddOrderNotMeneberEvent.class.getName());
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
				data.putString("class", CarAddOrderNotMeneberEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
