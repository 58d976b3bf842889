/*
 * Requests module content from a given start position with action "get_module_content".
 * ArticleContentEvent and ArticleListContentEvent use the same action, so the class name placed in
 * the message bundle is what lets a handler tell their replies apart. post reports code 10001 and
 * then runs the optional sub-event on success, or reports 10004 on "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumContentEvent extends ConnectionEvent {
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public AlbumContentEvent(Context context, String aid, String moid, String apid, String start){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// start is sent unconditionally here, whereas ArticleContentEvent leaves it out when it is
		// null.
		nameValuePairs.add(new BasicNameValuePair("start", start));
		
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
		  			// This class name is the only field in the message that separates this reply
		  			// from other "get_module_content" replies.
		  			bundle.putString("class", AlbumContentEvent.class.getName());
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
	  			bundle.putString("class", AlbumContentEvent.class.getName());
	  			msg.setData(bundle);
	  			mHandler.sendMessage(msg);
			}
		}
	}
	
}
