/*
 * Sends survey answers with action "add_survey_list_content". The constructor sets four base
 * pairs, and addNameValuePair appends the answer pairs to the same list. All additions must be
 * made before post, which sends the whole list at the moment it runs. Replies are reported to the
 * handler as code 10001 (followed by the optional sub-event) or code 10004 for "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddQuestionnaireEvent extends ConnectionEvent {
	private String API_TYPE = "add_survey_list_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public AddQuestionnaireEvent(Context context, String aid, 
			String cid, String wmid){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
	}
	

	/**
	 * Appends without checking for an existing key, so adding the same key twice sends both pairs;
	 * the four base pairs always come first.
	 */
	public void addNameValuePair(String key_str, String value){
		nameValuePairs.add(new BasicNameValuePair(key_str, value));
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
				// Lets a shared handler route this reply to survey handling rather than to another
				// event's result.
				bundle.putString("class",  AddQuestionnaireEvent.class.getName());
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
				bundle.putString("class",  AddQuestionnaireEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
  				
			}
		}
	}	
}
