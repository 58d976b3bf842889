/*
 * Sends a cart content update, given as a JSON array, for one aid and cid as a form post, and
 * reports the outcome to an optional handler. The constructor fixes every parameter, so post()
 * only runs the request and sends the reply on, with the class key set in the message data.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class UpdateShoppingCartContentEvent extends ConnectionEvent{
	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "update_content_shopcar3_order_storage";
	
	public UpdateShoppingCartContentEvent(Context context, String aid, String cid, JSONArray jsonArray)
	{
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		// toString() serializes the whole array once here, so later edits to jsonArray do not
		// reach the request.
		nameValuePairs.add(new BasicNameValuePair("content", jsonArray.toString()));
	}
	
	@Override
	public void post() {
		String results = httpRequestPost(nameValuePairs, mContext);
		// Only the exact text "Error" counts as failure; any other reply, an empty one included,
		// goes out as what 10001.
		if(results.compareTo("Error")!=0)
		{
			if(mHandler!=null){
				Message msg = Message.obtain(mHandler);
				msg.what = 10001;
				msg.obj = results;
				Bundle bundle = new Bundle();
				bundle.putString("class", GetShoppingCartInfoEvent.class.getName());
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
				bundle.putString("class", GetShoppingCartInfoEvent.class.getName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}
}
