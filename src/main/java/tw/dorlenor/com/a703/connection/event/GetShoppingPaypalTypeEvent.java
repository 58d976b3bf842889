/*
 * Sends a "get_module_content" request and reports the reply through the inherited handler. The
 * constructor builds the POST parameters once. post() passes them to the inherited httpPost and
 * compares the reply string with "Error". A match is sent as a message with what 10004. Any other
 * reply is sent as what 10001, and then the chained sub-event is posted if one is set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetShoppingPaypalTypeEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content";
    private Context mContext;
    /**
     * Filled once in the constructor and reused by every post() call, so posting twice sends the
     * same parameters.
     */
    private List<NameValuePair> nameValuePairs;

    public GetShoppingPaypalTypeEvent(Context context, String aid, String str, String apid, String start) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // The str argument goes out under the "moid" key.
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("start", start));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        // Only an exact, case-sensitive match counts as failure: a reply of "error" or "Error "
        // differs from "Error" and takes the success path.
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                // The class name travels with the message so a handler shared by several events
                // can tell whose reply this is.
                mBundle.putString("class", GetShoppingPaypalTypeEvent.class.getName());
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
                mBundle.putString("class", GetShoppingPaypalTypeEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
