/*
 * Sends an order request carrying item ids and a count, and reports the outcome to the event's
 * handler. The constructor fixes up to nine form fields plus the action name, leaving out fb_id
 * when it is null. post() sends them through the inherited httpPost on the calling thread. A reply
 * other than exactly "Error" goes to the handler as 10001 with the reply text and then triggers
 * any chained sub-event; "Error" goes as 10004 and ends the chain.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCardOrderEvent extends ConnectionEvent{
    private String API_TYPE = "add_shopcar2_order";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public AddCardOrderEvent(Context context, String aid, String wmid, String fb_id, String apid, String moid, String cid,
                             String cst_id, String sg_id, String count) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        // A null fb_id leaves its key out entirely, while every other argument is added as given.
        if(fb_id != null)nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cst_id", cst_id));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        // count is sent as the caller's string, with no check here.
        nameValuePairs.add(new BasicNameValuePair("count", count));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // Only the exact reply "Error" is a failure.
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AddCardOrderEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // Chained work runs on this same thread after the handler message is queued, and never
            // after a failure.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        }
        else{
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AddCardOrderEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
