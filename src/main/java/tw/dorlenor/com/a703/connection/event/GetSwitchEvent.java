/*
 * Requests "get_module_content_switch" for a given type and reports the reply to the inherited
 * handler. A second constructor also stores a cart value, which comes back as arg1 of the success
 * message. post() sends the parameters built at construction. A reply exactly equal to "Error"
 * gives what 10004. Any other reply gives what 10001, with arg1 set to mCart, and then posts the
 * sub-event if one is set. The public string and int constants are declared here for callers; the
 * type parameter itself is sent unchanged.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSwitchEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content_switch";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    /**
     * Stays 0 unless the six-argument constructor receives a non-zero cart.
     */
    private int mCart = 0;

    public static final String FBLOGIN_SWITCH_TAG = "FBLogin_switch";
    public static final String GUEST_SWITCH_TAG = "guest_switch";
    public static final String HEADER_SWITCH_TAG = "header_switch";
    public static final String FBLOGIN_SWITCH = "3";
    public static final String GUEST_SWITCH = "1";
    public static final String HEADER_SWITCH = "2";

    public static final int FBLOGIN_SWITCH_CART = 1;
    public static final int FBLOGIN_SWITCH_CARD_CART = 2;
    public static final int FBLOGIN_SWITCH_PAYPAL = 3;

    public GetSwitchEvent(Context context, String aid, String str, String apid, String type) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // type is sent exactly as passed; this constructor leaves mCart at 0.
        nameValuePairs.add(new BasicNameValuePair("type", type));
    }

    /**
     * Same parameters as the five-argument constructor plus a cart value. For example, cart 2
     * gives arg1 2 on success, while cart 0 gives arg1 0, as if the other constructor were used.
     */
    public GetSwitchEvent(Context context, String aid, String str, String apid, String type, int cart) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", str));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        // Zero leaves mCart at its initial 0, so passing 0 and using the five-argument constructor
        // behave the same.
        if (cart != 0)
            mCart = cart;
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                // Only the success message sets arg1; the failure message below carries no cart
                // value.
                msg.arg1 = mCart;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetSwitchEvent.class.getName());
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
                mBundle.putString("class", GetSwitchEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
