/*
 * Submits the order of the first shopping cart with the buyer's details and total, then tells the
 * handler the outcome. All fields are fixed in the constructor, so every call to post sends the
 * same request. A reply other than "Error" is sent as message 10001 with the raw reply, followed
 * by any chained sub-event. "Error" becomes message 10004, and the chain is not run.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Completes the first shopping cart order with the buyer's contact details and sg_total.
 */
public class SendOrderEvent extends ConnectionEvent {
    private String API_TYPE = "add_shopcar_order_over";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public SendOrderEvent(Context context, String aid, String wmid, String fb_id, String cid,
                          String name, String tel, String email, String address, String memo, String sg_total) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        // fb_id is the only optional field. When it is null it is left out entirely, while every
        // other value is added even if null.
        if(fb_id != null) nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("tel", tel));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("address", address));
        nameValuePairs.add(new BasicNameValuePair("memo", memo));
        // sg_total is passed through as text, and nothing here checks it against the cart. The
        // caller supplies the total that is sent.
        nameValuePairs.add(new BasicNameValuePair("sg_total", sg_total));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", SendOrderEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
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
                bundle.putString("class", SendOrderEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
