/*
 * Sends this device's push registration id to the server as a set_gcm_id request and reports the
 * reply through the inherited handler. The fields are fixed at construction. post sends them with
 * httpPost; a reply other than "Error" is forwarded as message 10001 with the reply text in obj,
 * and then the chained sub-event is posted. An "Error" reply is forwarded as message 10004 and the
 * chain stops.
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

/**
 * Sends the push registration id of this device (WMID) to the app server (set_gcm_id); the
 * reply is not read.
 */
public class UpdateGCMIDEvent extends ConnectionEvent {
    private String API_TYPE = "set_gcm_id";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public UpdateGCMIDEvent(Context context, String aid, String gcmId) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // The WMID is read from Utility when the event is built, not when it is posted, so
        // Utility.setWMID must run first; before that it is the empty string.
        nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
        nameValuePairs.add(new BasicNameValuePair("gcm_id", gcmId));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                // Tagged with this class name so a shared handler can tell this reply from the
                // others.
                bundle.putString("class", UpdateGCMIDEvent.class.getName());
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
                bundle.putString("class", UpdateGCMIDEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
