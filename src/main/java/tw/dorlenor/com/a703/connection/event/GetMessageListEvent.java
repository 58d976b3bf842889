/*
 * Requests a list through the get_module_content order and reports the reply to the inherited
 * handler. Four caller values are packed into form pairs at construction. post() sends them via
 * httpPost and queues a message carrying the reply: what 10001 on success, or what 10004 on an
 * "Error" reply. Both messages are tagged with this class name, and on success post() also
 * triggers the chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMessageListEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_module_content";

//		order	get_module_content
//		aid		1
//		apid	8
//		moid	3
//		start	last_activity

    public GetMessageListEvent(Context context, String aid, String apId, String moId, String categoryId) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", apId));
        nameValuePairs.add(new BasicNameValuePair("apid", moId));
        // The value passed as categoryId travels under the key start.
        nameValuePairs.add(new BasicNameValuePair("start", categoryId));
    }

    @Override
    public void post() {

        // String.compareTo returns 0 only for an identical string, so just the literal "Error"
        // counts as failure; an empty reply still goes down the success path.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                // Receivers can read the sender's class name from the "class" entry of the message
                // data.
                data.putString("class", GetMessageListEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // A failed request never reaches this call, so chained events stop at the first
                // error.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMessageListEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
