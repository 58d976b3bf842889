/*
 * Fetches order data through the get_content_shopcar_order order for a given aid, wmid, optional
 * fb_id and cid, and relays the raw reply to the inherited handler. The constructor fixes the
 * request, and post() performs it with httpPost. It then queues a success or failure message
 * carrying the reply and this class name. On success, a chained sub-event runs next.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOrderEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_content_shopcar_order";

//			order	get_content_shopcar_order
//			aid		2
//			wmid	4
//			fb_id	{FB的 user_id (註: id)}
//			cid		{last_activitye}

    public GetOrderEvent(Context context, String aid, String wmid, String fbId, String CId) {
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
        // A null fbId omits fb_id, while an empty string is still sent as an empty value.
        if (fbId != null)
            nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
        // cid stays last in the list whether or not fb_id was added.
        nameValuePairs.add(new BasicNameValuePair("cid", CId));
    }

    @Override
    public void post() {

        // Exactly "Error" is the failure marker; any other reply, including an empty string,
        // counts as success.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {

                Message msg = Message.obtain(mHandler);

                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetOrderEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                // Sub-events run synchronously on this thread after the success message is queued,
                // so a chain of events posts one request after another.
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetOrderEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
