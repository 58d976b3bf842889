/*
 * Fetches freight data through the get_paypal_freight order, keyed by aid and cid, and passes the
 * server's reply to the inherited handler. After the constructor fixes the three pairs, post()
 * sends them with httpPost. It reports success (what 10001) or an exact "Error" reply (what 10004)
 * in a message tagged with this class name. On success it then posts the chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalFreightEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    /**
     * Set by its field initialiser before the constructor body runs, so it is ready for the first
     * pair.
     */
    private String API_TYPE = "get_paypal_freight";

//			order	get_paypal_freight
//			aid		3
//			cid		{last_activity}

    public GetPaypalFreightEvent(Context context, String aid, String cid) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {

        // Only a reply identical to "Error" fails; an empty string still counts as success.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPaypalFreightEvent.class.getName());
                msg.setData(data);
                // Delivered on the handler's own thread, not the one running post().
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // Skipped after a failure, so a chain stops at the first error.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPaypalFreightEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }
}
