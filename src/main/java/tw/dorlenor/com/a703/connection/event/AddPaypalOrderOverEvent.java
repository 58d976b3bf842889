/*
 * Sends a PayPal order request with action "add_paypal_order_over", carrying the buyer's name,
 * phone, email, address, memo and sg_total along with the account ids. The constructor builds the
 * pair list once, and post sends it. Success sends handler code 10001 and then posts the optional
 * sub-event. An "Error" reply sends code 10004 and posts nothing further.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddPaypalOrderOverEvent extends ConnectionEvent {
	private String API_TYPE = "add_paypal_order_over";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	/**
	 * Name, address and memo are kept in these fields as well as in the pair list; the "" defaults
	 * are replaced by whatever the constructor receives, including null.
	 */
	String strName = "";
	String strAddress = "";
	String strMemo = "";
	/**
	 * The parameter order differs from the other order events: cid comes before fb_id here, so
	 * callers must match this signature exactly.
	 */
	public AddPaypalOrderOverEvent(Context context, String aid, String wmid, String cid,String fb_id, String name, 
			 String tel, String email,String address, String memo, String sg_total){
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// fb_id is the only optional pair here; when it is null the request has ten pairs,
		// otherwise eleven.
		if(fb_id != null){
			nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
		}
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		
		strName = name;
		strAddress = address;
		strMemo = memo;
		
		nameValuePairs.add(new BasicNameValuePair("name", strName));
		nameValuePairs.add(new BasicNameValuePair("tel", tel));			
		nameValuePairs.add(new BasicNameValuePair("email", email));		
		nameValuePairs.add(new BasicNameValuePair("address", strAddress));
		nameValuePairs.add(new BasicNameValuePair("memo", strMemo));
		nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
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
		  			bundle.putString("class", AddPaypalOrderOverEvent.class.getName());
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
	  			// On failure msg.obj holds the "Error" string itself, so the handler can tell the
	  			// failure only from the what code or this value.
	  			msg.obj = response;
	  			Bundle bundle = new Bundle();
	  			bundle.putString("class", AddPaypalOrderOverEvent.class.getName());
	  			msg.setData(bundle);
	  			mHandler.sendMessage(msg);
			}
		}
	}
	
}
