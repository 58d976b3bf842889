/*
 * Requests "get_time" with only an aid, read from Utility.getAID() when the event is constructed.
 * post() sends the request and compares the reply with "Error". An exact match becomes handler
 * message 10004. Anything else becomes 10001 and then posts the chained sub-event, if any.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class GetTimeEvent extends ConnectionEvent {
    private String API_TYPE = "get_time";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    public GetTimeEvent(Context context) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        // The aid is captured at construction, so an event built before the value changes still
        // sends the old one.
        nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        // "Error" must match exactly; any other string, even an empty one, counts as a reply and
        // is passed on.
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetTimeEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            // The sub-event runs right after the message is queued, on the same thread as this
            // post().
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetTimeEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
