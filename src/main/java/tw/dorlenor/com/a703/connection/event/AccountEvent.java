/*
 * Requests account data for one aid and reports the reply through the event's handler. The
 * constructor fixes the form fields. post() sends them with the inherited httpPost and tags the
 * handler message with this class's name, so a shared handler can tell replies apart. On success
 * it then runs any chained sub-event on the same thread.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountEvent extends ConnectionEvent{
    private String API_TYPE = "get_account";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public AccountEvent(Context context, String aid) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        // "order" selects the server action, and every request from this class carries it first.
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // Only the exact text "Error" counts as failure; any other reply, including an empty one,
        // takes the success path.
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AccountEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // Runs after the handler message is queued, and only on success.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        }
        else{
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AccountEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
