/*
 * Looks up order-related user info through the get_shopcar_order_user_info order and forwards the
 * reply to the inherited handler. The constructor adds order, aid, wmid and cid, then fb_id when
 * it is non-empty. post() sends the pairs via httpPost and queues what 10001, or what 10004 for an
 * "Error" reply, each tagged with this class name. After success it runs the chained sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetOrderUserInfoEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_shopcar_order_user_info";

//			order	get_shopcar_order_user_info
//			aid	2
//			wmid	{FB的 user_id (註: id)}
//			fb_id	我的$wm_id ("" 代表沒登入)
//			cid		{last_activitye}

    public GetOrderUserInfoEvent(Context context, String aid, String CId, String wmId,
                               String fbId) {
        // fbId must not be null: the emptiness check calls equals on it, which throws
        // NullPointerException for null.
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // wmid goes before cid here, the reverse of the constructor's parameter order, and neither
        // value is null-checked.
        nameValuePairs.add(new BasicNameValuePair("wmid", wmId));
        nameValuePairs.add(new BasicNameValuePair("cid", CId));
        // fb_id is only sent when it is not empty
        if (!fbId.equals(""))
            nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
    }

    @Override
    public void post() {

        // A reply of exactly "Error" selects the failure branch; every other string is forwarded
        // as the message object.
        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {

                Message msg = Message.obtain(mHandler);

                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetOrderUserInfoEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                // No sub-event runs on this path, so a chain stops here.
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetOrderUserInfoEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
