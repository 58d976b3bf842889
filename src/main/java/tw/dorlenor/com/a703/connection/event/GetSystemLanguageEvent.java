/*
 * Requests "get_sys_lang" with only an aid, taken from Utility.getAID() rather than from the
 * caller. The reply goes to the inherited handler. A reply exactly equal to "Error" gives what
 * 10004. Anything else gives what 10001 and then posts the sub-event, if set. The class name goes
 * under "class" so a shared handler can tell this reply from the others.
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

public class GetSystemLanguageEvent extends ConnectionEvent {
    private String API_TYPE = "get_sys_lang";
    private Context mContext;
    private List<NameValuePair> nameValuePairs;

    /**
     * Only a Context is needed; the aid comes from Utility.
     */
    public GetSystemLanguageEvent(Context context) {
        mContext = context;
        mContext = context;
        // Create connection request parameters
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order",
                API_TYPE));
        // getAID() is read once, here; a later change to its value does not reach an event that
        // has already been built.
        nameValuePairs.add(new BasicNameValuePair("aid",
                Utility.getAID()));
    }

    @Override
    public void post() {
        String response = super.httpPost(nameValuePairs, mContext);
        if (response.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetSystemLanguageEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }

            // Runs only after a non-"Error" reply, so anything chained after the language request
            // waits on its success.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = response;
                Bundle mBundle = new Bundle();
                mBundle.putString("class", GetSystemLanguageEvent.class.getName());
                msg.setData(mBundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
