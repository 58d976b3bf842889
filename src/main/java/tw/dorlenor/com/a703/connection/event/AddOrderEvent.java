/*
 * Sends a shopping-cart order request and reports the result through the inherited handler. The
 * constructor builds the form pairs once, with the "order" action first, and post submits them
 * through httpPost. Any response other than the exact string "Error" counts as success: the
 * handler gets code 10001 with the raw response, and then the optional sub-event is posted, so
 * chained requests run only after this one succeeds. An "Error" reply sends code 10004 instead and
 * ends the chain.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddOrderEvent extends ConnectionEvent {

	/**
	 * Sent as the value of the "order" pair, which names the server action this request performs.
	 */
	private String API_TYPE = "add_shopcar_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public AddOrderEvent(Context context, String aid, String wmid, String fb_id, String apid, 
			String moid, String cid, String cst_id, String sg_id, String count){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// A null fb_id is left out rather than sent, so the request carries nine pairs without it
		// and ten with it.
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
		if(response.compareTo("Error")!= 0){
			
			if(mHandler != null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001; // response message
				msg.obj = response;
				Bundle bundle = new Bundle();
				// The fully qualified class name lets one handler shared by several events tell
				// which request a 10001 or 10004 message came from.
				bundle.putString("class", AddOrderEvent.class.getName());
		  			msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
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
				bundle.putString("class", AddOrderEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
