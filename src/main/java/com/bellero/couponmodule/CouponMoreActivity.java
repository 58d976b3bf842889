/*
 * Menu screen that passes on the cid, apid and moid extras it was started with to one of three
 * other screens. onCreate stores the extras and registers this activity as the click listener for
 * all four buttons. onClick chooses the target screen by the clicked view's id.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class CouponMoreActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext = null;
    private RelativeLayout mBtnBack = null;
    private RelativeLayout mBtnCoupon = null;
    private RelativeLayout mBtnInfo = null;
    private RelativeLayout mBtnMyFavor = null;
    private String mCid = "";
    private String mApid = "";
    private String mMoid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_coupon_more);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mBtnCoupon = (RelativeLayout) findViewById(R.id.btn_coupon);
        mBtnInfo = (RelativeLayout) findViewById(R.id.btn_coupon_info);
        mBtnMyFavor = (RelativeLayout) findViewById(R.id.btn_coupon_favor);
        // One listener serves all four buttons, and onClick tells them apart by view id.
        mBtnBack.setOnClickListener(this);
        mBtnCoupon.setOnClickListener(this);
        mBtnInfo.setOnClickListener(this);
        mBtnMyFavor.setOnClickListener(this);
        // The extras are read after the listeners are set. This is fine because clicks are only
        // delivered after onCreate returns.
        mCid = getIntent().getStringExtra("cid");
        mApid = getIntent().getStringExtra("apid");
        mMoid = getIntent().getStringExtra("moid");
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view has one id, so at most one branch runs per
        // click.
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        if (v.getId() == R.id.btn_coupon) {
            // The order screen gets only cid and apid, while the info and favourites screens also
            // get moid.
            Intent intent = new Intent(mContext, CouponMyOrderActivity.class);
            intent.putExtra("cid", mCid);
            intent.putExtra("apid", mApid);
            startActivity(intent);
            // Forward navigation slides left; back navigation slides right.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        
        if (v.getId() == R.id.btn_coupon_info) {
            Intent intent = new Intent(mContext, CouponInfoActivity.class);
            intent.putExtra("cid", mCid);
            intent.putExtra("moid", mMoid);
            intent.putExtra("apid", mApid);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        
        if (v.getId() == R.id.btn_coupon_favor) {
            Intent intent = new Intent(mContext, CouponMyFavorActivity.class);
            intent.putExtra("cid", mCid);
            intent.putExtra("moid", mMoid);
            intent.putExtra("apid", mApid);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
