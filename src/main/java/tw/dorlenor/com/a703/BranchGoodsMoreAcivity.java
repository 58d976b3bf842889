/*
 * Shows one of three lists for the signed-in member (orders, favourite goods or asked questions),
 * chosen by the "type" intent extra and fixed for the life of the activity. Each load builds an
 * event, attaches mHttpHandler and queues it on ConnectionService; the XML reply comes back to
 * mHttpHandler, which parses it with DOM, fills the matching list, advances the shared start_count
 * offset and switches between the list layout and the blank layout. When Utility.getLoginSwitch()
 * is on, nothing loads until an account exists; the login broadcast receiver then calls
 * syncWithLCRM, and logging out through btn_login empties the list.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.MemberActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchGetMyQuestionEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a703.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchOrderInfoObject;
import tw.dorlenor.com.a703.object.BranchQuestionObject;
import tw.dorlenor.com.a703.object.MyFavorGoodsObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * Only the layout and adapter that match mViewType are ever shown or fed. All three adapters are
 * still created and bound in onCreate, so the code can switch on mViewType without null checks.
 */
public class BranchGoodsMoreAcivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are the values of the "type" intent extra. MORE_INFO hides every layout and loads
     * nothing except the profile update sent by syncWithLCRM.
     */
    public static final int MORE_INFO   = 0;
    public static final int MORE_ORDER  = 1;
    public static final int MORE_FAVOR  = 2;
    public static final int MORE_QA     = 3;
    /**
     * The adapters are inner classes and read mFavorGoods, mOrders and mQuestions directly, so any
     * change to a list must be followed by notifyDataSetChanged on the matching adapter.
     */
    private MyFavorAdapter      mMyFavorAdapter;
    private OrderAdapter        mOrderAdapter;
    private QuestionAdapter     mQAAdapter;

    /**
     * The paging offset is kept as a decimal string. It is sent with every list request and
     * advanced by the reply's count, for example "0" plus a count of 10 gives "10". Only
     * syncWithLCRM and clearData set it back to "0".
     */
    private String              start_count = "0";
    private Context             mContext;
    private RefreshListView     mFavorList;
    private RefreshListView     mOrderList;
    private RefreshListView     mQAList;

    private RelativeLayout      mOrderLayot;
    private RelativeLayout      mFavorLayot;
    private RelativeLayout      mQALayot;
    private RelativeLayout      mBlankLayot;

    /**
     * Read once from the intent in onCreate. Every load switch, the menu and clearData branch on
     * it.
     */
    private int                 mViewType = MORE_INFO;

    /**
     * These lists hold the parsed rows. A reply whose start element is 0 clears the list first,
     * and any other reply appends to it.
     */
    private List<MyFavorGoodsObject> mFavorGoods = new ArrayList<MyFavorGoodsObject>();
    private List<BranchOrderInfoObject> mOrders = new ArrayList<BranchOrderInfoObject>();
    private List<BranchQuestionObject>  mQuestions = new ArrayList<BranchQuestionObject>();
    /**
     * Created in onCreate. Each reply dismisses it if it is showing, before any parsing.
     */
    private ProgressDialog      payDialog;

    private String              clientId = "";
    private boolean             isForceLogin = false;
    private boolean             isConfirmLogin = true;
    private String              moid;
    private String              apid;
    private String              cps_id;
    private String              cid;
    private TextView            mBlankMsg;
    private boolean             mBackFromDetail = false;
    /**
     * Holds the sg_id of the favourite the user confirmed for deletion. The delete reply uses it
     * to find the row to drop from mFavorGoods.
     */
    private String              mDelId;
    /**
     * 0 means logged out and 1 means logged in. It is set to 1 by syncWithLCRM and by the login
     * receiver, and set back to 0 on logout or when no account is found. btn_login reads it to
     * choose between opening the login screen and logging out.
     */
    private int                 mLoginStatus = 0;


    @Override
    protected void onRestart() {
        // When returning to the activity with the login switch on, the list reloads only if an
        // account is stored. Otherwise every list layout is hidden behind the blank layout with
        // the login prompt.
        if(Utility.getLoginSwitch()){
            if(LCRMUtility.getUserAccount(mContext) != null){
                syncWithLCRM();
            }else {
                mLoginStatus = 0;
                mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
                mFavorLayot.setVisibility(View.GONE);
                mQALayot.setVisibility(View.GONE);
                mOrderLayot.setVisibility(View.GONE);
                mBlankLayot.setVisibility(View.VISIBLE);
            }
        }else {
            // start_count is not reset on this path, so each request carries the offset already
            // reached. A reply whose start is not 0 is then appended to the existing rows instead
            // of replacing them.
            switch (mViewType){
                case MORE_QA: {
                    BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null, start_count, null, null, "0");
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }

                case MORE_ORDER:{
                    // Passes null in the position where the order pull-to-refresh listener passes
                    // the account's card_num.
                    BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), null, start_count, null, apid);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }

                case MORE_FAVOR:{
                    GetMyFavorGoodsEvent event = new GetMyFavorGoodsEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, cps_id, null, start_count, LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }
            }
        }

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate, so the receiver stays active for
        // the whole life of the activity and not only while it is in the foreground.
        unregisterReceiver(mLoginReceiver);
    }


    /**
     * Reacts only to LCRM.ACTION_LOGIN_COMPLETED. The account is read from the "account" extra and
     * stored through LCRMUtility, and the current list is then reloaded under that account.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
                AccountObject ao = (AccountObject) intent.getSerializableExtra("account");
                // If the extra is missing, the broadcast is ignored and the login state stays as
                // it was.
                if(ao != null){
                    LCRMUtility.setUserAccount(context, ao);
                    mLoginStatus = 1;
                    syncWithLCRM();
                }
            }
        }
    };

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.txtTitle) TextView txtTitle;
    @BindView(R.id.laySearchBar)    RelativeLayout laySearchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_goods_more_detail);
        // ButterKnife looks the ids up in the inflated layout, so binding has to come after
        // setContentView.
        ButterKnife.bind(this);
        mContext = BranchGoodsMoreAcivity.this;
        // get intent data
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid =  getIntent().getStringExtra("cid");
        cps_id =  getIntent().getStringExtra("cps_id");

        // register login event broadcase receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        // From Android 13 a runtime receiver can be given an export flag. RECEIVER_NOT_EXPORTED
        // keeps broadcasts sent by other apps from reaching it. Older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }

        // initial widget


        mFavorList      = (RefreshListView)findViewById(R.id.branch_forvar_list);
        mOrderList      = (RefreshListView)findViewById(R.id.branch_order_list);
        mQAList         = (RefreshListView)findViewById(R.id.branch_qa_list);
        mOrderLayot     = (RelativeLayout)findViewById(R.id.order_layout);
        mFavorLayot     = (RelativeLayout)findViewById(R.id.favor_layout);
        mQALayot        = (RelativeLayout)findViewById(R.id.qa_layout);
        mBlankLayot     = (RelativeLayout)findViewById(R.id.blank_layout);
        mBlankMsg       = (TextView)findViewById(R.id.blank_msg);

        setSupportActionBar(toolbar);
        laySearchBar.setVisibility(View.GONE);

        // The toolbar shows only a custom back icon. Its click behaves like the back key, with a
        // slide-right exit animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.head_back);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        txtTitle.setText(getIntent().getStringExtra("title"));
        // Each adapter gets this activity as its Context. The adapters use it to inflate rows and
        // start the detail screens.
        mMyFavorAdapter = new MyFavorAdapter(this);
        mQAAdapter      = new QuestionAdapter(this);
        mOrderAdapter   = new OrderAdapter(this);
        mFavorList.setAdapter(mMyFavorAdapter);
        mQAList.setAdapter(mQAAdapter);
        mOrderList.setAdapter(mOrderAdapter);

        payDialog = new ProgressDialog(mContext);

        // Each pull sends the current start_count, so a pull asks for the page after the rows
        // already loaded. Which list gets refreshed depends on which RefreshListView the user
        // pulls.
        mOrderList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null, start_count, null, apid);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });

        mFavorList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetMyFavorGoodsEvent event = new GetMyFavorGoodsEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, cps_id, null, start_count, LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });
        mQAList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BranchGetMyQuestionEvent event;
                // The two branches differ only in the card_num argument, which is null when no
                // account is stored.
                if(LCRMUtility.getUserAccount(mContext) != null) {
                    event = new BranchGetMyQuestionEvent(BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, start_count, null, null, "0");
                }else {//非會員登入
                    event = new BranchGetMyQuestionEvent(BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), null, start_count, null, null, "0");
                }
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
            }

        });

        // An unknown value matches no case in the switches below, so nothing is shown and nothing
        // is loaded.
        mViewType = getIntent().getIntExtra("type", MORE_INFO);



        // Only the list layouts are switched here. Apart from MORE_INFO, the blank layout keeps
        // its layout-defined visibility. The empty-state text set here is what stays on screen if
        // the first reply has no rows.
        switch (mViewType){
            case MORE_INFO:{
                mOrderLayot.setVisibility(View.GONE);
                mFavorLayot.setVisibility(View.GONE);
                mQALayot.setVisibility(View.GONE);
                mBlankLayot.setVisibility(View.GONE);
                break;
            }
            // 我的訂單
            case MORE_ORDER:{
                mOrderLayot.setVisibility(View.VISIBLE);
                mFavorLayot.setVisibility(View.GONE);
                mQALayot.setVisibility(View.GONE);
                mBlankMsg.setText(getResources().getString(R.string.no_order));
                break;
            }

            // 我的最愛
            case MORE_FAVOR:{
                mOrderLayot.setVisibility(View.GONE);
                mFavorLayot.setVisibility(View.VISIBLE);
                mQALayot.setVisibility(View.GONE);
                mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_favor));

                break;
            }

            // 我的問題
            case MORE_QA:{
                mOrderLayot.setVisibility(View.GONE);
                mFavorLayot.setVisibility(View.GONE);
                mQALayot.setVisibility(View.VISIBLE);
                mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_qa));
                break;
            }
        }

        // With the login switch on, loading waits for a stored account. Without one, only the
        // blank message is changed to the login prompt, and the list layout shown above stays
        // visible until something else hides it.
        if(Utility.getLoginSwitch()){
            if(LCRMUtility.getUserAccount(mContext) != null){
                syncWithLCRM();
            }else {
                mLoginStatus = 0;
                mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
            }
        } else{
            // With the login switch off, the list loads at once whether or not an account exists,
            // and the card_num argument falls back to null.
            switch (mViewType){
                case MORE_QA: {
                    BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null, start_count, null, null, "0");
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }

                case MORE_ORDER:{
                    BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), null, start_count, null, apid);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }

                case MORE_FAVOR:{
                    GetMyFavorGoodsEvent event = new GetMyFavorGoodsEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, cps_id, null, start_count, LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                    break;
                }
            }
        }
    }

    /**
     * This must be called with an account stored, because card_num, name and photo are read
     * without a null check. Resetting start_count to "0" makes the reply's start 0, which replaces
     * the old rows. The profile update has no handler attached, so its reply never reaches
     * mHttpHandler.
     */
    void syncWithLCRM(){
        start_count = "0";
        // initial login information
        UpdateFBInfoEvent ufe = new UpdateFBInfoEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null, null, LCRMUtility.getUserAccount(mContext).photo);
        ConnectionService.getInstance().addAction(ufe);
        // initial more info
        switch (mViewType){
            case MORE_QA: {
                BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchGoodsMoreAcivity.this, cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, start_count, null, null, "0");
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
                break;
            }

            case MORE_ORDER:{
                BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, start_count, null, apid);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
                break;
            }

            case MORE_FAVOR:{
                // Unlike the non-login paths, every request here carries the account's card_num.
                GetMyFavorGoodsEvent event = new GetMyFavorGoodsEvent(BranchGoodsMoreAcivity.this, Utility.getAID(), cid, cps_id, null, start_count, LCRMUtility.getUserAccount(mContext).card_num);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
                break;
            }
        }
        // This runs after the requests are queued, so the state is 1 even before any reply
        // arrives.
        mLoginStatus = 1;
    }

    //=============== Toolbar =================




    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id){
                case R.id.action_member: {
                    if(LCRMUtility.getUserAccount(mContext) != null){
                        Intent toMemberIntent = new Intent(mContext, MemberActivity.class);
                        toMemberIntent.putExtra("account", LCRMUtility.getUserAccount(mContext));
                        startActivity(toMemberIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else {
                        Intent intent;

                        // When app_sign_interface equals "1" the login flow starts at
                        // IndexActivity, and any other value uses ModeLoginActivity. onClick makes
                        // the same choice.
                        if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
                            intent = new Intent(mContext, IndexActivity.class);

                        } else {
                            intent = new Intent(mContext, ModeLoginActivity.class);
                        }
                        // The login screen is started for a result with request code 1001 and the
                        // back-after-login action. The account then comes back through the
                        // broadcast that mLoginReceiver listens for.
                        intent.setAction("com.bellero.lcrm.backafterlogin");
                        ((Activity) mContext).startActivityForResult(intent, 1001);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    }
                }
                // This return is reached only through the action_member case. Every other menu id
                // returns false, so the event passes on.
                return true;
            }
            return false;
        }
    };


    /**
     * The member menu is inflated only for the order and favourite views. Returning true still
     * shows an empty menu for the other types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(mViewType == MORE_ORDER || mViewType == MORE_FAVOR) {
            getMenuInflater().inflate(R.menu.menu_shopping_member, menu);
        }
        return true;
    }


    /**
     * Used on logout. It resets paging, shows the blank layout with the login prompt, and empties
     * and hides only the list for the current view type. The adapter is notified so that no stale
     * rows stay drawn.
     */
    public void clearData(){
        start_count = "0";
        mBlankLayot.setVisibility(View.VISIBLE);
        mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
        switch (mViewType){
            case MORE_ORDER:{
                mOrders.clear();
                mOrderAdapter.notifyDataSetChanged();
                mOrderLayot.setVisibility(View.GONE);
                break;
            }
            case MORE_FAVOR:{
                mFavorGoods.clear();
                mMyFavorAdapter.notifyDataSetChanged();
                mFavorLayot.setVisibility(View.GONE);
                break;
            }

            case MORE_QA:{
                mQuestions.clear();
                mQAAdapter.notifyDataSetChanged();
                mQALayot.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login:{
                // In state 0 the login screen opens, picked the same way as in the toolbar menu.
                // In state 1 the click logs out.
                if(mLoginStatus == 0) {
                    Intent intent;

                    if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
                        intent = new Intent(mContext, IndexActivity.class);

                    }else {
                        intent = new Intent(mContext, ModeLoginActivity.class);
                    }
                    intent.setAction("com.bellero.lcrm.backafterlogin");
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }else{
                    // 登出動作
                    mLoginStatus = 0;
                    // Clearing the stored account first means every later request falls back to a
                    // null card_num.
                    LCRMUtility.setUserAccount(mContext, null);
                    clearData();
                }

                break;
            }
            case R.id.btn_back:{
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
        }
    }

    /**
     * Replies are routed by comparing getClassName(msg) with an event class name. msg.obj must be
     * the reply XML as a String, and it is encoded to UTF-8 bytes before parsing. Parser and IO
     * errors are only printed and leave the screen as it was. A non-numeric count, page or start
     * value, or a missing start element, throws an unchecked exception that these catch blocks do
     * not cover.
     */
    EventHandler mHttpHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if(payDialog.isShowing())
                payDialog.dismiss();


            // This handles the reply to the favourite delete sent from MyFavorAdapter. Whether a
            // message element is present decides whether the list is kept or replaced by the blank
            // view.
            if (getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName())) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList q = rootElement.getElementsByTagName("message");
                    BelleRoLog.e("in: ");
                        if (q.getLength() > 0) {
                            mFavorLayot.setVisibility(View.VISIBLE);
                            mBlankLayot.setVisibility(View.GONE);
                            mFavorList.onRefreshComplete();
                            Element e = (Element) q.item(0);
                            String info = e.getFirstChild().getNodeValue();
                            // The text of the first message element is shown to the user as it was
                            // sent.
                            Toast.makeText(BranchGoodsMoreAcivity.this, info, Toast.LENGTH_SHORT).show();

                            // remove delete goods
                            for (int i = 0; i < mFavorGoods.size(); i++){
                                if(mDelId.equals(mFavorGoods.get(i).sg_id)){
                                    mFavorGoods.remove(i);
                                    mMyFavorAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                            // If rows remain, the reply's count and page decide whether more pages
                            // can be pulled. Either value defaults to 0 when its element is
                            // missing.
                            if (mFavorGoods.size() > 0) {
                                int count = 0;
                                int page = 0;
                                if (rootElement.getElementsByTagName("count").item(0) != null) {
                                    Element count_item = (Element) rootElement.getElementsByTagName("count").item(0);
                                    count = Integer.valueOf(count_item.getFirstChild().getNodeValue());
                                }
                                if (rootElement.getElementsByTagName("page").item(0) != null) {
                                    Element page_item = (Element) rootElement.getElementsByTagName("page").item(0);
                                    page = Integer.valueOf(page_item.getFirstChild().getNodeValue());
                                }
                                // For example, a count of 3 and a page of 10 disables pulling, and
                                // a count of 12 and a page of 10 enables it.
                                if (count <= page) {
                                    mFavorList.setRefreshable(false);
                                } else {
                                    mFavorList.setRefreshable(true);
                                }

                                // This advances the offset by the reply's count, for example "10"
                                // plus a count of 3 gives "13".
                                int rows = Integer.valueOf(start_count);
                                rows += count;
                                start_count = Integer.toString(rows);

                                mMyFavorAdapter.notifyDataSetChanged();
                            } else {
                                // The last favourite was just removed, so the blank layout takes
                                // over with the no-favourites text.
                                mFavorLayot.setVisibility(View.GONE);
                                mBlankLayot.setVisibility(View.VISIBLE);
                                mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_favor));
                            }

                        } else {
                            mFavorLayot.setVisibility(View.GONE);
                            mBlankLayot.setVisibility(View.VISIBLE);
                            mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_favor));
                        }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList q = rootElement.getElementsByTagName("list");
                    BelleRoLog.e("in: ");
                    Element startElem = (Element) rootElement.getElementsByTagName("start").item(0);
                    String start = startElem.getFirstChild().getNodeValue();
                    if(Integer.valueOf(start) == 0)
                        if(!mOrders.isEmpty())
                            mOrders.clear();
                    // The refresh indicator is stopped before the row check, so it ends even when
                    // the page is empty.
                    mOrderList.onRefreshComplete();
                    if (q.getLength() > 0) {
                        mBlankLayot.setVisibility(View.GONE);
                        mOrderLayot.setVisibility(View.VISIBLE);
                        // Each list element becomes one BranchOrderInfoObject built from the
                        // element's child nodes, in reply order.
                        for (int i = 0; i < q.getLength(); i++) {
                            Element r = (Element) q.item(i);
                            BranchOrderInfoObject order = new BranchOrderInfoObject();
                            order.setData(r.getChildNodes());
                            mOrders.add(order);
                            BelleRoLog.e("count: " + q.getLength());
                        }
                        int count = 0;
                        int page = 0;
                        if (rootElement.getElementsByTagName("count").item(0) != null) {
                            Element count_item = (Element) rootElement.getElementsByTagName("count").item(0);
                            count = Integer.valueOf(count_item.getFirstChild().getNodeValue());
                        }
                        if (rootElement.getElementsByTagName("page").item(0) != null) {
                            Element page_item = (Element) rootElement.getElementsByTagName("page").item(0);
                            page = Integer.valueOf(page_item.getFirstChild().getNodeValue());
                        }
                        // Here only count < page disables pulling, so equal values keep it on: a
                        // count of 10 and a page of 10 leaves refresh enabled. The favourite and
                        // question branches use <= instead.
                        if(count < page){
                            mOrderList.setRefreshable(false);
                        }else {
                            mOrderList.setRefreshable(true);
                        }

                        int rows = Integer.valueOf(start_count);
                        rows += count;
                        start_count = Integer.toString(rows);
                        mOrderAdapter.notifyDataSetChanged();
                    } else if (q.getLength() == 0) {
                        mOrderList.setRefreshable(false);
                    }

                    // This check runs after both paths, so a start-0 reply with no rows still ends
                    // on the no-orders blank view.
                    if (mOrders.size() == 0) {
                        mBlankLayot.setVisibility(View.VISIBLE);
                        mOrderLayot.setVisibility(View.GONE);
                        mBlankMsg.setText(getResources().getString(R.string.no_order));
                    }


                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if (getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName())) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList q = rootElement.getElementsByTagName("list");
                    Element startElem = (Element) rootElement.getElementsByTagName("start").item(0);
                    String start = startElem.getFirstChild().getNodeValue();
                    if(Integer.valueOf(start) == 0)
                        if(!mFavorGoods.isEmpty())
                            mFavorGoods.clear();
                    mFavorList.onRefreshComplete();
                    if (q.getLength() > 0) {
                        mBlankLayot.setVisibility(View.GONE);
                        mFavorLayot.setVisibility(View.VISIBLE);
                        for (int i = 0; i < q.getLength(); i++) {
                            Element r = (Element) q.item(i);
                            MyFavorGoodsObject favorGoods = new MyFavorGoodsObject();
                            favorGoods.setFavorData(r.getChildNodes());
                            mFavorGoods.add(favorGoods);
                            BelleRoLog.e("count: " + q.getLength());
                        }
                        int count = 0;
                        int page = 0;
                        if (rootElement.getElementsByTagName("count").item(0) != null) {
                            Element count_item = (Element) rootElement.getElementsByTagName("count").item(0);
                            count = Integer.valueOf(count_item.getFirstChild().getNodeValue());
                        }
                        if (rootElement.getElementsByTagName("page").item(0) != null) {
                            Element page_item = (Element) rootElement.getElementsByTagName("page").item(0);
                            page = Integer.valueOf(page_item.getFirstChild().getNodeValue());
                        }
                        if(count <= page){
                            mFavorList.setRefreshable(false);
                        }else {
                            mFavorList.setRefreshable(true);
                        }

                        int rows = Integer.valueOf(start_count);
                        rows += count;
                        start_count = Integer.toString(rows);

                        mMyFavorAdapter.notifyDataSetChanged();
                    } else {
                        mBlankLayot.setVisibility(View.VISIBLE);
                        mFavorLayot.setVisibility(View.GONE);
                        mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_favor));
                    }

                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            } else if(getClassName(msg).equals(BranchGetMyQuestionEvent.class.getName())){
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element rootElement = doc.getDocumentElement();
                    NodeList q = rootElement.getElementsByTagName("list");
                    Element startElem = (Element)rootElement.getElementsByTagName("start").item(0);
                    int start = Integer.valueOf(startElem.getFirstChild().getNodeValue());
                    if(start == 0)
                        if(!mQuestions.isEmpty())
                            mQuestions.clear();
                    BelleRoLog.e("start:" + start);
                    mQAList.onRefreshComplete();
                    if (q.getLength() > 0) {
                        mQALayot.setVisibility(View.VISIBLE);
                        mBlankLayot.setVisibility(View.GONE);
                        for (int i = 0; i < q.getLength(); i++) {
                            Element r = (Element) q.item(i);
                            BranchQuestionObject question = new BranchQuestionObject();
                            question.setQuestionData(r.getChildNodes());
                            mQuestions.add(question);
                            BelleRoLog.e(" mQAList count: " + q.getLength());
                        }
                        int count = 0;
                        int page = 0;
                        if (rootElement.getElementsByTagName("count").item(0) != null) {
                            Element count_item = (Element) rootElement.getElementsByTagName("count").item(0);
                            count = Integer.valueOf(count_item.getFirstChild().getNodeValue());
                        }
                        if (rootElement.getElementsByTagName("page").item(0) != null) {
                            Element page_item = (Element) rootElement.getElementsByTagName("page").item(0);
                            page = Integer.valueOf(page_item.getFirstChild().getNodeValue());
                        }
                        // For example, a count of 10 and a page of 10 turns pulling off, the same
                        // as for favourites.
                        if(count <= page){
                            mQAList.setRefreshable(false);
                        }else {
                            mQAList.setRefreshable(true);
                        }

                        int rows = Integer.valueOf(start_count);
                        rows += count;
                        start_count = Integer.toString(rows);

                        mQAAdapter.notifyDataSetChanged();
                    } else{
                        mQALayot.setVisibility(View.GONE);
                        mBlankLayot.setVisibility(View.VISIBLE);
                        mBlankMsg.setText(getResources().getString(R.string.shop2_moreno_qa));
                    }
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Draws mFavorGoods rows. Each row has a delete button that asks for confirmation and sends
     * the delete event, and a row click that opens the goods detail screen.
     */
    class MyFavorAdapter extends BaseAdapter {

        int showType = 0;

        Context mContext;
        LayoutInflater mInflater;
        public MyFavorAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Stores a display mode. getView does not read it.
         */
        public void setShowType(int type){
            showType = type;
        }


        @Override
        public int getCount() {

            return mFavorGoods.size();
        }

        /**
         * Rows are read from mFavorGoods by position, so getItem and getItemId return fixed
         * placeholders. The same holds in the other two adapters.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled TextView cannot hold this row layout or its holder tag, so it is treated
            // like null and a new row is inflated.
            if (view == null || view instanceof TextView) {
                view = mInflater.inflate(R.layout.view_myfavor_list_item, null);
                holder = new ViewHolder();
                holder.img1 = (PicImageView) view.findViewById(R.id.shop_item_img);
                holder.title = (TextView) view.findViewById(R.id.item_module_name1);
                holder.price = (TextView) view.findViewById(R.id.item_price);
                holder.deletel = (ImageView)view.findViewById(R.id.btn_del);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();


            }
            // Every field is rebound on each call, because a recycled row still shows the values
            // of the position it last drew.
            holder.img1.setPic(mFavorGoods.get(i).icon);

            holder.title.setText(mFavorGoods.get(i).sg_name);
            holder.price.setText(getResources().getString(R.string.money_sign) + " " + mFavorGoods.get(i).sg_price);

            // The listener is replaced on every bind and captures the final position i. A
            // confirmed delete records mDelId and queues BranchGoodsDelFavorEvent. Sending it
            // needs a stored account, because card_num is read without a null check.
            holder.deletel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        new AlertDialog.Builder(mContext)
                                .setTitle("刪除商品")
                                .setMessage("確定刪除此商品？")
                                .setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
                                .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        mDelId = mFavorGoods.get(i).sg_id;
                                        BranchGoodsDelFavorEvent event = new BranchGoodsDelFavorEvent(mContext, Utility.getAID(), mFavorGoods.get(i).cid, mFavorGoods.get(i).cps_id, mFavorGoods.get(i).sg_id, LCRMUtility.getUserAccount(mContext).card_num);
                                        event.setHandler(mHttpHandler);
                                        ConnectionService.getInstance().addAction(event);
                                    }
                                }).show();
                }
            });

            // Opens ShoppingCartGoodInfoActivity for this row's cid, cps_id and sg_id, together
            // with the activity's own moid and apid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBackFromDetail = true;
                    Intent intent = new Intent(mContext, ShoppingCartGoodInfoActivity.class);
                    // isReserve is true only when Utility.getTicketSwitch() returns 3.
                    if (Utility.getTicketSwitch() != 3) {
                        intent.putExtra("isReserve", false);
                    } else {
                        intent.putExtra("isReserve", true);
                    }
                    intent.putExtra("aid", Utility.getAID());
                    intent.putExtra("moid", moid);
                    intent.putExtra("apid", apid);
                    intent.putExtra("cid", mFavorGoods.get(i).cid);
                    intent.putExtra("cps_id", mFavorGoods.get(i).cps_id);
                    intent.putExtra("sg_id", mFavorGoods.get(i).sg_id);

                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });


            return view;
        }
    }

    /**
     * Draws mQuestions rows with the goods name, the cps_title and the formatted time. A tap opens
     * BranchMyQuestionActivity for that question.
     */
    class QuestionAdapter extends BaseAdapter {

        int showType = 0;

        Context mContext;
        LayoutInflater mInflater;
        public QuestionAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }


        @Override
        public int getCount() {

            return mQuestions.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            ViewQAHolder holder = null;
            // As in the favourite adapter, a recycled TextView is not reused and a new question
            // row is inflated.
            if (view == null || view instanceof TextView) {
                view = mInflater.inflate(R.layout.view_more_question_list_item, null);
                holder = new ViewQAHolder();
                holder.goodsName = (TextView) view.findViewById(R.id.good_name);
                holder.branchName = (TextView) view.findViewById(R.id.good_branch);
                holder.goodTime = (TextView) view.findViewById(R.id.good_time);
                view.setTag(holder);
            } else {
                holder = (ViewQAHolder) view.getTag();


            }

            holder.goodsName.setText(mQuestions.get(pos).cpg_name);
            holder.branchName.setText(mQuestions.get(pos).cps_title);

            // pdt is passed as it was stored, and Utility.getTimeFormat decides how it is
            // displayed.
            holder.goodTime.setText(Utility.getTimeFormat(mContext, mQuestions.get(pos).pdt));

            // The question screen gets the activity's cid and cps_id rather than values from the
            // row, plus the row's sg_id and cpq_id. showQA is set to false, and fb_id is the
            // card_num or null when logged out.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBackFromDetail = true;
                    Intent detailIntent = new Intent(BranchGoodsMoreAcivity.this, BranchMyQuestionActivity.class);
                    detailIntent.putExtra("cid", cid);
                    detailIntent.putExtra("cps_id", cps_id);
                    detailIntent.putExtra("sg_id", mQuestions.get(pos).sg_id);
                    detailIntent.putExtra("cpq_id", mQuestions.get(pos).cpq_id);
                    detailIntent.putExtra("moid", moid);
                    detailIntent.putExtra("apid", apid);
                    detailIntent.putExtra("name", mQuestions.get(pos).cpg_name);
                    detailIntent.putExtra("branch", mQuestions.get(pos).cps_title);
                    detailIntent.putExtra("icon", mQuestions.get(pos).wm_pic);
                    detailIntent.putExtra("fb_id", LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null);
                    detailIntent.putExtra("title", getString(R.string.more_qa));
                    detailIntent.putExtra("showQA", false);
                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            return view;
        }
    }

    /**
     * Draws mOrders rows with date, order number, shipping status and total. Only rows with an oid
     * open BranchInquireOrderActivity.
     */
    class OrderAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;
        public OrderAdapter(Context c){
            mContext = c;
            mInflater = LayoutInflater.from(mContext);

        }
        @Override
        public int getCount() {
            return mOrders.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {

            ViewHolderOrder holder = null;
            if (view == null || view instanceof TextView) {
                view = mInflater.inflate(R.layout.view_branch_order_info_item, null);
                holder = new ViewHolderOrder();
                holder.date = (TextView) view.findViewById(R.id.order_date);
                holder.number=(TextView) view.findViewById(R.id.order_number);
                holder.status = (TextView) view.findViewById(R.id.order_status);
                holder.total = (TextView) view.findViewById(R.id.order_total);
                holder.arrow = (ImageView) view.findViewById(R.id.arrow);

                view.setTag(holder);
            } else {
                holder = (ViewHolderOrder) view.getTag();


            }
            Calendar c = Calendar.getInstance();
            // rdt is read with Long.decode, so a "0x" prefix is read as hex and a leading 0 as
            // octal. The value is shifted by Utility.getTimeDiff() and multiplied by 1000 to get
            // milliseconds, for example an rdt of "1000" and a diff of 0 give 1,000,000 ms.
            c.setTimeInMillis((Long.decode(mOrders.get(pos).rdt) - Utility.getTimeDiff()) * 1000);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1. None of the fields are zero-padded, so
            // 9:05 displays as "9:5".
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            holder.date.setText(year + "." + month + "." + day + " " + hour + ":" + minute);
            holder.number.setText(mOrders.get(pos).order_number);

            // Only the exact string "0" picks the first status and its grey colour. Any other
            // value, including an empty string, gets the second status in green.
            if(mOrders.get(pos).shipping.equals("0")) {
                holder.status.setText(mContext.getResources().getString(R.string.order_status_0)); // 訂單處理中
                holder.status.setTextColor(Color.parseColor("#7d7d7d"));
            } else {
                holder.status.setText(mContext.getResources().getString(R.string.order_status_1)); // 已出貨
                holder.status.setTextColor(Color.parseColor("#548412"));
            }
            holder.total.setText(getResources().getString(R.string.money_sign) + " " + mOrders.get(pos).total);

            // Rows with an empty oid show no arrow and can't be tapped. The listener is cleared
            // explicitly because a recycled row may still carry the click listener of a row it
            // drew before.
            if(!mOrders.get(pos).oid.equals(""))
            {
                holder.arrow.setVisibility(View.VISIBLE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBackFromDetail = true;
                        Intent intent = new Intent(mContext, BranchInquireOrderActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moid);
                        intent.putExtra("cid", cid);
                        intent.putExtra("apid", apid);
                        intent.putExtra("fb_id", LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null);
                        intent.putExtra("oid", mOrders.get(pos).oid);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            } else {
                holder.arrow.setVisibility(View.INVISIBLE);
                view.setOnClickListener(null);
            }

            return view;
        }
    }

    /**
     * Caches the child views of a favourite row in the row's tag, so the ids are looked up only
     * when the row is inflated.
     */
    class ViewHolder{
        PicImageView img1;
        TextView    title;
        TextView    price;
        ImageView deletel;
    }

    class ViewHolderSina{
        PicImageView img1;
        TextView    userName;


        TextView    userQuestion;
        TextView    questionTime;

        TextView    answer;
        TextView    answerTime;
        LinearLayout mAnswerLayout;

    }

    /**
     * Caches the three text views of a question row for reuse.
     */
    class ViewQAHolder{

        TextView        goodsName;
        TextView        branchName;
        TextView        goodTime;

    }


    /**
     * Caches the views of an order row. arrow marks whether the row opens the order detail.
     */
    class ViewHolderOrder{

        TextView    date;
        TextView    number;
        TextView    status;
        TextView    total;
        ImageView   arrow;

    }
}
