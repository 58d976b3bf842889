/*
 * Requests point-discount data with a single order pair and forwards the reply to the inherited
 * handler. It sends through carHttpPost rather than httpPost. The result handling is the same as
 * in the other events: any reply other than "Error" gives what 10001 and then a sub-event post,
 * and "Error" gives what 10004.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPointDiscountEvent extends ConnectionEvent {

    private String              API_TYPE        = "10";
    private Context             mContext        = null;
    private List<NameValuePair> nameValuePairs  = null;

    public GetPointDiscountEvent(Context aContext) {
        mContext = aContext;

        // The constructor records only the context and the order value, so every instance sends
        // the same request.
        nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
    }

    @Override
    public void post() {
        String tmpResult = carHttpPost(nameValuePairs, mContext);

        if (tmpResult.compareTo("Error") != 0) {

            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = tmpResult;

                Bundle data = new Bundle();
                data.putString("class", GetPointDiscountEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }

            // The sub event is posted synchronously on the thread that called post(), after the
            // success message has been queued.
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
                data.putString("class", GetPointDiscountEvent.class.getName());
                msg.setData(data);

                mHandler.sendMessage(msg);
            }
        }
    }
}
