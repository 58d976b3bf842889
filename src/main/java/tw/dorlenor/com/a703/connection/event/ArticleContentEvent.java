/*
 * Requests module content with action "get_module_content", optionally paged by start and filtered
 * by search. The constructor adds four fixed pairs and only the optional values that are non-null.
 * post sends the list and reports to the handler: code 10001 with the response followed by the
 * optional sub-event, or code 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleContentEvent extends ConnectionEvent {
	private String API_TYPE = "get_module_content";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	public ArticleContentEvent(Context context, String aid, String moid, String apid, String start, String search){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		// start and search are each optional; for example, start "0" with search null gives five
		// pairs: order, aid, moid, apid and start.
		if(start!=null){
			nameValuePairs.add(new BasicNameValuePair("start", start));
		}
		if(search != null){
			nameValuePairs.add(new BasicNameValuePair("search", search));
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
				// Needed because other events share the same action and reply codes; the handler
				// keys on this name.
				bundle.putString("class", ArticleContentEvent.class.getName());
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
				bundle.putString("class", ArticleContentEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
