/*
 * Builds a fixed set of form fields for a get_module_content store-list request, sends them
 * through the inherited httpPost when post() runs, and reports the outcome to the inherited
 * handler. A reply other than the exact string "Error" becomes a message with what 10001 carrying
 * the reply text, and any chained sub event is posted after it. An "Error" reply becomes a message
 * with what 10004, and the chain stops there. The constructor fills the pair list that post()
 * reads.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalStoreListEvent extends ConnectionEvent {

    private String              API_TYPE        = "get_module_content";
    private Context             mContext        = null;
    private List<NameValuePair> nameValuePairs  = null;

    public GetPaypalStoreListEvent(Context aContext, String aAid, String aMoId, String aApId, String aWmId, String aCstId, String aStart) {
        mContext = aContext;

        nameValuePairs = new ArrayList<NameValuePair>();

        // Pairs are added in a fixed order, and every argument is added even when it is null, with
        // no null checks.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aAid));
        nameValuePairs.add(new BasicNameValuePair("moid", aMoId));
        nameValuePairs.add(new BasicNameValuePair("apid", aApId));
        // The aWmId argument is sent under the key cid.
        nameValuePairs.add(new BasicNameValuePair("cid", aWmId));
        nameValuePairs.add(new BasicNameValuePair("cst_id", aCstId));
        // storelist is always sent as the literal 1, and start is passed through as given.
        nameValuePairs.add(new BasicNameValuePair("storelist", "1"));
        nameValuePairs.add(new BasicNameValuePair("start", aStart));
    }

    @Override
    public void post() {
        String tmpResult = httpPost(nameValuePairs, mContext);

        if (tmpResult.compareTo("Error") != 0) {

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = tmpResult;

                Bundle data = new Bundle();
                data.putString("class", GetPaypalStoreListEvent.class.getName());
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
                data.putString("class", GetPaypalStoreListEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
    }
}
