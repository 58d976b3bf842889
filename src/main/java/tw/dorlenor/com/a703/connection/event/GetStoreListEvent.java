/*
 * Requests "get_module_content" with eight parameters, including cid, cst_id, start and a fixed
 * storelist flag, and reports the reply to the inherited handler. Each post() sends the list built
 * in the constructor. A reply exactly equal to "Error" becomes message 10004. Anything else
 * becomes 10001, after which the chained sub-event is posted if set. Both messages hold the raw
 * reply and this class name.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStoreListEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    public GetStoreListEvent(Context context, String aid, String str, String apid, String cid, String cstId, String start) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // The cstId argument is sent under the key "cst_id".
        nameValuePairs.add(new BasicNameValuePair("cst_id", cstId));
        // Always "1", whatever the caller passes; this is the one parameter here that the
        // constructor does not take from an argument.
        nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
        // start is sent as given; it is not checked or converted.
        nameValuePairs.add(new BasicNameValuePair("start", start));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        // Any reply other than exactly "Error", including an empty string, is treated as success.
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetStoreListEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetStoreListEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
