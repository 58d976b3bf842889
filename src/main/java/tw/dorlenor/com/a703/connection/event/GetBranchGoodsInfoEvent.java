/*
 * Fetches the details of one branch goods item, identified by sg_id within a cps_id, and reports
 * the reply through the inherited handler, chaining mSubEvent after success. It is the only event
 * here whose form includes a value read from Utility rather than passed in by the caller.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a703.tool.Utility;

public class GetBranchGoodsInfoEvent extends ConnectionEvent {

    private String API_TYPE = "get_module_content";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    public GetBranchGoodsInfoEvent(Context context, String aid, String moid,
                                   String apid, String cid, String cpsId, String sgId) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
        nameValuePairs.add(new BasicNameValuePair("sg_id", sgId));
        // Utility.getWMID() is read once, when the event is built. If that value changes before
        // post() runs, the older value is still sent, so callers needing a fresh value must
        // construct a new event.
        nameValuePairs.add(new BasicNameValuePair("wmid", Utility.getWMID()));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        // Success sends what 10001 with the raw reply in msg.obj. The handler identifies this
        // event by the bundle's "class" entry, so renaming the class changes what the handler
        // sees.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetBranchGoodsInfoEvent.class.getName());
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
                bundle.putString("class", GetBranchGoodsInfoEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
