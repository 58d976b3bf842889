/*
 * Requests "get_account" for one aid. Before sending, it turns on the inherited verify setting.
 * post() sets that flag, sends the two parameters through httpPost, and checks the reply. An exact
 * "Error" reply becomes handler message 10004. Any other reply becomes 10001 and then posts the
 * sub-event, if set.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVerifyDataEvent extends ConnectionEvent {
    private String API_TYPE = "get_account";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    /**
     * Only order and aid are sent; no other ids are needed for this request.
     */
    public GetVerifyDataEvent(Context context, String aid) {
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
    }

    @Override
    public void post() {
        // Set before httpPost so the flag is already on for this request; it is not turned off
        // again here.
        setVerify(true);
        String response = super.httpPost(nameValuePairs, mContext);
        // A reply exactly equal to "Error" takes the failure branch; any other string counts as
        // success.
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetVerifyDataEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetVerifyDataEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }

}
