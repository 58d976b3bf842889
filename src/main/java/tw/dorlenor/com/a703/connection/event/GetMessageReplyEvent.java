/*
 * Fetches reply entries through get_module_content, identified by aid, category, content id and a
 * start value, and delivers the raw reply to the inherited handler. The constructor builds seven
 * ordered form pairs, and post() sends them with httpPost. It then posts a success message (what
 * 10001) or, when the reply is exactly "Error", a failure message (what 10004); each carries the
 * reply text and this class name. On success alone, post() also calls post() on any chained
 * sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMessageReplyEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_module_content";

//		order	get_module_content
//		aid		1
//		moid	3
//		apid	9
//		cid		80
//		ct_id	15
//		start	last_activity

    public GetMessageReplyEvent(Context context, String aid, String apId, String moId, String categoryId,
                                String contentId, String last_activity) {
        // None of the six string arguments is null-checked; each is wrapped as given.
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", apId));
        nameValuePairs.add(new BasicNameValuePair("apid", moId));
        nameValuePairs.add(new BasicNameValuePair("cid", categoryId));
        nameValuePairs.add(new BasicNameValuePair("ct_id", contentId));
        // The last_activity argument goes out under the key start.
        nameValuePairs.add(new BasicNameValuePair("start", last_activity));
    }

    @Override
    public void post() {

        // Runs before any message is built, so the handler hears nothing until httpPost returns.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMessageReplyEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                // On failure the message object is the "Error" string itself, and no sub-event
                // runs.
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMessageReplyEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
