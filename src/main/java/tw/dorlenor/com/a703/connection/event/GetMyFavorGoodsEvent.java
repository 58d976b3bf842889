/*
 * Requests the bookmarked goods list through the get_content_shopcar3_goods_bookmarks order and
 * passes the server's reply to the inherited handler. The constructor always adds order, aid and
 * cid, and adds fb_id, sg_id and start only when they are non-null. post() sends the pairs with
 * httpPost and queues a success or failure message tagged with this class name. After success it
 * chains to the sub-event.
 */
package tw.dorlenor.com.a703.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMyFavorGoodsEvent extends ConnectionEvent {
    private Context mContext;
    private List<NameValuePair> nameValuePairs;
    private String API_TYPE = "get_content_shopcar3_goods_bookmarks";

//			order	get_content_shopcar3_goods_bookmarks
//			aid		4
//			fb_id	{facebook_user_id}
//			cid		{last_activity}

    // the fourth argument is not sent
    public GetMyFavorGoodsEvent(Context context, String aid, String cid, String unused, String sg_id, String start,
                                String fb_id) {
        mContext = context;
        nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("aid", aid));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        // Null optional values are left out of the request, so the key is absent rather than
        // present with an empty value.
        if (fb_id != null) {
            nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));
        }
        if (sg_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
        }
        if (start != null) {
            nameValuePairs.add(new BasicNameValuePair("start", start));
        }
    }

    @Override
    public void post() {

        String count = httpPost(nameValuePairs, mContext);
        // if the result is not error, call back post message
        if (count.compareTo("Error") != 0) {
            if (mHandler != null) {

                // Message.obtain(mHandler) reuses a pooled Message and sets its target, so
                // sendMessage delivers it on that handler's thread.
                Message msg = Message.obtain(mHandler);

                msg.what = 10001;
                // The raw reply text is passed unparsed; decoding it is left to the receiver.
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMyFavorGoodsEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
            if (mSubEvent != null) {
                mSubEvent.post();
            }
        } else {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                // The failure message sets no arg1; it differs from success by its what value and
                // by carrying "Error" as its object.
                msg.what = 10004;
                msg.obj = count;
                Bundle data = new Bundle();
                data.putString("class", GetMyFavorGoodsEvent.class.getName());
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }
    }

}
