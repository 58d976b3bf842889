/*
 * Sends one get_module_content request with set_search fixed at 1 and reports the server's reply
 * to the inherited handler as an Android Message. The constructor builds the form parameter list
 * once. setIndex may be called before post() to tag the reply. post() then sends the list through
 * the inherited httpPost, queues a success or failure message, and on success alone runs any
 * chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 不動產
 *
 *
 */
public class GetHouseSearchTwoEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    /**
     * Caller-chosen tag copied into arg1 of the success message; it stays 0 unless setIndex runs
     * before post().
     */
    private int mIndex;
    /**
     * Instance field initialisers run before the constructor body, so this value is already set
     * when the first pair is added.
     */
    private String API_TYPE = "get_module_content";

//		order	get_module_content
//		aid		1
//		apid	6
//		moid	4
//		cid		last_activity
//		hu_id	191
//		set_search	1

    public GetHouseSearchTwoEvent(Context context, String aid, String apId, String moId, String categoryId,
                               String searchId) {
        // No argument is null-checked; each is wrapped as given, in the order shown.
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("apid", apId));
        nameValuePairs.add(new BasicNameValuePair("moid", moId));
        nameValuePairs.add(new BasicNameValuePair("cid", categoryId));
        nameValuePairs.add(new BasicNameValuePair("hu_id", searchId));
        nameValuePairs.add(new BasicNameValuePair("set_search", "1"));
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public void post() {
        // Only a reply exactly equal to "Error" takes the failure branch; any other string, even
        // an empty one, is treated as success and passed on unchanged.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                // Only the success message carries the index; the failure message below leaves
                // arg1 unset.
                msg.arg1 = mIndex;
                Bundle data = new Bundle();
                // The fully qualified class name lets a receiver shared by several events tell
                // which one replied.
                data.putString("class", GetHouseSearchTwoEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // The chained event posts on the same thread after this reply is queued and only
                // after success, so a failed request stops the chain.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetHouseSearchTwoEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }
}
