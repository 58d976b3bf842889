/*
 * Loads a branch's goods list filtered by category, section, paging, product id or search text.
 * The constructor always sends the ids, cps_id, storelist and a fixed serach_type of "1", and adds
 * the other filters only when they carry a value. post() then relays the server reply to mHandler
 * and, on success, continues with mSubEvent.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchGoodsEvent extends ConnectionEvent {
    private String API_TYPE = "get_module_content";
    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    public GetBranchGoodsEvent(Context context, String aid, String moid,
                               String apid, String cid,
                               String cpsId, String storelist,
                               String cstId, String secId,
                               String start, String goId, String search) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
        nameValuePairs.add(new BasicNameValuePair("storelist", storelist));
        // This key and its value "1" are sent on every request regardless of the arguments.
        nameValuePairs.add(new BasicNameValuePair("serach_type", "1"));

        // Category and section ids of "0" are treated like null and left out, so "0" means no
        // filter. Example: cstId="0", secId="12" sends sec_id=12 only.
        if (cstId != null && !cstId.equals("0"))
            nameValuePairs.add(new BasicNameValuePair("cst_id", cstId));
        if (secId != null && !secId.equals("0"))
            nameValuePairs.add(new BasicNameValuePair("sec_id", secId));
        // start, go_id and search are skipped only when null, so here "0" or an empty string is
        // still sent.
        if (start != null)
            nameValuePairs.add(new BasicNameValuePair("start", start));
        if (goId != null)
            nameValuePairs.add(new BasicNameValuePair("go_id", goId));
        if (search != null)
            nameValuePairs.add(new BasicNameValuePair("search", search));
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        // Any reply other than the exact string "Error" is passed on as success, including an
        // empty body.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetBranchGoodsEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
            // The next chained request starts only after this reply has been queued to the
            // handler.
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
                bundle.putString("class", GetBranchGoodsEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
