/*
 * Fetches the user info for a cash cart order using aid, wmid, cid and fb_id. It posts the server
 * reply to mHandler and chains mSubEvent after any reply other than "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCardOrderUserInfoEvent extends ConnectionEvent {

    private String API_TYPE = "get_shopcar2_order_user_info";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    /**
     * The arguments arrive as aid, cid, wmid, fbId but are added as aid, wmid, cid, fb_id. Callers
     * must therefore match parameter positions, not the order of the form fields.
     */
    public GetCardOrderUserInfoEvent(Context context, String aid, String cid,
                                     String wmid, String fbId) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // Unlike GetCardOderEvent, this class adds fb_id with no null check, so the pair is always
        // in the list, even when fbId is null.
        nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        // Both outcomes carry the reply in msg.obj and differ only in what: 10001 here, 10004
        // below.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetCardOrderUserInfoEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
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
                bundle.putString("class", GetCardOrderUserInfoEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
