/*
 * Checks a verification code with the car service. The constructor pairs order "21" with the
 * login_id, the entered check_code and the car API key, and post() submits them through
 * carHttpPost. Whether the code was accepted is left in the reply string passed to the handler;
 * message 10004 only means the reply was exactly "Error".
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

public class CarConfirmVerifyCodeEvent extends ConnectionEvent {
	
	private Context              mContext;
	private List<NameValuePair>  nameValuePairs;
	
	private String API_TYPE = "21";
	
	/**
	 * 驗證驗證碼是否正確
	 * @param context              : 上下文
	 * @param login_id             : 使用者登入ID
	 * @param check_code           : 輸入的驗證碼
	 */ 
	
	public CarConfirmVerifyCodeEvent(Context context,String login_id,String check_code){
		
		mContext        = context;
		nameValuePairs  = new ArrayList<NameValuePair>();
		
		
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("login_id",login_id));
		// The code is sent exactly as entered, so any trimming or length check is up to the
		// caller.
		nameValuePairs.add(new BasicNameValuePair("check_code",check_code));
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
				// The class-name tag lets the handler route this reply, since every event here
				// uses the same 10001 and 10004 codes.
				data.putString("class", CarConfirmVerifyCodeEvent.class.getName());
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
				data.putString("class", CarConfirmVerifyCodeEvent.class.getName());
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

}
