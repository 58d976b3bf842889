/*
 * Adds an item to a branch shopping cart with action "add_content_shopcar3_order". The constructor
 * sends eight pairs unconditionally and three more only when they are non-null. post submits the
 * list once. A non-"Error" reply sends handler code 10001 and then posts the optional sub-event;
 * an "Error" reply sends code 10004 and stops the chain.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BranchAddCartEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_order";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public BranchAddCartEvent(Context context, String aid, String apid, String moid, String cid, 
			 String cpsId,String sgId, String count,String fbId, String cpgs, String stmId){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		nameValuePairs.add(new BasicNameValuePair("count", count));
		
		// fbId, cpgs and stmId are each omitted when null, so a request carries between eight and
		// eleven pairs; for example, a non-null fbId alone gives nine.
		if(fbId!= null){
			nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));	
		}
		
		if(cpgs!= null){
			nameValuePairs.add(new BasicNameValuePair("cpgs", cpgs));	
		}
		
		if(stmId!= null){
			// stmId is sent under the key "cstm_id", so the parameter name and the request key
			// differ.
			nameValuePairs.add(new BasicNameValuePair("cstm_id", stmId));
		}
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
				bundle.putString("class", BranchAddCartEvent.class.getName());
		  			msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
	  		// Runs only after the cart request has succeeded and its result message has been
	  		// queued.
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
				bundle.putString("class", BranchAddCartEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
