/*
 * Shows the logged-in user's favourite coupons page by page and lets the user log in or out.
 * onResume resets paging to "0" and requests the first page when an account is stored.
 * Pull-to-refresh requests the page that starts at mStartCount. Both requests go through
 * ConnectionService and return to mHandler, which parses the XML <list> entries into mFavorList
 * for MyFavorAdapter. Tapping a row opens CouponDetailActivity for that entry's sg_id. A receiver
 * is registered in onCreate and unregistered in onDestroy; it uploads the account when a
 * login-completed broadcast arrives.
 */
package com.bellero.couponmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetMyFavorListEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.MyFavorObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponMyFavorActivity extends BaseActivity implements
        View.OnClickListener {
    private Context mContext = null;
    private RelativeLayout mBtnBack = null;
    private LinearLayout mNoDataLayout = null;
    private RelativeLayout mNoLoginLayout = null;
    private RefreshableListView mMyFavorListView = null;
    private MyFavorAdapter mMyFavorAdapter = null;
    /**
     * The same list instance is handed to MyFavorAdapter. Changes made in mHandler appear on
     * screen once notifyDataSetChanged is called.
     */
    private List<MyFavorObject> mFavorList = new ArrayList<MyFavorObject>();
    private String mApid = "";
    private String mMoid = "";
    private String mCid = "";
    /**
     * Offset of the next page, kept as a decimal string. While it is "0", the next successful
     * response replaces the list instead of adding to it.
     */
    private String mStartCount = "0";
    private TextView mBtnLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_coupon_my_favor);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mNoDataLayout = (LinearLayout) findViewById(R.id.no_favor_layout);
        mNoLoginLayout = (RelativeLayout) findViewById(R.id.no_login_layout);
        mMyFavorListView = (RefreshableListView) findViewById(R.id.my_favor_list);
        mBtnLogin = (TextView) findViewById(R.id.btn_login);
        mApid = getIntent().getStringExtra("apid");
        mMoid = getIntent().getStringExtra("moid");
        mCid = getIntent().getStringExtra("cid");
        // The adapter keeps a reference to mFavorList, not a copy.
        mMyFavorAdapter = new MyFavorAdapter(this, mFavorList);
        mMyFavorListView.setAdapter(mMyFavorAdapter);

        mBtnBack.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);

        mMyFavorListView
                .setonRefreshListener(new RefreshableListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each refresh asks for the page that starts at mStartCount.
                        // With no stored account the refresh ends without sending a request.
                        AccountObject account = LCRMUtility.getUserAccount(mContext);
                        if (account == null) {
                            mMyFavorListView.onRefreshComplete();
                            return;
                        }
                        // The request is keyed by the stored account's card number and the current
                        // offset.
                        GetMyFavorListEvent event = new GetMyFavorListEvent(
                                mContext,
                                mCid,
                                account.card_num,
                                mStartCount, null);
                        event.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(event);
                    }
                });
        // The clicked position is used unchanged as an index into mFavorList.
        mMyFavorListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(mContext, CouponDetailActivity.class);
                // The detail screen gets a new CouponObject built from this screen's moid, apid
                // and cid plus the tapped favourite's sg_id.
                CouponObject coupon = new CouponObject();
                coupon.moid = mMoid;
                coupon.apid = mApid;
                coupon.cid = mCid;
                coupon.sg_id = mFavorList.get(position).sg_id;
                intent.putExtra("coupon", coupon);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // From API 33 a runtime-registered receiver needs an export flag. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from the login screen, so the first page is reloaded
        // once an account has been stored.
        if(LCRMUtility.getUserAccount(mContext) != null){
            mNoLoginLayout.setVisibility(View.GONE);
            // Resetting to "0" makes the coming response replace the rows already shown instead of
            // adding to them.
            mStartCount = "0";
            mBtnLogin
                    .setText(mContext.getResources().getString(R.string.shop2_more_logout));
            GetMyFavorListEvent event = new GetMyFavorListEvent(
                    mContext,
                    mCid,
                    LCRMUtility.getUserAccount(mContext).card_num,
                    mStartCount, null);
            event.setHandler(mHandler);
            ConnectionService.getInstance().addAction(event);
        }else{
            mBtnLogin
                    .setText(mContext.getResources().getString(R.string.shop2_more_login));
            mNoLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }

        // The same button logs in when no account is stored and logs out when one is.
        if (v.getId() == R.id.btn_login) {
            if (LCRMUtility.getUserAccount(mContext) == null) {
                Intent intent = null;
                // Utility.getLogiType chooses the login screen: "1" opens IndexActivity, and any
                // other value opens ModeLoginActivity.
                if (Utility.getLogiType().equals("1")) {
                    intent = new Intent(mContext, IndexActivity.class);
                } else {
                    intent = new Intent(mContext, ModeLoginActivity.class);
                }
                intent.setAction("com.bellero.lcrm.backafterlogin");
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            } else {
                // Logging out clears the stored account, shows the no-login layout and switches
                // the button label back to login.
                LCRMUtility.setUserAccount(mContext, null);
                mNoLoginLayout.setVisibility(View.VISIBLE);
                mBtnLogin
                        .setText(mContext.getResources().getString(R.string.shop2_more_login));
            }
        }
    }

    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Only replies from GetMyFavorListEvent are handled. Code 10001 is parsed; every other
            // code just ends the pull.
            if (getClassName(msg).equals(GetMyFavorListEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    try {
                        // Forbidding DOCTYPE makes a response with a declaration throw
                        // SAXException, which is caught below.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // parser without this feature: keep its defaults
                    }
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder
                                .parse(new InputSource(
                                        new ByteArrayInputStream(
                                                ((String) msg.obj)
                                                        .getBytes("utf-8"))));
                        Element params = doc.getDocumentElement();
                        NodeList list = params
                                .getElementsByTagName("list");
                        // The clear happens before the new rows are added, so the first page
                        // replaces old rows and later pages add to them.
                        if (mStartCount.equals("0")) {
                            mFavorList.clear();
                        }
                        // An empty page leaves mNoDataLayout's visibility as it was.
                        if (list.getLength() > 0) {
                            mNoDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < list.getLength(); i++) {
                                MyFavorObject myFavor = new MyFavorObject();
                                // Each <list> element's child nodes are given to
                                // MyFavorObject.setDatas to fill one row.
                                myFavor.setDatas(list.item(i).getChildNodes());
                                mFavorList.add(myFavor);
                            }
                        }
                        // The pull indicator ends before the page count is read, so a bad <page>
                        // value cannot keep it spinning.
                        mMyFavorListView.onRefreshComplete();
                        int itemCount = list.getLength();
                        // If <page> is missing, element is null and the read below throws. A
                        // missing <page> or one with non-numeric text is caught, and totalCount
                        // stays 0.
                        Element element = (Element) params
                                .getElementsByTagName("page")
                                .item(0);
                        int totalCount = 0;
                        try {
                            totalCount = Integer.valueOf(element
                                    .getFirstChild().getNodeValue());
                        } catch (Exception e) {
                        }
                        // The decision uses only this response's item count. With 10 items and a
                        // page value of 25 the list becomes not refreshable. With 25 and 25, or
                        // when totalCount fell back to 0, it stays refreshable.
                        if (itemCount < totalCount) {
                            mMyFavorListView.setRefreshable(false);
                        } else {
                            mMyFavorListView.setRefreshable(true);
                        }
                        // The offset moves forward by the number of items received. For example,
                        // "0" with 10 items gives "10", and a further 10 gives "20".
                        mStartCount = Integer.toString(itemCount
                                + Integer.valueOf(mStartCount));
                        mMyFavorAdapter.notifyDataSetChanged();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed page ends the pull too, so the user can pull for it again.
                    mMyFavorListView.onRefreshComplete();
                }
            }
        }
    };


    /**
     * getView reads rows straight from mList by position, so getItem and getItemId carry no row
     * data.
     */
    class MyFavorAdapter extends BaseAdapter {
        Context mContext = null;
        LayoutInflater mInflater = null;
        List<MyFavorObject> mList = new ArrayList<MyFavorObject>();

        public MyFavorAdapter(Context context, List<MyFavorObject> list) {
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return null;
        }

        @Override
        public long getItemId(int paramInt) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyFavorAdapter.ViewHolder holder = null;
            // A new row view is inflated and its child views are looked up once and stored in a
            // ViewHolder tag. A recycled convertView takes the holder back from its tag and skips
            // the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.view_my_favor_list_item, null);
                holder = new ViewHolder();
                holder.couponImg = (ImageView) convertView
                        .findViewById(R.id.coupon_img);
                holder.title = (TextView) convertView
                        .findViewById(R.id.coupon_title);
                holder.mode = (TextView) convertView
                        .findViewById(R.id.coupon_mode);
                holder.explain = (TextView) convertView
                        .findViewById(R.id.coupon_explain);
                holder.store = (TextView) convertView
                        .findViewById(R.id.coupon_store);
                convertView.setTag(holder);
            } else {
                holder = (MyFavorAdapter.ViewHolder) convertView.getTag();
            }

            // Every field is set on each bind, so a recycled row shows nothing from its previous
            // entry.
            Picasso.with(mContext).load(mList.get(position).icon)
                    .into(holder.couponImg);
            holder.title.setText(mList.get(position).sg_name);
            holder.mode.setText(mList.get(position).sg_mode);
            holder.explain.setText(mList.get(position).sg_explain);
            holder.store.setText(mList.get(position).sg_store);
            return convertView;
        }

        class ViewHolder {
            ImageView couponImg = null;
            TextView title = null;
            TextView mode = null;
            TextView explain = null;
            TextView store = null;
        }

    }

    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though the filter registers only this action.
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                // do your things after login completed
                AccountObject account = (AccountObject) intent
                        .getSerializableExtra("account");
                // A broadcast without an "account" extra is ignored.
                if (account != null) {
                    // The new account is uploaded; onResume loads its favourites.
                    UploadAccountEvent uploadEvent = new UploadAccountEvent(
                            mContext, Utility.getAID(),
                            Utility.getWMID(),
                            account.card_num, account.name,
                            null, null, account.photo);
                    ConnectionService.getInstance().addAction(uploadEvent);
                    // Only the login UI state is updated here. The favourites list is loaded by
                    // onResume when the user returns to this screen.
                    mNoLoginLayout.setVisibility(View.GONE);
                    mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout));
                }
            }
        }
    };

}
