/*
 * Requests the available payment methods through the get_content_cash_pay_method order, using just
 * aid and cid, and relays the reply to the inherited handler. post() sends the three form pairs
 * through httpPost. It then queues a message with what 10001 or, when the reply is exactly
 * "Error", what 10004, both tagged with this class name. It chains to the sub-event only after
 * success.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPayMethorEvent extends ConnectionEvent {

    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_content_cash_pay_method";

//			order	get_content_cash_pay_method
//			aid		3
//			cid		{last_activity}

    public GetPayMethorEvent(Context context, String aid, String cid) {
        // Both arguments are added unchecked; a null one becomes a pair with a null value.
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
    }

    @Override
    public void post() {

        // compareTo yields 0 only for an identical string, so only the exact text "Error" is a
        // failure.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPayMethorEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // Runs after this reply is queued, on the same thread, so it never starts before
                // the success message is sent.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPayMethorEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }
}
