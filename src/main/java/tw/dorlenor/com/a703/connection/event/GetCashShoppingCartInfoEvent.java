/*
 * Fetches the cash shopping cart message data ("get_shopcar2_message") for an aid, moid, apid and
 * cid, and forwards the reply to mHandler. post() waits for the string httpPost returns and picks
 * what 10001 or 10004 by comparing it to "Error". It continues with mSubEvent only on success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCashShoppingCartInfoEvent extends ConnectionEvent {
    private String API_TYPE = "get_shopcar2_message";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    /**
     * The constructor takes cid before moid and apid, yet the form lists moid and apid first and
     * cid last. A caller who swaps string arguments would send ids under the wrong keys with no
     * error raised.
     */
    public GetCashShoppingCartInfoEvent(Context context, String aid, String cid,
                                        String moid, String apid) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetCashShoppingCartInfoEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
            // If mHandler is null the reply is dropped, but the sub-event still runs, so chaining
            // does not depend on anyone reading this result.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // error
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetCashShoppingCartInfoEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
