/*
 * Queries branch listings with optional paging, search, location and several sm* filters, then
 * passes the reply to the inherited handler. Unlike the other events here, it also carries a
 * caller-chosen branch type in msg.arg1 on both outcomes, so one handler can route area and locale
 * replies differently. Call setGetBranchType before post(), because post() reads mBranchType at
 * send time.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchEvent extends ConnectionEvent {
    /**
     * BRANCH_AREA is also the value used if setGetBranchType is never called.
     */
    public static final int BRANCH_AREA = 0;
    public static final int BRANCH_LOCALE = 1;

    private String API_TYPE = "get_module_content";
    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;
    private int mBranchType = BRANCH_AREA;

    public GetBranchEvent(Context context, String aid, String moid,
                          String apid, String start,
                          String page, String search, String cpsId,
                          String lat, String lng,
                          String smcoid, String smsid,
                          String smcid, String smaid) {
        mContext = context;

        nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        // Optional fields are sent only when non-null, so they are absent rather than empty; an
        // empty string is still sent. Example: start="0", page=null, search="tea" and the rest
        // null yields order, aid, moid, apid, start, search.
        if (start != null)
            nameValuePairs.add(new BasicNameValuePair("start", start));
        if (page != null)
            nameValuePairs.add(new BasicNameValuePair("page", page));
        if (search != null)
            nameValuePairs.add(new BasicNameValuePair("search", search));
        if (cpsId != null)
            nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
        if (lat != null)
            nameValuePairs.add(new BasicNameValuePair("lat", lat));
        if (lng != null)
            nameValuePairs.add(new BasicNameValuePair("lng", lng));
        if (smcoid != null)
            nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
        if (smsid != null)
            nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
        if (smcid != null)
            nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
        if (smaid != null)
            nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
    }

    /**
     * Any int is accepted; no check is made against the two constants.
     */
    public void setGetBranchType(int type) {
        mBranchType = type;
    }

    @Override
    public void post() {
        Message msg;
        String result = httpPost(nameValuePairs, mContext);

        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                // arg1 is set on the error path too, so the handler knows which list failed.
                msg.arg1 = mBranchType;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetBranchEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
            // The sub-event runs right after sendMessage queues the reply, without waiting for the
            // handler to process it.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            // error
            if (mHandler != null) {
                msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                msg.arg1 = mBranchType;

                Bundle bundle = new Bundle();
                bundle.putString("class", GetBranchEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
