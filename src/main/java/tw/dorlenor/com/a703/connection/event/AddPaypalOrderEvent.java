/*
 * Submits a PayPal order request with the same parameters as AddOrderEvent but the action
 * "add_paypal_order". The constructor fixes the pair list, and post sends it and reports back
 * through the inherited handler. On success the handler receives code 10001 with the raw response,
 * and then the optional sub-event runs. On an "Error" reply it receives code 10004 and the
 * sub-event is skipped.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPaypalOrderEvent extends ConnectionEvent {
	private String API_TYPE = "add_paypal_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public AddPaypalOrderEvent(Context context, String aid, String wmid, String fb_id, String apid, 
			String moid, String cid, String cst_id, String sg_id, String count){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is optional and is omitted when null; every other argument is added as given.
		if(fb_id != null){
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));	
		}
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));			
		nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		nameValuePairs.add(new BasicNameValuePair("count", count));
	}
	@Override
	public void post(){

		String response = httpPost(nameValuePairs,mContext);
		// The test is exact string equality, so only "Error" itself takes the failure path; a
		// reply such as "error" in lower case is handled as a success.
		if(response.compareTo("Error")!= 0){

			if(mHandler != null){
			 	Message msg = Message.obtain(mHandler);
		  			msg.what = 10001; // response message
		  			msg.obj = response;
		  			
		  			Bundle bundle = new Bundle();
		  			bundle.putString("class", AddPaypalOrderEvent.class.getName());
		  			msg.setData(bundle);
		  			mHandler.sendMessage(msg);
		  			
		  	}
	  		// The sub-event is posted after the handler message is queued and outside the handler
	  		// null check, so chaining still happens when no handler is set.
	  		if(mSubEvent != null){
	  			mSubEvent.post();
	  		}	
		}
		else{
			
			if (mHandler != null){
				Message msg = Message.obtain(mHandler);
	  			msg.what = 10004; // error message
	  			msg.obj = response;
	  			Bundle bundle = new Bundle();
	  			bundle.putString("class", AddPaypalOrderEvent.class.getName());
	  			msg.setData(bundle);
	  			mHandler.sendMessage(msg);
			}
		}
	}
	
}
