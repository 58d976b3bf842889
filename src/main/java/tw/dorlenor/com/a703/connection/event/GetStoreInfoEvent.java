/*
 * Requests "get_bookings_store_info" using the same parameter layout as GetSortEvent: aid, moid,
 * apid and cid. The reply goes to the inherited handler. Exactly "Error" gives what 10004. Any
 * other string gives what 10001 and is followed by posting the sub-event, if present. The class
 * name is stored under "class" so a shared handler can route the result.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreInfoEvent extends ConnectionEvent {
    private String API_TYPE = "get_bookings_store_info";
    private Context mContext;
    /**
     * Built once by the constructor; post() sends this same list every time it is called.
     */
    private List<NameValuePair> nameValuePairs;

    public GetStoreInfoEvent(Context context, String aid, String str, String apid, String cid) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        if (response.compareTo("Error") != 0) {
            // With no handler the reply is dropped, but on success the sub-event below is still
            // posted.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetStoreInfoEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // With no handler an "Error" reply produces no message at all, and nothing further
            // runs.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetStoreInfoEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
