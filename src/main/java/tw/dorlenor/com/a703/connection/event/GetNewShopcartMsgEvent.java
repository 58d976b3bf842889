/*
 * Asks the server for shopping-cart messages through the get_content_shopcar3_message order and
 * reports the reply to the inherited handler. The five constructor values are wrapped as form
 * pairs once. post() sends them with httpPost, then queues what 10001 with the reply on success,
 * or what 10004 with "Error" otherwise. After success it posts the chained sub-event, if any.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNewShopcartMsgEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_content_shopcar3_message";

//			order	get_content_shopcar3_message
//			aid		1
//			apid	6
//      	moid	4
//			cid		{cached cid}

    public GetNewShopcartMsgEvent(Context context, String aid, String apid, String moid, String cid) {
        // Held for httpPost; the event keeps this reference for its whole life.
        mContext = context;

        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        // moid is added before apid, opposite to the constructor's parameter order.
        nameValuePairs.add(new BasicNameValuePair("moid", moid));
        nameValuePairs.add(new BasicNameValuePair("apid", apid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));

    }

    @Override
    public void post() {

        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            // With no handler set the reply is dropped, but a sub-event still runs on success.
            if (mHandler != null) {

                Message msg = Message.obtain(mHandler);

                msg.what = 10001;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetNewShopcartMsgEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetNewShopcartMsgEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
