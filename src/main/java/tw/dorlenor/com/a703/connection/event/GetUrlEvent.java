/*
 * Requests "get_module_content" with aid, moid and apid, and reports the reply to the inherited
 * handler. Its parameters are identical to GetTelEvent's. Only the class name put under "class"
 * separates the replies in a shared handler. A reply exactly equal to "Error" gives what 10004.
 * Anything else gives what 10001 and then posts the sub-event, if set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUrlEvent extends ConnectionEvent {
    private Context mContext;
    /**
     * Built once by the constructor and reused unchanged on every post().
     */
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_module_content";

    public GetUrlEvent(Context context, String aid, String moid, String apid) {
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
                // This name is what distinguishes the reply from GetTelEvent's.
                mBundle.putString("class", GetUrlEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            // Skipped on an "Error" reply, so events chained after this one do not run.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetUrlEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }

    }

}
