/*
 * Sends a booking request with contact details and reports the server's reply to the event's
 * handler. The constructor always includes the action name and four ids. It adds each of the six
 * detail fields only when that field is non-empty. post() sends the list through the inherited
 * httpPost on the calling thread. The reply goes to the handler as 10001 unless it equals "Error",
 * which gives 10004, and a chained sub-event runs only after a 10001.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddHospitalBookingEvent extends ConnectionEvent{
    private String API_TYPE = "add_content_hospital_order";

    private List<NameValuePair> nameValuePairs;
    private Context mContext;

    /**
     * The six detail arguments must not be null, since each is compared with equals(""). Example:
     * sex "" and memo "" leave out both keys, so the list holds order, aid, cid, wmid, hcid and
     * the four other details.
     */
    public AddHospitalBookingEvent (Context context, String aid, String cid, String wmid, String hcid,
                                    String name, String tel, String email, String booktime, String sex, String memo) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        nameValuePairs.add(new BasicNameValuePair("hcid", hcid));
        if(!name.equals("")) nameValuePairs.add(new BasicNameValuePair("name", name));
        if(!tel.equals("")) nameValuePairs.add(new BasicNameValuePair("tel", tel));
        if(!email.equals("")) nameValuePairs.add(new BasicNameValuePair("email", email));
        if(!booktime.equals("")) nameValuePairs.add(new BasicNameValuePair("booktime", booktime));
        if(!sex.equals("")) nameValuePairs.add(new BasicNameValuePair("sex", sex));
        if(!memo.equals("")) nameValuePairs.add(new BasicNameValuePair("memo", memo));
    }

    @Override
    public void post() {
        String result = httpPost(nameValuePairs, mContext);
        // Any reply other than the exact text "Error", an empty one included, counts as success.
        if(result.compareTo("Error") != 0) {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10001;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("class", AddHospitalBookingEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
            // The sub-event's post() runs synchronously, so its request follows this one on the
            // same thread.
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        }
        else{
            // Without a handler, a failure reaches no one.
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = result;
                Bundle bundle = new Bundle();
                // The failure message names this class, as the success message does.
                bundle.putString("class", AddHospitalBookingEvent.class.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }
    }
}
