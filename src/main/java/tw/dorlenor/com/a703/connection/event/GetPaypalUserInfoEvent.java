/*
 * Posts a user-info request built from four caller values and relays the reply to the inherited
 * handler. post() sends the pairs via httpPost. Any reply that is not exactly "Error" goes out as
 * what 10001 with the reply text as obj, and the chained sub event is then posted if one is set.
 * An "Error" reply goes out as what 10004, and the chain does not continue.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalUserInfoEvent extends ConnectionEvent {

    private String              API_TYPE        = "get_paypal_order_user_info";
    private Context        mContext        = null;
    private List<NameValuePair> nameValuePairs  = null;

    public GetPaypalUserInfoEvent(Context aContext, String aAid, String aCid, String aWmId, String aFbId) {
        mContext = aContext;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aAid));
        // The pairs are not added in parameter order: aWmId goes out as wmid before aCid goes out
        // as cid.
        nameValuePairs.add(new BasicNameValuePair("wmid", aWmId));
        nameValuePairs.add(new BasicNameValuePair("cid", aCid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", aFbId));
    }

    @Override
    public void post() {
        String tmpResult = httpPost(nameValuePairs, mContext);

        // compareTo is exact and case sensitive, so a reply such as "error" or "Error: timeout"
        // takes the success branch.
        if (tmpResult.compareTo("Error") != 0) {

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = tmpResult;

                Bundle data = new Bundle();
                data.putString("class", GetPaypalUserInfoEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                mSubEvent.post();
            }

        } else {
            if (mHandler != null) {
                // 送出更新失敗
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = tmpResult;

                Bundle data = new Bundle();
                data.putString("class", GetPaypalUserInfoEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
    }
}
