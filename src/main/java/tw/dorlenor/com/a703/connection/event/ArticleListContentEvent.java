/*
 * Requests module content for one content id with action "get_module_content", sending cid instead
 * of a start position. The constructor adds all five pairs unconditionally, and post sends them.
 * On success the handler gets code 10001 and the optional sub-event is posted. An "Error" reply
 * gives code 10004 and no further posting.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleListContentEvent extends ConnectionEvent {
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	
	public ArticleListContentEvent(Context context, String aid, String moid, String apid, String cid){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// cid is the only parameter that differs from AlbumContentEvent's request, which sends
		// start in this position.
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		
		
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
				// Because the action matches other content events, this name is how the handler
				// knows the reply is for a cid lookup.
				bundle.putString("class", ArticleListContentEvent.class.getName());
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
				bundle.putString("class", ArticleListContentEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
