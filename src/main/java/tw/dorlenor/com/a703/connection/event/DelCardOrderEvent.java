/*
 * Sends order=del_shopcar2_order with aid and oc_id through the inherited httpPost. Any result
 * other than the exact string Error counts as success: the handler gets 10001 with the raw
 * response, and then the sub event, if any, is posted. On Error the handler gets 10004 and the
 * chain stops.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DelCardOrderEvent extends ConnectionEvent {
	private String API_TYPE = "del_shopcar2_order";
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	
	public DelCardOrderEvent(Context context,String aid,String oc_id) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		// The pairs are built once here, so every post sends the same request.
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("oc_id", oc_id));
	}
	
	@Override
	public void post() {
		String result = httpPost(nameValuePairs, mContext);
		if( result.compareTo("Error") != 0){
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				// 10001 and 10004 are the same values as ConnectionPostEvent.SUCCESS and ERROR.
				msg.what = 10001;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", DelCardOrderEvent.class.getName());
				msg.setData(b); mHandler.sendMessage(msg);
			}
			
			// The sub event runs on this thread only after a success, so chained requests go out
			// in order.
			if (mSubEvent != null) {
				mSubEvent.post();
			}
		}else {
			if (mHandler != null) {
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = result;
				Bundle b = new Bundle();
				b.putString("class", DelCardOrderEvent.class.getName());
				msg.setData(b); mHandler.sendMessage(msg);
			}
		}		
	}
}
