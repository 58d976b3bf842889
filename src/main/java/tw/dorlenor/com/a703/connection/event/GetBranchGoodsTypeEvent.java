/*
 * Requests the goods categories of a branch, given aid, cps_id and cid, using the
 * "get_content_shopcar3_goods_type" action. post() waits for the string httpPost returns, then
 * hands it to mHandler with what 10001 on success, or 10004 when the reply is "Error".
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetBranchGoodsTypeEvent extends ConnectionEvent {

    private String API_TYPE = "get_content_shopcar3_goods_type";

    private Context mContext = null;
    private List<NameValuePair> nameValuePairs = null;

    /**
     * Parameters arrive as aid, cpsId, cid and are added in that same order under the keys aid,
     * cps_id and cid.
     */
    public GetBranchGoodsTypeEvent(Context context, String aid, String cpsId, String cid) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cps_id", cpsId));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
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

                Bundle bundle = new Bundle();
                bundle.putString("class", GetBranchGoodsTypeEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
            // mSubEvent is posted on the thread that called post(), after the handler message is
            // queued, so chained requests run one after another.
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
                bundle.putString("class", GetBranchGoodsTypeEvent.class.getName());
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }
}
