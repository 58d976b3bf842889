/*
 * On create it sends a GetExchangeItemContentEvent for the "product" extra through
 * ConnectionService.addExchangeAction. The handler parses the JSON reply and, for status "0000"
 * with a data object, fills a RewardDetailObject and the image, name, points, description and
 * remark views. mRewardDetailObject stays null until that succeeds, and onClick uses it as a gate,
 * so the exchange button does nothing before then. Back closes with a slide-right animation.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetExchangeItemContentEvent;
import com.bellero.lcrm.object.RewardDetailObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one exchange product, looked up by the "product" intent extra (productNum). The exchange
 * button opens the delivery data form with the product and its category.
 */
public class MemberExchangeActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnExchange;
    private ImageView mProductImg;
    private TextView mProductName;
    private TextView mProductPoint;
    private TextView mProductDescription;
    private TextView mProductRemark;

    private Context mContext;
    /**
     * Null until a reply with status "0000" has been parsed; the exchange button ignores taps
     * while it is null.
     */
    private RewardDetailObject mRewardDetailObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_member_exchange);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mBtnExchange = (RelativeLayout) findViewById(R.id.btn_exchange);
        mProductImg = (ImageView) findViewById(R.id.product_img);
        mProductName = (TextView) findViewById(R.id.product_name);
        mProductPoint = (TextView) findViewById(R.id.product_point);
        mProductDescription = (TextView) findViewById(R.id.product_description);
        mProductRemark = (TextView) findViewById(R.id.product_remark);

        // If the "product" extra is missing, getStringExtra gives null and that null is passed to
        // the event.
        GetExchangeItemContentEvent evt = new GetExchangeItemContentEvent(this, getIntent().getStringExtra("product"));
        evt.setHandler(mHandler);
        ConnectionService.getInstance().addExchangeAction(evt);

        mBtnBack.setOnClickListener(this);
        mBtnExchange.setOnClickListener(this);
    }

    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only messages from GetExchangeItemContentEvent with what 10001 are read; msg.obj is
            // cast to the reply text and parsed as JSON.
            if (getClassName(msg).equals(GetExchangeItemContentEvent.class.getName())) {
                if (msg.what == 10001) {
                    try {
                        JSONObject data = new JSONObject((String) msg.obj);
                        // The status must be the JSON string "0000", because the value from get is
                        // compared with equals against a String. A reply without "data" is ignored
                        // like a failed one.
                        if (data.has("status") && data.get("status").equals("0000") && data.has("data")) {
                            RewardDetailObject obj = new RewardDetailObject();
                            obj.setDatas(data.getJSONObject("data"));
                            // The object is stored only after setDatas returns, so a JSONException
                            // thrown inside setDatas leaves the previous value in place.
                            mRewardDetailObject = obj;
                            // Picasso loads the picture from productImg in the background and puts
                            // it into the view once it arrives.
                            Picasso.with(mContext).load(obj.productImg).into(mProductImg);
                            mProductName.setText(obj.productName);
                            mProductPoint.setText(obj.productBonus);
                            mProductDescription.setText(obj.productDescription);
                            mProductRemark.setText(obj.productRemark);
                        }
                    } catch (JSONException e) {
                        // A malformed reply only prints the stack trace; the views keep what they
                        // showed, and the button stays inactive if nothing was loaded before.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // finish comes first, then the slide-right transition, so the animation applies to this
        // screen's closing.
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.btn_exchange && mRewardDetailObject != null) {
            Intent intent = new Intent(mContext, MemberExchangeDataActivity.class);
            // The delivery form gets the whole reward object, and also its productTypeId as a
            // separate "category" extra.
            intent.putExtra("reward", mRewardDetailObject);
            intent.putExtra("category", mRewardDetailObject.productTypeId);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
