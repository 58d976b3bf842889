/*
 * Requests "get_content_shopcar3_goods_order" with aid, moid, apid and cid, and reports the reply
 * to the inherited handler. post() waits for httpPost to return the reply string, then picks a
 * message code. A reply exactly equal to "Error" gives 10004. Anything else gives 10001 and
 * continues to the chained sub-event. Both messages carry the raw reply in obj and this class name
 * under "class".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSortEvent extends ConnectionEvent {
    private String API_TYPE = "get_content_shopcar3_goods_order";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    public GetSortEvent(Context context, String aid, String str, String apid, String cid) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // The str argument is sent as "moid".
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        // post() does not continue until httpPost returns the reply string.
        String response = super.httpPost(nameValuePairs, mContext);
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetSortEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            // Reached only on success; an "Error" reply skips this, so a chain of events stops at
            // its first failure.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetSortEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
