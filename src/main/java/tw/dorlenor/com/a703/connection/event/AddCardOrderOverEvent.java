/*
 * Sends final order details (contact data, address, memo and total) and reports the outcome to the
 * event's handler. The constructor builds the form list, skipping fb_id when it is null and adding
 * every other field as given. It also keeps the name, address and memo in fields. post() sends the
 * list with the inherited httpPost on the calling thread. A reply other than "Error" yields
 * message 10001 and then any chained sub-event, while "Error" yields 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddCardOrderOverEvent extends ConnectionEvent{
    private String API_TYPE = "add_shopcar2_order_over";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;
    /**
     * Copies of the name, address and memo passed to the constructor; they start as "" and are
     * replaced there even when the argument is null.
     */
    String strName = "";
    String strAddress = "";
    String strMemo = "";

    public AddCardOrderOverEvent(Context context, String aid, String wmid, String cid, String fb_id,
                                 String name, String tel, String email, String address, String memo, String sg_total) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        // Unlike fb_id, the contact fields below are added even when empty, so the server receives
        // empty values for them.
        if(fb_id != null) nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        strName = name;
        strAddress = address;
        strMemo = memo;
        nameValuePairs.add(new BasicNameValuePair("name", strName));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("address", strAddress));
        nameValuePairs.add(new BasicNameValuePair("memo", strMemo));
        // sg_total is forwarded exactly as the caller formatted it.
        nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // The comparison is exact and case-sensitive, so any reply that differs from "Error", even
        // only in case, counts as a success here.
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AddCardOrderOverEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // Runs only on success, after the handler message is sent.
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
                bundle.putString("class", AddCardOrderOverEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
