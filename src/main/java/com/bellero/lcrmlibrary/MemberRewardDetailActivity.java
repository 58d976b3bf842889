/*
 * Shows one reward event, fetched by the "mid" intent extra together with the current account's
 * card number through ConnectionService.addExchangeAction. mHandler parses the JSON reply and,
 * when status is "0000" and a data object is present, fills mEventDetailObject, sets the text
 * views and loads two images with Picasso. The join button opens WebviewActivity with the event
 * name and active URL taken from mEventDetailObject. Before the reply arrives, those values are
 * whatever a new EventDetailObject holds.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetRewardDetailEvent;
import com.bellero.lcrm.object.EventDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRewardDetailActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnJoin;
    private TextView mEventName;
    private TextView mEventPoint;
    private TextView mEventCompany;
    private TextView mEventCondition;
    private TextView mEventInfo;
    private TextView mMemberInfo;
    private ImageView mEventPic;
    private ImageView mEventIcon;

    private Context mContext;
    private String mCid = "";
    private String mMid = "";
    /**
     * Created up front so the join button can read its fields even before the reply has filled
     * them.
     */
    private EventDetailObject mEventDetailObject = new EventDetailObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_reward_detail);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mBtnJoin = (RelativeLayout) findViewById(R.id.btn_join);
        mEventIcon = (ImageView) findViewById(R.id.reward_icon);
        mEventPic = (ImageView) findViewById(R.id.reward_info_img);
        mEventName = (TextView) findViewById(R.id.event_name);
        mEventPoint = (TextView) findViewById(R.id.event_point);
        mEventCompany = (TextView) findViewById(R.id.event_company_name);
        mEventCondition = (TextView) findViewById(R.id.event_condition);
        mEventInfo = (TextView) findViewById(R.id.reward_event_info);
        mMemberInfo = (TextView) findViewById(R.id.reward_member_info);

        // The card number of the stored user account is sent as the cid with the request.
        mCid = LCRMUtility.getUserAccount(mContext).card_num;
        mMid = getIntent().getStringExtra("mid");

        GetRewardDetailEvent evt = new GetRewardDetailEvent(this, mMid, mCid);
        evt.setHandler(mHandler);
        ConnectionService.getInstance().addExchangeAction(evt);


        mBtnBack.setOnClickListener(this);
        mBtnJoin.setOnClickListener(this);
        // LinkMovementMethod lets links in mMemberInfo's text respond to taps.
        mMemberInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(GetRewardDetailEvent.class.getName())) {
                switch (msg.what) {
                    case 10001:
                        try {
                            JSONObject data = new JSONObject((String) msg.obj);
                            // Compares the object returned by get with the String "0000", so a
                            // numeric status never matches and nothing is shown.
                            if(data.has("status"))
                                if(data.get("status").equals("0000")){
                                    if (data.has("data")) {
                                        mEventDetailObject.setDatas(data.getJSONObject("data"));
                                        // Picasso loads both images asynchronously into the icon
                                        // and the large picture.
                                        Picasso.with(mContext)
                                                .load(mEventDetailObject.eventImg)
                                                .into(mEventIcon);
                                        Picasso.with(mContext)
                                                .load(mEventDetailObject.eventImg220)
                                                .into(mEventPic);
                                        mEventName.setText(mEventDetailObject.eventName);
                                        mEventPoint.setText(mEventDetailObject.eventBonus);
                                        mEventCompany.setText(mEventDetailObject.eventName);
                                        mEventCondition.setText(mEventDetailObject.eventDescription);
                                        mEventInfo.setText(mEventDetailObject.eventTypeName);
                                    }
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.btn_join) {
            // Opens the event's active URL in WebviewActivity, titled with the event name.
            Intent intent = new Intent(mContext, WebviewActivity.class);
            intent.putExtra("title",mEventDetailObject.eventName);
            intent.putExtra("url",mEventDetailObject.eventActiveUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }
}
