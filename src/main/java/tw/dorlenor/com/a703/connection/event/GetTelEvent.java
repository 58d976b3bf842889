/*
 * Requests "get_module_content" with aid, moid and apid, and forwards the reply to the inherited
 * handler. Its parameters have the same keys and order as GetUrlEvent's. Only the class name under
 * "class" tells the two replies apart. A reply exactly equal to "Error" becomes message 10004. Any
 * other reply becomes 10001 and is followed by posting the sub-event, if one is set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTelEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_module_content";

    /**
     * Takes the id arguments directly; unlike GetTimeEvent, it does not look up the aid itself.
     */
    public GetTelEvent(Context context, String aid, String moid, String apid) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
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
                // Needed to separate this reply from GetUrlEvent's, because the request parameters
                // and what codes are the same.
                mBundle.putString("class", GetTelEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // With no handler set, an "Error" reply is dropped without any message.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetTelEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }

    }
}
