/*
 * Sends an answer together with six ids and a list id to the server and reports the outcome to the
 * event's handler. The constructor puts every argument into the form list in a fixed order, with
 * the action name under "order". post() sends the list via the inherited httpPost on the calling
 * thread. A reply other than "Error" becomes message 10001 carrying the reply text and then
 * triggers the chained sub-event; "Error" becomes message 10004 and stops the chain.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddArticle3TopicCommentEvent extends ConnectionEvent{
    private String API_TYPE = "add_topic_list3_content";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    /**
     * Every argument is added unconditionally, so values are passed to the form list exactly as
     * given.
     */
    public AddArticle3TopicCommentEvent(Context context, String aid, String wmid, String apid, String moid, String cid, String cl_id, String answer) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("cl_id", cl_id));
        nameValuePairs.add(new BasicNameValuePair("answer", answer));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // Equality with "Error" is the only failure test.
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                // obtain ties the message to mHandler, so sendMessage delivers it on the handler's
                // own thread, not this one.
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AddArticle3TopicCommentEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // The sub-event posts synchronously here, so chained requests run one after another on
            // this thread.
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
                // The failure message names this class, as the success message does.
                bundle.putString("class", AddArticle3TopicCommentEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
