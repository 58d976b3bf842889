/*
 * Requests "get_module_content" with aid, moid, apid and start, and forwards the reply to the
 * inherited handler. The parameters are the same keys in the same order as
 * GetShoppingPaypalTypeEvent's. The two differ only in the class name placed under "class". A
 * reply equal to "Error" gives what 10004. Any other reply gives what 10001 and then posts the
 * sub-event, if one is set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingTypeEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    public GetShoppingTypeEvent(Context context, String aid, String str, String apid, String start) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // start is sent as the caller passed it; it is not checked or converted.
        nameValuePairs.add(new BasicNameValuePair("start", start));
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
                // All these events share the what codes 10001 and 10004, so this class name is
                // what separates their replies in a common handler.
                mBundle.putString("class", GetShoppingTypeEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                // Runs on the thread that called post(), right after the message above has only
                // been queued. This request can therefore start before the handler sees this
                // reply.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetShoppingTypeEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
