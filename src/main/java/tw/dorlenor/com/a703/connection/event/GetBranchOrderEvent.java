/*
 * Requests a branch cart order for aid and cid, optionally tied to an fb_id, and relays the server
 * reply to mHandler. The request pairs are fixed at construction. post() sends them and reports a
 * 10001 or 10004 message, depending on whether the reply is "Error"; only on success does it post
 * any chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchOrderEvent extends ConnectionEvent {

    private String API_TYPE = "get_content_shopcar3_order";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    // the third string argument is accepted but not sent
    public GetBranchOrderEvent(Context context, String aid, String cid,
                               String extraCartDatas, String fbId) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // fb_id is added only when non-null, so callers without that id send just order, aid and
        // cid.
        if (fbId != null)
            nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        // On the error path msg.obj still holds the reply string, which is "Error" there, so the
        // handler can read obj on both paths.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                // The bundle carries this class's fully qualified name, which lets a handler
                // shared by several events tell them apart.
                bundle.putString("class", GetBranchOrderEvent.class.getName());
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
                bundle.putString("class", GetBranchOrderEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
