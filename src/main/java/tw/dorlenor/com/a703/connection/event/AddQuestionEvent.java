/*
 * Posts a question about a cart item with action "add_content_shopcar3_qa", including the problem
 * text and an is_secret flag. The constructor builds a fixed list of eight pairs, and post sends
 * it. The handler receives code 10001 and the sub-event is posted when the reply is not "Error".
 * Otherwise it receives code 10004 and the chain stops there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddQuestionEvent extends ConnectionEvent {

	private String API_TYPE = "add_content_shopcar3_qa";
	private List<NameValuePair> nameValuePairs;
	private Context mContext;
	// unusedValue is accepted but not sent
	public AddQuestionEvent(Context context, String aid, 
			String cid, String cpsId, String unusedValue, String sgId, String problem, String is_secret, String fbId){
		
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// sg_id is added before cps_id, the reverse of the constructor's parameter order; the
		// request follows the order of these add calls.
		nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
		nameValuePairs.add(new BasicNameValuePair("problem", problem));
		nameValuePairs.add(new BasicNameValuePair("is_secret", is_secret));
		// Unlike the other events in this package, fb_id is added even when null, so the pair is
		// present on every request.
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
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
				bundle.putString("class", AddQuestionEvent.class.getName());
		  			msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
	  		// Reached only on a non-"Error" reply, and only after the handler message has been
	  		// sent.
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
				bundle.putString("class", AddQuestionEvent.class.getName());
  				msg.setData(bundle);
  				mHandler.sendMessage(msg);
			}
		}
	}	
}
