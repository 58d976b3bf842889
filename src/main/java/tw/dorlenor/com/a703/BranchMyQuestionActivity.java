/*
 * Shows the signed-in member's questions about one goods item and lets the member post a new one.
 * Ids arrive as intent extras and feed BranchGetMyQuestionEvent requests, which are queued on the
 * ConnectionService singleton with mHttpHandler as the reply target. mHttpHandler parses each XML
 * reply into mContents, and QuestionAdapter draws rows from that list. mLoginStatus decides
 * whether the add-question action opens a login screen or the question dialog built by
 * mShowHandler. Replies also overwrite sg_id and cps_id, which the next request reuses.
 * mLoginReceiver is registered in onCreate and unregistered in onDestroy, and it triggers syncLCRM
 * once login completes.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddQuestionEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetMyQuestionEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchQuestionObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * Implements View.OnClickListener so that taps on the goods header, and the toolbar's question
 * item (forwarded as the btn_login view), all go through the one onClick switch.
 */
public class BranchMyQuestionActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * These three views are filled by ButterKnife.bind in onCreate, which must run after
     * setContentView or the lookups find nothing.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.txtTitle) TextView txtTitle;
    @BindView(R.id.laySearchBar) RelativeLayout laySearchBar;
    private RelativeLayout mGoodsLayout;

    private TextView mMessage, mGoodsName, mGoodsBranch;
    /**
     * dispatchMessage calls payDialog.isShowing() on every reply, so onCreate creates an unshown
     * instance first; sending a question replaces it with the instance returned by
     * ProgressDialog.show.
     */
    private ProgressDialog payDialog;
    private Context mContext;
    /**
     * One Dialog is reused: each mShowHandler message replaces its content view with a freshly
     * inflated form.
     */
    private Dialog mQuestionDialog;
    private RefreshListView mQuestionList;
    /**資料**/
    private List<BranchQuestionObject> mContents = new ArrayList<BranchQuestionObject>();
    /**
     * Most ids come from intent extras and are null when an extra is absent; sg_id and cps_id are
     * overwritten from each list reply, and fb_id is replaced by the account's card_num in
     * syncLCRM.
     */
    private String aid, wmid, apid, cid, sg_id, cps_id, fb_id, cpq_id;
    private String name, branch, icon, moid;
    private String mErrMsg;
    /**
     * MODE_PUSH makes onCreate fetch the list even when no account is stored; MODE_NORMAL is the
     * default used when the "mode" extra is missing.
     */
    public static final int MODE_PUSH = 0;
    public static final int MODE_NORMAL = 1;
    private int mode;
    /**
     * Paging offset sent with every list request; the only value this class assigns is "0", so
     * each list reply is handled as a refresh that replaces mContents.
     */
    private String start_count="0";
    private QuestionAdapter mQuestionAdapter;
    private String clientId="";
    /**會員系統**/
    private int mLoginStatus=0;
    private boolean isForceLogin=false;

    private boolean isConfirmLogin = true;
    /**
     * Read by onCreateOptionsMenu, so it is set from the "showQA" extra in onCreate before the
     * menu is built.
     */
    private boolean mIsIconShow = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; without it the receiver would outlive the
        // activity and could still call syncLCRM on it.
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_my_question);
        ButterKnife.bind(this);
        mContext=this;
        // Only LCRM.ACTION_LOGIN_COMPLETED is delivered to mLoginReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU), so older versions use the
        // two-argument overload; with the flag, broadcasts from other apps do not reach this
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }
        aid = Utility.getAID();
        wmid = Utility.getWMID();
        apid = this.getIntent().getStringExtra("apid");
        cid = this.getIntent().getStringExtra("cid");
        moid = this.getIntent().getStringExtra("moid");
        cps_id = this.getIntent().getStringExtra("cps_id");
        // getIntExtra falls back to MODE_NORMAL, whereas the getStringExtra calls return null for
        // missing extras and those nulls go straight into the request events.
        mode = this.getIntent().getIntExtra("mode", MODE_NORMAL);
        cpq_id = this.getIntent().getStringExtra("cpq_id");
        fb_id = this.getIntent().getStringExtra("fb_id");
        name = this.getIntent().getStringExtra("name");
        branch = this.getIntent().getStringExtra("branch");
        icon = this.getIntent().getStringExtra("icon");
        sg_id = this.getIntent().getStringExtra("sg_id");
        mMessage = (TextView) this.findViewById(R.id.msg);
        mGoodsName = (TextView) this.findViewById(R.id.good_name);
        mGoodsBranch = (TextView) this.findViewById(R.id.good_branch);
        mQuestionList = (RefreshListView) this.findViewById(R.id.question_list);
        mGoodsLayout = (RelativeLayout) this.findViewById(R.id.goods_layout);
        // Created here but not shown; see the payDialog field for why it must exist before any
        // reply.
        payDialog = new ProgressDialog(mContext);
        mGoodsName.setText(name);
        mGoodsBranch.setText(branch);
        mQuestionDialog = new Dialog(this, R.style.CustomDialogTheme);
        mQuestionAdapter = new QuestionAdapter(this);
        mQuestionList.setAdapter(mQuestionAdapter);
        mGoodsLayout.setOnClickListener(this);
        setSupportActionBar(toolbar);
        // The shared toolbar layout includes a search bar that this screen does not use.
        laySearchBar.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);//logo
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.head_back);
        // Runs onBackPressed first, then overrides the transition so the screen slides out to the
        // right.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        txtTitle.setText(this.getIntent().getStringExtra("title"));
        //判斷是否要開啟問與答
        mIsIconShow = this.getIntent().getBooleanExtra("showQA", false);
        // Routes toolbar menu taps to onMenuItemClick; which items exist depends on
        // onCreateOptionsMenu.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        // Pull-to-refresh queues the same request with the current ids; because start_count stays
        // "0", the reply rebuilds the list from the top, and mHttpHandler calls onRefreshComplete
        // to end the refresh.
        mQuestionList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id,start_count,sg_id,cps_id,cpq_id);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);


            }
        });
        // getUserAccount returns null when nobody is logged in, so this both marks the login state
        // and fetches the list for a stored account; fb_id here is still the intent value.
        if(LCRMUtility.getUserAccount(mContext)!=null){
            mLoginStatus=1;
            BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id,start_count,sg_id,cps_id,cpq_id);
            event.setHandler(mHttpHandler);
            ConnectionService.getInstance().addAction(event);

        }
        // A push launch fetches regardless of login; if an account is also stored, two identical
        // requests are queued, and since each reply clears mContents while start_count is "0", the
        // rows are not doubled.
        if(mode== MODE_PUSH){
            BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id,start_count,sg_id,cps_id,cpq_id);
            event.setHandler(mHttpHandler);
            ConnectionService.getInstance().addAction(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true still creates the menu, which is simply empty when the "showQA" extra was
        // false.
        if(mIsIconShow) {
            getMenuInflater().inflate(R.menu.menu_shopping_qa, menu);
        }
        return true;
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch (id) {
                // Takes btn_login's path: login when logged out, otherwise the add-question dialog.
                case R.id.action_q:
                    onClick(findViewById(R.id.btn_login));
                    break;
            }
            // Returning false reports the item as not consumed by this listener.
            return false;
        }
    };

    /**
     * Relies on getUserAccount returning non-null, which it dereferences several times; it queues
     * UpdateFBInfoEvent without a handler, so that reply is not routed to mHttpHandler, then
     * refetches the list with fb_id now set to the account's card_num.
     */
    void syncLCRM(){
        mLoginStatus=1;
        fb_id = LCRMUtility.getUserAccount(mContext).card_num;
        UpdateFBInfoEvent event = new UpdateFBInfoEvent(BranchMyQuestionActivity.this, Utility.getAID(), Utility.getWMID(),
                LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name,null,null, LCRMUtility.getUserAccount(mContext).photo);
        ConnectionService.getInstance().addAction(event);
        // 登入後重新取得問題列表
        BranchGetMyQuestionEvent event2 = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id,start_count,sg_id,cps_id,cpq_id);
        event2.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(event2);
    }

    /**
     * Calls syncLCRM only when the broadcast carries a non-null "account" extra; a login broadcast
     * without one leaves mLoginStatus unchanged.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject account = (AccountObject) intent.getSerializableExtra("account");
                if (account != null) {
                    syncLCRM();
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Handles btn_back, goods_layout and btn_login; any other view id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.goods_layout:
                Intent itGoods = new Intent(mContext, ShoppingCartGoodInfoActivity.class);
                // isReserve is true only when getTicketSwitch() returns 3; every other value sends
                // false.
                if(Utility.getTicketSwitch()!=3){
                    itGoods.putExtra("isReserve", false);
                }else{
                    itGoods.putExtra("isReserve", true);
                }
                // The goods screen gets the same ids this screen received, with aid taken from
                // Utility.
                itGoods.putExtra("aid", Utility.getAID());
                itGoods.putExtra("moid", moid);
                itGoods.putExtra("apid", apid);
                itGoods.putExtra("cid", cid);
                itGoods.putExtra("cps_id", cps_id);
                itGoods.putExtra("sg_id", sg_id);
                startActivity(itGoods);
                ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_login:
                // While logged out, the app_sign_interface setting chooses the login screen; a
                // completed login reaches this activity through mLoginReceiver, which calls
                // syncLCRM.
                if(mLoginStatus==0){
                    Intent intent = null;
                    if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {//判斷會員系統類型
                        intent = new Intent(mContext, IndexActivity.class);
                    } else {
                        intent = new Intent(mContext, ModeLoginActivity.class);
                    }
                    // The login screen is given this action string and started with request code
                    // 1001.
                    intent.setAction("com.bellero.lcrm.backafterlogin");
                    ((Activity) mContext).startActivityForResult(intent, 1001);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }else{
                    // The message code is ignored, because mShowHandler builds and shows the
                    // question dialog for any message.
                    mShowHandler.sendEmptyMessage(0);
                }
                break;
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage, which creates views, runs on that thread.
     */
    Handler mShowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new container is inflated on each show, so the input box and checkbox start empty
            // every time the dialog opens.
            RelativeLayout addQuestionView = new RelativeLayout(BranchMyQuestionActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_add_question_dialog, addQuestionView, true);
            final EditText question = (EditText) addQuestionView.findViewById(R.id.question_input);
            final CheckBox check = (CheckBox) addQuestionView.findViewById(R.id.check_is_hide);
            ImageView close = (ImageView) addQuestionView.findViewById(R.id.close);
            Button send = (Button) addQuestionView.findViewById(R.id.btn_send_question);
            // MATCH_PARENT lets the custom dialog theme decide the visible size of the form.
            mQuestionDialog.setContentView(addQuestionView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mQuestionDialog.show();
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mQuestionDialog.dismiss();
                }
            });

            send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast; non-empty input shows a cancelable loading
                    // dialog and queues AddQuestionEvent, whose reply mHttpHandler handles.
                    if (question.getText().length() > 0) {
                        payDialog = ProgressDialog.show(mContext, "",
                                mContext.getResources().getString(R.string.shop2_loading), true, true);
                        String content = question.getText().toString();
                        AddQuestionEvent event;
                        // The hide checkbox becomes the "1" or "0" flag in the request; the two
                        // branches are otherwise the same.
                        if (check.isChecked()) {
                            event = new AddQuestionEvent(BranchMyQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "1", fb_id);
                        } else {
                            event = new AddQuestionEvent(BranchMyQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "0", fb_id);
                        }
                        event.setHandler(mHttpHandler);
                        ConnectionService.getInstance().addAction(event);

                    } else {
                        Toast.makeText(BranchMyQuestionActivity.this, getResources().getString(R.string.add_question_title), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    };

    /**
     * Overrides dispatchMessage rather than handleMessage, so each reply is processed at dispatch;
     * the event that produced it is identified by comparing getClassName(msg) with event class
     * names.
     */
    EventHandler mHttpHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Every reply closes the loading dialog first, whether it came from a list fetch or
            // from posting a question.
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            if (getClassName(msg).equals(BranchGetMyQuestionEvent.class.getName())) {
                // Runs before the msg.what check, so the pull-to-refresh indicator ends even when
                // the reply is not parsed.
                mQuestionList.onRefreshComplete();
                // Only msg.what 10001 is parsed; any other code leaves mContents and the views as
                // they were.
                if (msg.what == 10001) {
                    String xmlData = (String) msg.obj;
                    DocumentBuilderFactory dbf;
                    DocumentBuilder db;
                    Document doc;
                    dbf = DocumentBuilderFactory.newInstance();
                    try {
                        db = dbf.newDocumentBuilder();
                        // The reply string is encoded to UTF-8 bytes for the DOM parser.
                        InputSource isr = new InputSource(new ByteArrayInputStream((xmlData.getBytes("utf-8"))));
                        doc = db.parse(isr);
                        Element ele = doc.getDocumentElement();
                        // getElementsByTagName searches all descendants of the root, so every
                        // "list" element at any depth becomes a row.
                        NodeList nlDevices = ele.getElementsByTagName("list");
						/*0.問題刷新*/
                        if(start_count.equals("0")){
                            if(!mContents.isEmpty()){
                                mContents.clear();
                            }
                        }
                        // Each list element becomes one BranchQuestionObject; sg_id keeps the last
                        // value that is not "0" and cps_id takes the last row's value. With rows
                        // whose sg_id is "5", "0", "7" it ends as "7"; with "5", "0", "0" it stays
                        // "5".
                        if (nlDevices.getLength() > 0) {
                            for (int i = 0; i < nlDevices.getLength(); i++) {
                                Element e = (Element) nlDevices.item(i);
                                BranchQuestionObject object = new BranchQuestionObject();
                                object.setQuestionData(e.getChildNodes());
                                mContents.add(object);
                                if(!object.sg_id.equals("0")){
                                    sg_id = object.sg_id;
                                }
                                cps_id = object.cps_id;
                            }
                            // After a reply with rows, pull-to-refresh is switched off, the
                            // adapter is notified and the list replaces the message view.
                            mQuestionList.setRefreshable(false);
                            Integer.valueOf(start_count).intValue();
                            mQuestionAdapter.notifyDataSetChanged();
                            mQuestionList.setVisibility(View.VISIBLE);
                            mMessage.setVisibility(View.GONE);
                        } else {
                            // A reply without rows stores the error element's text in mErrMsg and
                            // shows a fixed no-questions string instead of that text.
                            if (ele.getElementsByTagName("error").item(0) != null) {
                                Element eError = (Element) ele.getElementsByTagName("error").item(0);

                                String msgStr = eError.getFirstChild().getNodeValue();
                                mErrMsg = msgStr;
                                mMessage.setText(R.string.shop2_moreno_qa);
                            }
                            // The empty message replaces the list only on the first page; a later
                            // empty page would leave the current rows visible.
                            if(start_count.equals("0")){
                                mMessage.setVisibility(View.VISIBLE);
                                mQuestionList.setVisibility(View.GONE);
                            }
                        }
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(AddQuestionEvent.class.getName())) {
                if (msg.what == 10001) {
                    String xmlData = (String) msg.obj;
                    DocumentBuilderFactory dbf;
                    DocumentBuilder db;
                    Document doc;
                    dbf = DocumentBuilderFactory.newInstance();
                    try {
                        db = dbf.newDocumentBuilder();
                        InputSource isr = new InputSource(new ByteArrayInputStream((xmlData.getBytes("utf-8"))));
                        doc = db.parse(isr);
                        Element ele = doc.getDocumentElement();
                        // The question form is closed only once a parsable success reply arrives;
                        // a failure code leaves it open for another try.
                        if (mQuestionDialog.isShowing()) {
                            mQuestionDialog.dismiss();
                        }
                        // The server's message element text is shown as a toast when present.
                        if (ele.getElementsByTagName("message").item(0) != null) {
                            Element eError = (Element) ele.getElementsByTagName("message").item(0);

                            String msgStr = eError.getFirstChild().getNodeValue();
                            Toast.makeText(BranchMyQuestionActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                        }
                        // Resets paging and refetches, so the list reloads from the top and can
                        // include the question just posted.
                        start_count = "0" ;
                        BranchGetMyQuestionEvent event = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this,cid, Utility.getWMID(), fb_id,start_count,sg_id,cps_id,cpq_id);
                        event.setHandler(mHttpHandler);
                        ConnectionService.getInstance().addAction(event);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Draws one row per mContents entry; Utility.isTaiwan() picks between two row layouts, which
     * both fill the same set of fields.
     */
    class QuestionAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        int showType = 0;

        public QuestionAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (Utility.isTaiwan()) {
                ViewHolder holder;
                // A row is inflated again when there is no view to recycle or the recycled view is
                // a plain TextView; otherwise its holder comes from the tag.
                if (convertView == null || convertView instanceof TextView) {
                    convertView = mInflater.inflate(R.layout.view_question_list_item, null);
                    holder = new ViewHolder();
                    holder.mAnswerLayout =(LinearLayout)convertView.findViewById(R.id.answer_layout);
                    holder.img1 = (PicImageView) convertView.findViewById(R.id.user_icon);
                    holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                    holder.userQuestion = (TextView) convertView.findViewById(R.id.user_question);
                    holder.questionTime = (TextView) convertView.findViewById(R.id.user_time);
                    holder.problemPrivacy = (ImageView) convertView.findViewById(R.id.problem_privacy);
                    holder.answer = (TextView) convertView.findViewById(R.id.answer_content);
                    holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
                    holder.dashLayout =(LinearLayout)convertView.findViewById(R.id.dash);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // An empty answer hides both the answer block and the dashed divider above it.
                if(!mContents.get(position).answer.equals("")){  //判斷是否有回答
                    holder.mAnswerLayout.setVisibility(View.VISIBLE);
                    holder.dashLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.mAnswerLayout.setVisibility(View.GONE);
                    holder.dashLayout.setVisibility(View.GONE);
                }
                // is_secret "1" shows the private icon; any other value shows the public one.
                if(mContents.get(position).is_secret.equals("1")){
                    holder.problemPrivacy.setImageResource(R.drawable.qa_private);
                }else{
                    holder.problemPrivacy.setImageResource(R.drawable.qa_public);
                }
                // Names and texts are URL-decoded, so "a+b%20c" is shown as "a b c"; UTF-8 is
                // always supported by the platform, so the catch is not expected to run.
                try {
                    holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
                    String text;
                    text = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
                    holder.userQuestion.setText(text);
                    holder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Question and answer times are both formatted through Utility.getTimeFormat with
                // the adapter's context.
                holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
                holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
                // The picture is set only when wm_pic is non-null.
                if(mContents.get(position).wm_pic!=null){
                    holder.img1.setPic(mContents.get(position).wm_pic);
                }

            } else {
                // Same binding as above but against the alternate row layout and its own holder
                // type.
                ViewHolderSina holder;
                if (convertView == null || convertView instanceof TextView) {
                    convertView = mInflater.inflate(R.layout.view_question_sina_list_item, null);
                    holder = new ViewHolderSina();
                    holder.mAnswerLayout=(LinearLayout)convertView.findViewById(R.id.answer_layout);
                    holder.img1 = (PicImageView) convertView.findViewById(R.id.user_icon);
                    holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                    holder.userQuestion = (TextView) convertView.findViewById(R.id.user_question);
                    holder.problemPrivacy=(ImageView) convertView.findViewById(R.id.problem_privacy);
                    holder.questionTime =(TextView) convertView.findViewById(R.id.user_time);
                    holder.answer =(TextView)convertView.findViewById(R.id.answer_content);
                    holder.answerTime=(TextView) convertView.findViewById(R.id.answer_time);
                    holder.dashLayout=(LinearLayout)convertView.findViewById(R.id.dash);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolderSina) convertView.getTag();
                }
                if(!mContents.get(position).answer.equals("")){  //判斷是否有回答
                    holder.mAnswerLayout.setVisibility(View.VISIBLE);
                    holder.dashLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.mAnswerLayout.setVisibility(View.GONE);
                    holder.dashLayout.setVisibility(View.GONE);
                }
                if(mContents.get(position).is_secret.equals("1")){
                    holder.problemPrivacy.setImageResource(R.drawable.qa_private);
                }else{
                    holder.problemPrivacy.setImageResource(R.drawable.qa_public);
                }
                try {
                    holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
                    String text;
                    text = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
                    holder.userQuestion.setText(text);
                    holder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
                holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
                if(mContents.get(position).wm_pic!=null){
                    holder.img1.setPic(mContents.get(position).wm_pic);
                }
            }

            // Returns the recycled or newly inflated row, now bound to this position.
            return convertView;
        }
        /**
         * Caches the row's child views through setTag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView userName, userQuestion,questionTime;
            ImageView problemPrivacy;
            PicImageView img1;
            LinearLayout mAnswerLayout;
            TextView answer,answerTime;
            LinearLayout dashLayout;
        }
        /**
         * Same fields as ViewHolder; a separate type keeps the tag cast tied to the layout that
         * produced the row.
         */
        class ViewHolderSina {
            TextView userName, userQuestion,questionTime;
            ImageView problemPrivacy;
            PicImageView img1;
            LinearLayout mAnswerLayout;
            TextView answer,answerTime;
            LinearLayout dashLayout;
        }
    }

}
