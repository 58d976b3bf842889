/*
 * Requests an aid token check by posting order, aid and token, and passes the raw reply to an
 * optional handler, tagged with this class's name. A reply other than "Error" is sent as what
 * 10001 and then runs any chained sub-event; "Error" is sent as what 10004 and the chain stops
 * there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyEvent extends ConnectionEvent{
	
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "get_aid_token";
	
	public VerifyEvent(Context context, String Aid, String token)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", Aid));
		nameValuePairs.add(new BasicNameValuePair("token", token));
	}

	@Override
	public void post() {
		// The inherited verify flag is set before the request is made, so it is already on while
		// httpPost runs.
		setVerify(true);
		String results = httpPost(nameValuePairs, mContext);
		if(results.compareTo("Error")!=0)
		{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = results;
				Bundle bundle = new Bundle();
				bundle.putString("class", VerifyEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			
			if(mSubEvent!=null){
				mSubEvent.post();
			}
		}
		else
		{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10004;
				msg.obj = results;
				Bundle bundle = new Bundle();
				bundle.putString("class", VerifyEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
