/*
 * Builds one get_module_content request from the aid, moid and apid given, and post sends it and
 * reports the result to the handler. A reply other than the literal "Error" goes to the handler as
 * message 10001, and then any chained sub-event is posted. An "Error" reply becomes message 10004,
 * and the chain stops there. The "class" entry in the message data names this event, so a handler
 * shared by several events can tell whose reply arrived.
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
 * Requests a YouTube module (get_module_content); the reply carries its youtube_link.
 */
public class GetYoutubeEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public GetYoutubeEvent(Context context, String aid, String moid, String apid) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        // All three ids are added even when null, because no field is optional here.
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // The sub-event runs only after a successful reply. It runs on this same thread, directly
        // after the message is queued.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", GetYoutubeEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", GetYoutubeEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
