/*
 * Requests a message through the get_paypal_message order for a given aid, cid, moid and apid, and
 * relays the server's reply to the inherited handler. The constructor wraps all four values plus
 * the order name. post() sends them with httpPost and queues what 10001 with the reply, or what
 * 10004 when the reply is exactly "Error". It tags the message with this class name and, after
 * success, posts any chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPaypalMsgEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_paypal_message";

//			order	get_paypal_message
//			aid		1
//			cid		{Paypal付款完的 $cid}
//			moid	4
//			apid	6
//			資格:（付款完的 Paypal 付款 cid) の apid, moid

    public GetPaypalMsgEvent(Context context, String aid, String moid, String cid, String apid) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // cid is added before moid and apid, not in the constructor's argument order (aid, moid,
        // cid, apid).
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));

    }

    @Override
    public void post() {

        // The returned text is both the status and the payload: exactly "Error" means failure, and
        // anything else becomes the message object.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            // With no handler the reply is dropped, but a sub-event still runs on success.
            if (mHandler != null) {

                Message msg = Message.obtain(mHandler);

                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPaypalMsgEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // A failure never reaches here, so chained events stop at the first error.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetPaypalMsgEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
