/*
 * Requests "get_wmid_info" for an aid and a device identifier, with the mobile type fixed to
 * "android". The reply goes to the inherited handler. A reply exactly equal to "Error" gives what
 * 10004. Any other reply gives what 10001, followed by posting the sub-event, if set. The class
 * name sent under "class" lets a shared handler route the result.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetWMIDEvent extends ConnectionEvent {
    private String API_TYPE = "get_wmid_info";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    public GetWMIDEvent(Context context, String aid, String imei) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // A fixed value: every request from this class reports "android", whatever the caller
        // passes.
        nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
        // The imei argument is sent as passed; it is not checked or formatted.
        nameValuePairs.add(new BasicNameValuePair("mobile_imei", imei));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetWMIDEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            // Runs only after a successful reply, and only after this event's own message has been
            // queued.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetWMIDEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }

    }

}
