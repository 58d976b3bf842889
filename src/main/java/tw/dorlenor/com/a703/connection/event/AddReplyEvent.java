/*
 * Sends a reply's answer text with action "add_reply_list_content", together with the account,
 * page, module and content ids. The constructor builds the pairs once, and post submits them. The
 * handler receives code 10001 with the raw response on success, after which the optional sub-event
 * is posted. An "Error" reply sends code 10004 and posts no sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddReplyEvent extends ConnectionEvent {
	private String API_TYPE = "add_reply_list_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	/**
	 * Every argument is added without a null check, so each request carries seven pairs, including
	 * the action.
	 */
	public AddReplyEvent(Context context, String aid, String wmid, 
			 String apid, String moid, String cid, String answer){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("answer", answer));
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
				bundle.putString("class", AddReplyEvent.class.getName());
		  			msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
	  		// Chained events run on the same call path, directly after this request succeeds.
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
				bundle.putString("class", AddReplyEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
