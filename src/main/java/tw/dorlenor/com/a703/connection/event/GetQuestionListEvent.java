/*
 * Builds a question-list request in which only aid and cid are mandatory, and the other
 * identifiers are sent only when supplied. It then posts the request and relays the reply. A reply
 * other than "Error" is sent to the handler as what 10001, and the sub event, if any, is posted
 * next. An "Error" reply is sent as what 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetQuestionListEvent extends ConnectionEvent {

    private String              API_TYPE        = "get_content_shopcar3_qa";
    private Context             mContext        = null;
    private List<NameValuePair> nameValuePairs  = null;

    public GetQuestionListEvent(Context aContext, String aAid, String aCid, String aCpsId, String aApId, String aSgId, String aStart, String aCpqId,
                                String aFbId) {
        mContext = aContext;

        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aAid));
        nameValuePairs.add(new BasicNameValuePair("cid", aCid));
        // Each optional field is left out entirely when its argument is null. For example, passing
        // only aAid, aCid and aStart produces the pairs order, aid, cid and start.
        if (aFbId != null) nameValuePairs.add(new BasicNameValuePair("fb_id", aFbId));
        if (aCpsId != null) nameValuePairs.add(new BasicNameValuePair("cps_id", aCpsId));
        if (aSgId != null) nameValuePairs.add(new BasicNameValuePair("sg_id", aSgId));
        if (aStart != null) nameValuePairs.add(new BasicNameValuePair("start", aStart));
        // The key is spelled cpq_Id, with an upper-case I, unlike the lower-case keys above.
        if (aCpqId != null) nameValuePairs.add(new BasicNameValuePair("cpq_Id", aCpqId));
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
                // Every event in this package uses the same what codes, so this class name is how
                // a shared handler tells which request the reply belongs to.
                data.putString("class", GetQuestionListEvent.class.getName());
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
                data.putString("class", GetQuestionListEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
    }
}
