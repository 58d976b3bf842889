/*
 * Sends a booking request and reports the reply to the event's handler. The constructor always
 * sends the action name and four ids. It adds each contact or booking detail only when that detail
 * is non-empty, so for an empty detail the server sees no key rather than an empty value. post()
 * sends the list through the inherited httpPost on the calling thread. It posts message 10001 with
 * the reply unless the reply is exactly "Error", which posts 10004, and it runs a chained
 * sub-event only on the first path.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddBookingEvent extends ConnectionEvent{
    private String API_TYPE = "add_content_booking_order";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    /**
     * The optional arguments must be non-null, because each is tested with equals(""). Example:
     * with only people = "2" non-empty among them, the list holds order, aid, cid, wmid, bsid and
     * people.
     */
    public AddBookingEvent (Context context, String aid, String cid, String wmid, String bsid,
                            String name, String tel, String email, String booktime, String people, String memo) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("bsid", bsid));
        if(!name.equals("")) nameValuePairs.add(new BasicNameValuePair("name", name));
        if(!tel.equals("")) nameValuePairs.add(new BasicNameValuePair("tel", tel));
        if(!email.equals("")) nameValuePairs.add(new BasicNameValuePair("email", email));
        if(!booktime.equals("")) nameValuePairs.add(new BasicNameValuePair("booktime", booktime));
        if(!people.equals("")) nameValuePairs.add(new BasicNameValuePair("people", people));
        if(!memo.equals("")) nameValuePairs.add(new BasicNameValuePair("memo", memo));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                // The class name lets a handler shared by several events tell which request
                // answered.
                Bundle bundle = new Bundle();
                bundle.putString("class", AddBookingEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // Runs after the success message is queued.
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
                bundle.putString("class", AddBookingEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
