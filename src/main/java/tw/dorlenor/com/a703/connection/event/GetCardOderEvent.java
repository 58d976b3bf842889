/*
 * Requests the cash cart order list ("get_content_shopcar2_order") for an aid, wmid and cid,
 * adding fb_id only when given. post() sends the pairs through the inherited httpPost and reports
 * the reply to mHandler, tagged with this class name. It posts mSubEvent only when the reply is
 * not "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCardOderEvent extends ConnectionEvent {
    private String API_TYPE = "get_content_shopcar2_order";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    /**
     * The argument order (aid, wmid, fbId, cid) matches the order in which the pairs are added. A
     * null fbId drops that pair, so the request holds order, aid, wmid, cid.
     */
    public GetCardOderEvent(Context context, String aid, String wmid,
                            String fbId, String cid) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        if (fbId != null)
            nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        // compareTo returns 0 only for an exact, case-sensitive match, so "error" or " Error"
        // would take the success path.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetCardOderEvent.class.getName());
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
                bundle.putString("class", GetCardOderEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
