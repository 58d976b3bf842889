/*
 * Builds the form fields of one set_fb_info request when constructed and sends them when post is
 * called, reporting the outcome to the inherited handler. post hands the fields to httpPost of
 * ConnectionEvent. Any reply other than the text "Error" counts as success: it is forwarded as
 * message 10001, and then the chained sub-event, if any, is posted, so a chain of events runs one
 * after another on the same thread. An "Error" reply becomes message 10004 and the chain stops
 * there.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stores the logged-in member (card number as fb_id, name, optional sex, e-mail and photo) for this app and WMID (set_fb_info).
 */
public class UpdateFBInfoEvent extends ConnectionEvent {
    private String API_TYPE = "set_fb_info";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    public UpdateFBInfoEvent(Context context, String aid, String wmid, String fbId, String fbName, String fbSex,
            String fbEmail, String profileImageUrl) {
        mContext = context;
        // The pairs are sent in the order they are added, and the three optional ones always come
        // last.
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
        nameValuePairs.add(new BasicNameValuePair("fb_name", fbName));
        nameValuePairs.add(new BasicNameValuePair("login_type", "2"));
        // Optional profile fields are left out when null rather than sent as "null".
        if (fbSex != null)
            nameValuePairs.add(new BasicNameValuePair("fb_sex", fbSex));
        if (fbEmail != null)
            nameValuePairs.add(new BasicNameValuePair("fb_email", fbEmail));
        if (profileImageUrl != null)
            nameValuePairs.add(new BasicNameValuePair("profile_imageurl", profileImageUrl));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // Only the exact text "Error" counts as a failure, so an empty reply still takes the
        // success branch.
        if (result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                // The "class" entry lets one handler shared by several events tell which request a
                // 10001 or 10004 message belongs to.
                bundle.putString("class", UpdateFBInfoEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", UpdateFBInfoEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
