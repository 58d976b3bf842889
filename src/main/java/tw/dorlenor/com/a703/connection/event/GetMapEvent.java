/*
 * Sends one get_module_content request built from an aid, moid, apid and an optional start value,
 * and hands the server's reply to the inherited handler as an Android Message. The constructor
 * fixes the parameter list. post() runs the inherited httpPost with it and queues a success or
 * failure message tagged with this class name. On success it also runs the chained sub-event, if
 * one is set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMapEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_module_content";

//		order	get_module_content
//		aid		4
//		moid	12
//		apid	6
//		start	{ }
//	apid 子模組，存放地圖center
//		moid 模組，存放大頭針
//		start	-1 第一次, 否則給//		  	尚未載入的那一筆資料的名次 (類別)

    public GetMapEvent(Context context, String aid, String moId, String apId, String start) {
        // Kept only to be passed to httpPost when post() runs.
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moId));
        nameValuePairs.add(new BasicNameValuePair("apid", apId));
        // A null start leaves the key out entirely; the other three pairs are added even when
        // their values are null.
        if (start != null)
            nameValuePairs.add(new BasicNameValuePair("start", start));
    }

    @Override
    public void post() {

        // The reply string doubles as the status: exactly "Error" selects the failure branch, and
        // anything else is forwarded as the message object.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMapEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // Runs after the success message is queued, so the chained request starts only
                // once this one succeeded.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMapEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }
}
