/*
 * Shows a paged list of questions and answers for one item, whose identifiers come from the
 * launching Intent, and lets the user post a new question. onCreate queues a GetQuestionListEvent
 * on ConnectionService. mHttpHandler parses the XML reply into BranchQuestionObject entries in
 * mContents, and QuestionAdapter renders them by position. A login broadcast runs syncLCRM, which
 * resets paging and reloads the list with the account's card number as fb_id. Once logged in, the
 * login button opens an add-question dialog built by mShowHandler; a successful AddQuestionEvent
 * reply resets start_count to "0" and reloads the list. Any fresh load must set start_count to "0"
 * first, because that value is what makes the handler replace the list instead of appending to it.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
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
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetQuestionListEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchQuestionObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * Implements OnClickListener so the layout's btn_back and btn_login can route to onClick; the
 * toolbar arrow uses its own listener instead.
 */
public class BranchQuestionActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Identifiers from the launching Intent, passed unchanged into every list and add-question
     * event. fb_id is overwritten with the stored account's card_num when syncLCRM runs.
     */
    private String aid, cid, cps_id, sg_id, cpq_id, fb_id, wmid;
    /**
     * Backing list that QuestionAdapter reads directly. It is cleared when a load starts from
     * offset "0", and each parsed page is appended to it.
     */
    private List<BranchQuestionObject> mContents = new ArrayList<>();
    private QuestionAdapter mQuestionAdapter;
    private RefreshListView mQuestionList;
    private RelativeLayout mNoQuestionLayout;
    private TextView mMessage;
    private String moid;
    /**
     * Paging offset sent with each normal-mode list request, kept as a decimal string. "0" marks a
     * fresh load, and each non-empty reply adds its count value, so "0" followed by a count of 10
     * becomes "10".
     */
    private String start_count = "0";
    /**
     * Values of the Intent's "mode" extra. MODE_PUSH loads one question by cpq_id, and MODE_NORMAL
     * loads the paged list.
     */
    public final static int MODE_PUSH = 0;
    public final static int MODE_NORMAL = 1;
    private int mode;
    private String mErrMsg;
    private String clientId = "";
    /**
     * Stays 0 until syncLCRM sets it to 1. onClick reads it to choose between opening a login
     * screen and showing the question dialog.
     */
    private int mLoginStatus = 0;

    private boolean isForceLogin = false;
    private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
    private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
    /**
     * A single dialog reused for every add-question form. mShowHandler replaces its content each
     * time, and the add-question reply branch of mHttpHandler dismisses it.
     */
    private Dialog mQuestionDialog;
    private boolean isConfirmLogin = true;

    /**
     * Unregisters the receiver that onCreate registers, so each created instance removes its own
     * registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BranchQuestionActivity.this.unregisterReceiver(mLoginReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_branch_question);

        // Listens for completed logins so the list can be reloaded under the logged-in account's
        // identity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        // From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED means this
        // receiver only gets broadcasts sent from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        RelativeLayout laySearchBar = (RelativeLayout) findViewById(R.id.laySearchBar);
        setSupportActionBar(toolbar);

        laySearchBar.setVisibility(View.GONE);
        txtTitle.setText(R.string.btn_q_and_a);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.head_back);
        // The toolbar arrow acts like system back but plays the slide-right transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        aid = getIntent().getStringExtra("aid");
        cid = getIntent().getStringExtra("cid");
        cps_id = getIntent().getStringExtra("cps_id");
        sg_id = getIntent().getStringExtra("sg_id");
        cpq_id = getIntent().getStringExtra("cpq_id");
        wmid = getIntent().getStringExtra("wmid");
        // fb_id is only assigned when the extra is present, so otherwise it keeps its previous
        // value (null on first creation).
        if (getIntent().getStringExtra("fb_id") != null)
            fb_id = getIntent().getStringExtra("fb_id");

        // A missing "mode" extra falls back to MODE_NORMAL.
        mode = getIntent().getIntExtra("mode", MODE_NORMAL);
        mNoQuestionLayout = (RelativeLayout) findViewById(R.id.no_question);
        mMessage = (TextView) findViewById(R.id.msg);
        mQuestionList = (RefreshListView) findViewById(R.id.question_list);
        mQuestionDialog = new Dialog(BranchQuestionActivity.this, R.style.CustomDialogTheme);
        mQuestionAdapter = new QuestionAdapter(this);
        mQuestionList.setAdapter(mQuestionAdapter);
        // Pull-to-refresh sends the current start_count without resetting it. After the first page
        // it therefore asks for the following page, and the handler appends that page to
        // mContents.
        mQuestionList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                GetQuestionListEvent qevent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
                qevent.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(qevent);
            }
        });
        switch (mode) {
            case MODE_PUSH:
                // Push mode asks for one question by cpq_id. It uses wmid from the Intent instead
                // of Utility.getWMID() and sends no cps_id, sg_id or offset.
                GetQuestionListEvent event = new GetQuestionListEvent(this, aid, cid, null, wmid, null, null, cpq_id, fb_id);
                event.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(event);
                break;
            case MODE_NORMAL:
                // check is login lcrm switch, yes -> sync lcrm info and send event, no -> just send event
                // With no stored account the goods' list is requested without fb_id. The user can
                // log in later through btn_login.
                if (Utility.getLoginSwitch() && LCRMUtility.getUserAccount(mContext) != null) {
                    // syncLCRM queues the list request itself, so exactly one request is sent on
                    // this path.
                    syncLCRM();
                } else {
                    GetQuestionListEvent qevent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
                    qevent.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(qevent);
                }
                break;
        }
    }

    /**
     * Reacts only to the login-completed action, and only when it carries a non-null "account"
     * extra.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject acc = (AccountObject) intent.getSerializableExtra("account");
                if (acc != null) {
                    syncLCRM();
                }
            }
        }
    };

    /**
     * Switches to the logged-in state. It takes the stored account's card_num as fb_id, clears the
     * list, resets the offset, sends the account's name and photo through UpdateFBInfoEvent (no
     * handler is set, so its reply is not processed here), then requests the first page with the
     * new fb_id. Callers need LCRMUtility.getUserAccount to return a stored account, because every
     * account field is read from it directly.
     */
    void syncLCRM() {
        mLoginStatus = 1;
        fb_id = LCRMUtility.getUserAccount(mContext).card_num;
        // The list and offset are cleared before the request so items loaded under the previous
        // identity do not remain alongside the new page.
        mContents.clear();
        start_count = "0";
        UpdateFBInfoEvent event = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null, null, LCRMUtility.getUserAccount(mContext).photo);
        ConnectionService.getInstance().addAction(event);
        GetQuestionListEvent qevent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
        qevent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(qevent);
    }

    /**
     * btn_back closes with the slide-right transition. btn_login opens a login screen while
     * mLoginStatus is 0; otherwise it sends message 0 to mShowHandler to open the add-question
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                BranchQuestionActivity.this.finish();
                BranchQuestionActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.btn_login:
                if (mLoginStatus == 0) {
                    Intent intent;
                    // app_sign_interface "1" selects IndexActivity; any other value selects
                    // ModeLoginActivity. Either is started for result with request code 1001, and
                    // the list is later reloaded through mLoginReceiver when the login broadcast
                    // arrives.
                    if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
                        intent = new Intent(mContext, IndexActivity.class);
                    else intent = new Intent(mContext, ModeLoginActivity.class);

                    intent.setAction("com.bellero.lcrm.backafterlogin");
                    ((Activity) mContext).startActivityForResult(intent, 1001);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                } else mShowHandler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * Routes replies by the class name of the event that produced them. Only replies with what ==
     * 10001 are parsed, and any other code is ignored apart from ending the refresh indicator.
     */
    EventHandler mHttpHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(GetQuestionListEvent.class.getName())) {
                // This runs before the result code is checked, so the pull-to-refresh indicator
                // stops even when the reply is not parsed.
                mQuestionList.onRefreshComplete();
                if (msg.what == 10001) {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;

                    try {
                        builder = builderFactory.newDocumentBuilder();
                        // msg.obj holds the reply as an XML string. It is turned into UTF-8 bytes
                        // so the parser reads it from a byte stream.
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element rootElement = doc.getDocumentElement();
                        NodeList list = rootElement.getElementsByTagName("list");
                        // On a fresh load (offset "0") the old items are dropped, so the new page
                        // replaces them; later pages are appended.
                        if (start_count.equals("0") && !mContents.isEmpty())
                            mContents.clear();

                        // Each <list> element becomes one BranchQuestionObject filled from its
                        // child nodes, in document order.
                        if (list.getLength() > 0) {
                            for (int i = 0; i < list.getLength(); i++) {
                                Element item = (Element) list.item(i);
                                BranchQuestionObject dummy = new BranchQuestionObject();
                                dummy.setQuestionData(item.getChildNodes());
                                mContents.add(dummy);
                            }
                            // count is the number of items in this reply and page is the page
                            // size, both read as whole numbers. If page is 10 and count is 4,
                            // count < page, so pull-to-refresh is disabled; if count is 10 it
                            // stays enabled.
                            int countPage = 0, page = 0;
                            if (rootElement.getElementsByTagName("count") != null) {
                                Element count = (Element) rootElement.getElementsByTagName("count").item(0);
                                countPage = Integer.valueOf(count.getFirstChild().getNodeValue());
                            }
                            if (rootElement.getElementsByTagName("page") != null) {
                                Element pager = (Element) rootElement.getElementsByTagName("page").item(0);
                                page = Integer.valueOf(pager.getFirstChild().getNodeValue());
                            }
                            if (countPage < page)
                                mQuestionList.setRefreshable(false);
                            else
                                mQuestionList.setRefreshable(true);

                            // The offset advances by this reply's count, for example "10" plus a
                            // count of 10 gives "20" for the next refresh.
                            start_count = Integer.toString(Integer.valueOf(start_count) + countPage);
                            mQuestionAdapter.notifyDataSetChanged();
                            mQuestionList.setVisibility(View.VISIBLE);
                            mNoQuestionLayout.setVisibility(View.GONE);
                        } else {
                            // An empty reply shows the <error> text if present. The empty layout
                            // only replaces the list on a fresh load, so an empty later page
                            // leaves the loaded items visible.
                            if (rootElement.getElementsByTagName("error").item(0) != null) {
                                Element message = (Element) rootElement.getElementsByTagName("error").item(0);
                                mErrMsg = message.getFirstChild().getNodeValue();
                                mMessage.setText(mErrMsg);
                            }

                            if (start_count.equals("0")) {
                                mQuestionList.setVisibility(View.GONE);
                                mNoQuestionLayout.setVisibility(View.VISIBLE);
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
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = null;

                    try {
                        builder = builderFactory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element rootElement = doc.getDocumentElement();

                        if (mQuestionDialog.isShowing())
                            mQuestionDialog.dismiss();

                        if (rootElement.getElementsByTagName("message").item(0) != null) {
                            Element message = (Element) rootElement.getElementsByTagName("message").item(0);
                            String mMessageTxt = message.getFirstChild().getNodeValue();
                            Toast.makeText(BranchQuestionActivity.this, mMessageTxt, Toast.LENGTH_SHORT).show();
                        }

                        start_count = "0";
                        GetQuestionListEvent qevent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
                        qevent.setHandler(mHttpHandler);
                        ConnectionService.getInstance().addAction(qevent);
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
    }; // end mHttpHandler

    /**
     * Renders mContents by position with one of two row layouts chosen by Utility.isTaiwan(). The
     * two branches fill the same fields from the same object fields.
     */
    class QuestionAdapter extends BaseAdapter {
        Context mContext;

        public QuestionAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(mContext);
        }

        LayoutInflater mInflater;
        int showType = 0;

        public int getCount() {
            return mContents.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (Utility.isTaiwan()) {
                ViewHolder holder = null;
                // A null convertView, or one that is a TextView, gets a fresh row and holder. Any
                // other recycled row must carry the holder set by a previous call, since its tag
                // is cast directly.
                if (v == null || v instanceof TextView) {
                    v = mInflater.inflate(R.layout.view_question_list_item, null);
                    holder = new ViewHolder();
                    holder.mAnswerLayout = (LinearLayout) v.findViewById(R.id.answer_layout);
                    holder.img1 = (PicImageView) v.findViewById(R.id.user_icon);
                    holder.userName = (TextView) v.findViewById(R.id.user_name);
                    holder.userQuestion = (TextView) v.findViewById(R.id.user_question);
                    holder.questionTime = (TextView) v.findViewById(R.id.user_time);
                    holder.answer = (TextView) v.findViewById(R.id.answer_content);
                    holder.answerTime = (TextView) v.findViewById(R.id.answer_time);
                    holder.problemPrivacy = (ImageView) v.findViewById(R.id.problem_privacy);
                    holder.ansPrivacy = (ImageView) v.findViewById(R.id.reply_privacy);
                    holder.dashLayout = (LinearLayout) v.findViewById(R.id.dash);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }

                // hide answer layout while is_reply = 0, show while = 1
                if (mContents.get(position).is_reply.equals("1")) {
                    holder.mAnswerLayout.setVisibility(View.VISIBLE);
                    holder.dashLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.dashLayout.setVisibility(View.GONE);
                    holder.mAnswerLayout.setVisibility(View.GONE);
                }

                try {
                    // Name, question and answer are stored URL-encoded and decoded as UTF-8, so
                    // "a+b%21" is shown as "a b!".
                    holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
                    String mp = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
                    String ma = mContents.get(position).answer;
                    holder.answer.setText(URLDecoder.decode(ma, "UTF-8"));
                    holder.userQuestion.setText(mp);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // check user question is secret or not.
                if (mContents.get(position).is_secret.equals("1"))
                    holder.problemPrivacy.setImageResource(R.drawable.qa_private);
                else
                    holder.problemPrivacy.setImageResource(R.drawable.qa_public);

                // reply is public only
                holder.ansPrivacy.setImageResource(R.drawable.qa_public);

                // insert time
                holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
                // Both timestamps are formatted even when is_reply is not "1"; the answer time is
                // then only hidden along with the answer layout.
                holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));

                //img
                if (mContents.get(position).wm_pic != null) {
                    String imgtype = mContents.get(position).wm_pic.replace("http://graph.facebook.com/", "");
                    imgtype = imgtype.substring(0, imgtype.indexOf("/"));
                    // set img to image view
                    holder.img1.setPic(mContents.get(position).wm_pic);
                }
            } else { // SINA LIST VIEW
                // This branch fills the same fields as above, but from
                // view_question_sina_list_item, and keeps its views in ViewHolderSina.
                ViewHolderSina holder = null;
                if (v == null || v instanceof TextView) {
                    v = mInflater.inflate(R.layout.view_question_sina_list_item, null);
                    holder = new ViewHolderSina();
                    holder.mAnswerLayout = (LinearLayout) v.findViewById(R.id.answer_layout);
                    holder.img1 = (PicImageView) v.findViewById(R.id.user_icon);
                    holder.userName = (TextView) v.findViewById(R.id.user_name);
                    holder.userQuestion = (TextView) v.findViewById(R.id.user_question);
                    holder.questionTime = (TextView) v.findViewById(R.id.user_time);
                    holder.answer = (TextView) v.findViewById(R.id.answer_content);
                    holder.answerTime = (TextView) v.findViewById(R.id.answer_time);
                    holder.answerTime = (TextView) v.findViewById(R.id.answer_time);
                    holder.problemPrivacy = (ImageView) v.findViewById(R.id.problem_privacy);
                    holder.ansPrivacy = (ImageView) v.findViewById(R.id.reply_privacy);
                    holder.dashLayout = (LinearLayout) v.findViewById(R.id.dash);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolderSina) v.getTag();
                }

                // hide answer layout while is_reply = 0, show while = 1
                if (mContents.get(position).is_reply.equals("1")) {
                    holder.mAnswerLayout.setVisibility(View.VISIBLE);
                    holder.dashLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.dashLayout.setVisibility(View.GONE);
                    holder.mAnswerLayout.setVisibility(View.GONE);
                }

                // check user question is secret or not.
                if (mContents.get(position).is_secret.equals("1"))
                    holder.problemPrivacy.setImageResource(R.drawable.qa_private);
                else
                    holder.problemPrivacy.setImageResource(R.drawable.qa_public);

                // reply is public only
                holder.ansPrivacy.setImageResource(R.drawable.qa_public);

                // insert answer
                holder.answer.setText(mContents.get(position).answer);
                // The raw answer set just above is replaced here by its decoded text, so the raw
                // value only remains if decoding fails.
                try {
                    holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
                    String mp = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
                    String ma = mContents.get(position).answer;
                    holder.answer.setText(URLDecoder.decode(ma, "UTF-8"));
                    holder.userQuestion.setText(mp);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // insert time
                holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
                // insert answer time
                holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
                //img
                if (mContents.get(position).wm_pic != null) {
                    // set img to image view
                    holder.img1.setPic(mContents.get(position).wm_pic);
                }
            }
            return v;
        }
    } //QuestionAdapter

    /**
     * Child views of one row, stored as the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        PicImageView img1;
        ImageView problemPrivacy;
        ImageView ansPrivacy;
        TextView userName, questionTime, answerTime;
        TextView userQuestion, answer;
        LinearLayout mAnswerLayout, dashLayout;
    }

    /**
     * Holds the same views for the Sina layout; its separate type matches the cast on rows
     * inflated from that layout.
     */
    class ViewHolderSina {
        PicImageView img1;
        ImageView problemPrivacy;
        ImageView ansPrivacy;
        TextView userName, questionTime, answerTime;
        TextView userQuestion, answer;
        LinearLayout mAnswerLayout, dashLayout;
    }

    /**
     * Each message builds a new add-question form, installs it in mQuestionDialog and shows it.
     * The message's content is not read.
     */
    Handler mShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RelativeLayout qsLayout = new RelativeLayout(BranchQuestionActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true puts the form under qsLayout, so the findViewById
            // calls below find its views there.
            inflater.inflate(R.layout.view_add_question_dialog, qsLayout, true);
            final EditText question = (EditText) qsLayout.findViewById(R.id.question_input);
            final CheckBox check = (CheckBox) qsLayout.findViewById(R.id.check_is_hide);
            final ImageView closes = (ImageView) qsLayout.findViewById(R.id.close);
            final Button add = (Button) qsLayout.findViewById(R.id.btn_send_question);

            mQuestionDialog.setContentView(qsLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mQuestionDialog.show();
            closes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mQuestionDialog.dismiss();
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows the add_question_title toast. Otherwise the check box
                    // selects "1" or "0" as the flag argument of AddQuestionEvent.
                    if (question.getText().length() > 0) {
                        String mQuestion = question.getText().toString();
                        AddQuestionEvent event;
                        if (check.isChecked())
                            event = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, mQuestion, "1", fb_id);
                        else
                            event = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, mQuestion, "0", fb_id);

                        // The reply goes to the AddQuestionEvent branch of mHttpHandler, which
                        // closes this dialog and reloads the list. Until then the dialog stays
                        // open, and each tap sends another request.
                        event.setHandler(mHttpHandler);
                        ConnectionService.getInstance().addAction(event);
                    } else
                        Toast.makeText(BranchQuestionActivity.this, getResources().getString(R.string.add_question_title), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
