/*
 * Requests get_content_shopcar3_time data and tags the reply with whether a specific date was
 * asked for. The constructor fills the pairs and sets mType to DATE_DETAIL when a date is given.
 * post() sends the pairs through httpPost and copies mType's integer into arg1 of both the success
 * message (what 10001, then the sub event) and the failure message (what 10004). The nested enum
 * converts between the type and that integer.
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

public class GetReserveDateEvent extends ConnectionEvent {
	 
	private String API_TYPE = "get_content_shopcar3_time";
	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;
	
	public GetReserveDateEvent(Context aContext, String aCid, String aCpsId, String aDate, String aSgId, String aStart) {
		
		mContext = aContext;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid comes from Utility.getAID() rather than from a constructor argument.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));	
		nameValuePairs.add(new BasicNameValuePair("cid", aCid));	
		nameValuePairs.add(new BasicNameValuePair("cps_id", aCpsId));
		// mType is declared with a DATE initializer at the bottom of the class. Field initializers
		// run before the constructor body, so this assignment is not overwritten.
		if(aDate != null){
			mType = DATE_TYPE.DATE_DETAIL;
			nameValuePairs.add(new BasicNameValuePair("date", aDate));
		}	
		if(aSgId != null)nameValuePairs.add(new BasicNameValuePair("sg_id", aSgId));	
		if(aStart != null)nameValuePairs.add(new BasicNameValuePair("start", aStart));	

	}
	
	@Override
	public void post() {	
		
		String tmpResult = httpPost(nameValuePairs, mContext);

		if(tmpResult.compareTo("Error") != 0){
			
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = tmpResult;
				// arg1 is 1 when the constructor received a date and 0 otherwise.
				msg.arg1 = mType.getValue(); 
				
				Bundle data = new Bundle();
				data.putString("class", GetReserveDateEvent.class.getName());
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
				msg.arg1 = mType.getValue(); 

				Bundle data = new Bundle();
				data.putString("class", GetReserveDateEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}
	}
	
	 public enum DATE_TYPE
	   {
		 	   DATE(0),
		 	   DATE_DETAIL(1);
		     
		     private final int value;

		     //建構子設定資料
		     private DATE_TYPE(int Value) {
		       this.value = Value;
		     }

		     //利用getValue() 取得設定的資料
		     public int getValue() {
		    	 return value;
		     }
		     
		     /**
		      * Maps 0 to DATE and 1 to DATE_DETAIL. Any other value, such as 5 or -1, falls back
		      * to DATE instead of failing. This is an int overload beside the enum's built-in
		      * valueOf(String).
		      */
		     public static DATE_TYPE valueOf(int status) {
					switch (status) {
					case 0:
						return DATE;
					case 1:
						return DATE_DETAIL;

					default:
						return DATE;
					}
				}
	   }
	 
	 private DATE_TYPE mType = DATE_TYPE.DATE;
}
