/*
 * Builds a get_module_content request from aid, moid and apid and hands the reply text to the
 * inherited handler, using the same success and failure codes as the other events in this package.
 * On success the handler gets what 10001 before the chained sub event is posted. On an "Error"
 * reply it gets what 10004, and nothing further runs.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShareEvent extends ConnectionEvent {
	 
	private String API_TYPE = "get_module_content";
	private Context mContext = null;
	private List<NameValuePair> nameValuePairs = null;
	
	public GetShareEvent(Context aContext, String aAid, String aMoId, String aApId) {
		
		mContext = aContext;
		
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aAid));	
		nameValuePairs.add(new BasicNameValuePair("moid", aMoId));	
		nameValuePairs.add(new BasicNameValuePair("apid", aApId));	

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
				// The class key holds the fully qualified name, for example
				// tw.dorlenor.com.a703.connection.event.GetShareEvent.
				data.putString("class", GetShareEvent.class.getName());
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

				Bundle data = new Bundle();
				data.putString("class", GetShareEvent.class.getName());
				msg.setData(data);
				
				mHandler.sendMessage(msg);
			}
		}
	}
}
