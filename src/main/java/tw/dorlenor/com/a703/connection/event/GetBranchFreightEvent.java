/*
 * Requests freight data for a cart order identified by aid and cid, sending the fixed "order"
 * action plus these two ids through the inherited httpPost. post() relays the reply string to
 * mHandler as a 10001 message, or as 10004 when the reply is exactly "Error". Both messages are
 * tagged with this class name in the bundle.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchFreightEvent extends ConnectionEvent {

    private String API_TYPE = "get_content_shopcar3_freight";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    public GetBranchFreightEvent(Context context, String aid, String cid) {
        mContext = context;

        // The list is filled once at construction, so posting the same event again resends
        // identical values.
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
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
                bundle.putString("class", GetBranchFreightEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }

            // Chaining happens only on success, and even when mHandler is null, so a sub-event can
            // run without anyone receiving this reply; on "Error" the chain stops here.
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
                bundle.putString("class", GetBranchFreightEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
