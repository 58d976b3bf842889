/*
 * Shows a pull-to-load list of shopping types fetched in pages from ConnectionService, and a popup
 * with a cart message from the server. onCreate reads the ids from the Intent, registers a login
 * receiver and queues the first GetShoppingTypeEvent. mHttpHandler parses each reply, appends rows
 * to mContentList for ShoppingTypeAdapter and advances start_count; once rows exist it queues a
 * GetPaypalMsgEvent whose reply fills mCart_Message. The share button posts to mShowHandler, which
 * displays that message in a custom dialog. The receiver is removed in onDestroy, and onStart
 * reports a screen view to Analytics.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingTypeEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.ShoppingTypeObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.IntegrateCertSlidingDrawer;
import tw.dorlenor.com.a703.view.RefreshListView;

public class ShoppingCartPaypalActivity extends BaseActivity implements OnClickListener {

    /**
     * Values from the launching Intent; the three ids are sent with every list request.
     */
    private String aid, moid, apid, title;
    RefreshListView mylistview;
    /**
     * Offset of the next page as a decimal string. It starts at "0" and grows by each reply's
     * count, so a first reply with count 20 moves it to "20".
     */
    String start_count = "0";
    /**
     * Text shown by the share popup; stays empty until a GetPaypalMsgEvent reply contains a
     * message element.
     */
    private String mCart_Message = "";
    private Button mMessage, mBack;
    private TextView mTitle;
    IntegrateCertSlidingDrawer mShoppingCert;
    /**
     * Reacts only to LCRM.ACTION_LOGIN_COMPLETED carrying a non-null account extra. The account is
     * stored through LCRMUtility and an UpdateFBInfoEvent is queued with no handler, so its reply
     * is not read here.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject account = (AccountObject) intent
                        .getSerializableExtra("account");
                if (account != null) {
                    //登入成功
                    LCRMUtility.setUserAccount(context, account);
                    UpdateFBInfoEvent action = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num, "Test", null, null, null);
                    ConnectionService.getInstance().addAction(action);
                }
            }
        }
    };


    @Override
    protected void onResume() {
        // Hands this activity to ConnectionService on every resume, before the superclass's
        // onResume runs.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    /**
     * 销毁BroadCastReceiver
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Registered in onCreate.
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        aid = getIntent().getStringExtra("aid");
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_paypal_shopping_cert);
        // The background is loaded only when layout data has an inside value. The callback
        // replaces the window background only on LOAD_SUCCESS, so a failed load keeps the theme
        // background.
        if (Utility.getAPPLayoutData().inside != null) {
            ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {

                @Override
                public void result(int status, String url, Object obj) {
                    if (status == LoadCallback.LOAD_SUCCESS) {
                        @SuppressWarnings("deprecation")
                        BitmapDrawable bg = new BitmapDrawable(getResources(), (Bitmap) obj);
                        getWindow().setBackgroundDrawable(bg);
                    }
                }
            });
        }
        mylistview = (RefreshListView) findViewById(R.id.test_list);
        mylistview.setDivider(null);
        mMessage = (Button) findViewById(R.id.btn_share);
        mMessage.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.album_title_name);
        mTitle.setText(title);
        mBack = (Button) findViewById(R.id.btn_back);
        mBack.setOnClickListener(this);
        mShoppingCert = (IntegrateCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
        // The flag argument exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps away from this receiver. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED));
        }

        // First page request, with start_count still "0". mHttpHandler is already non-null here
        // because field initializers run before onCreate.
        GetShoppingTypeEvent action = new GetShoppingTypeEvent(this,
                aid, moid, apid, start_count);
        action.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(action);


        mAdapter = new ShoppingTypeAdapter(this);
        mylistview.setAdapter(mAdapter);
        // Each pull sends the current start_count, so it fetches the page after the rows already
        // loaded rather than starting again from zero.
        mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                GetShoppingTypeEvent action = new GetShoppingTypeEvent(ShoppingCartPaypalActivity.this,
                        aid, moid, apid, start_count);
                action.setHandler(mHttpHandler);
                ConnectionService.getInstance().addAction(action);
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        if (Utility.getLoginSwitch()) {
            Utility.isTaiwan();
        }
        super.onRestart();
    }

    /**
     * Grows across pages: each list reply appends to it, and nothing here clears it.
     */
    ArrayList<ShoppingTypeObject> mContentList = new ArrayList<ShoppingTypeObject>();
    ShoppingTypeAdapter mAdapter;
    /**
     * One handler serves both request kinds. It tells them apart by comparing getClassName's
     * result with the events' full class names, so these strings must match if those classes move.
     */
    EventHandler mHttpHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (this.getClassName(msg).equals("tw.dorlenor.com.a703.connection.event.GetShoppingTypeEvent")) {
                if (msg.what == 10001) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                        Document doc = documentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element docEle = doc.getDocumentElement();

                        // Each list element becomes one ShoppingTypeObject built from its child
                        // nodes and appended in reply order.
                        NodeList nodeList_module = docEle.getElementsByTagName("list");
                        for (int i = 0; i < nodeList_module.getLength(); i++) {

                            Element node = (Element) nodeList_module.item(i);
                            ShoppingTypeObject module = new ShoppingTypeObject();
                            module.setModuleContentData(node.getChildNodes());
                            mContentList.add(module);
                        }
                        // mAdapter is assigned only after the first request is queued, so this
                        // check covers a reply handled before that assignment.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Ends the pull animation before the follow-up request and paging steps
                        // below.
                        mylistview.onRefreshComplete();

                        // Uses the first row of the whole list, so every later page queues the
                        // same message request for the same cid, and the drawer gets that cid
                        // again.
                        if (mContentList.size() > 0) {
                            mShoppingCert.setCID(moid, apid, mContentList.get(0).cid);
                            GetPaypalMsgEvent act = new GetPaypalMsgEvent(ShoppingCartPaypalActivity.this,
                                    Utility.getAID(), mContentList.get(0).cid, moid, apid);
                            act.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(act);
                        }
                        // count and page come from the first element of each name. If count is
                        // below page, pulls are turned off: count 7 with page 20 disables them,
                        // while count 20 with page 20 keeps them on.
                        NodeList countNode = docEle.getElementsByTagName("count");
                        int length1 = Integer.valueOf(((Element) countNode.item(0))
                                .getFirstChild()
                                .getNodeValue());
                        NodeList pageNode = docEle.getElementsByTagName("page");
                        int length2 = Integer.valueOf(((Element) pageNode.item(0))
                                .getFirstChild()
                                .getNodeValue());
                        if (length1 < length2) {
                            mylistview.setRefreshable(false);
                        } else {
                            mylistview.setRefreshable(true);
                        }
                        // Example: start_count "20" with count 20 gives "40" for the next pull.
                        int current = Integer.valueOf(start_count);
                        start_count = Integer.toString(current + length1);

                    } catch (SAXException e) {
                        // Parsing fails before any rows are added, so here the pull is not ended
                        // and start_count keeps its value.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed page ends the pull too, so the user can pull for it again.
                    mylistview.onRefreshComplete();
                }
            } else if (this.getClassName(msg).equals("tw.dorlenor.com.a703.connection.event.GetPaypalMsgEvent")) {
                // Parsed without checking msg.what. Only the first message element is read, with
                // the text of any nested nodes included; when none exists, mCart_Message keeps its
                // earlier value.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                    Document doc = documentBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                    Element docEle = doc.getDocumentElement();

                    NodeList nodeList_module = docEle.getElementsByTagName("message");
                    BelleRoLog.e("in: ");
                    if (nodeList_module.getLength() > 0) {
                        Element node = (Element) nodeList_module.item(0);
                        BelleRoLog.e("message: " + node.getTextContent());
                        mCart_Message = node.getTextContent();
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
     * Shopping Type Adapter
     */
    class ShoppingTypeAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;

        public ShoppingTypeAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mContentList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView, or one that is a TextView, gets a freshly inflated row and a new
            // holder; any other recycled view reuses the holder stored in its tag.
            if (convertView == null || convertView instanceof TextView) {
                convertView = mInflater.inflate(R.layout.view_shopping_type_list_item, null);
                holder = new ViewHolder();
                holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
                holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
                holder.sum = (TextView) convertView.findViewById(R.id.item_module_sum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText(mContentList.get(position).title);
            // A sum of 5 is shown as " (5)".
            holder.sum.setText(" (" + mContentList.get(position).sum + ")");
            // setPic is skipped for a null or empty icon.
            if (mContentList.get(position).icon != null && !mContentList.get(position).icon.equals("")) {
                holder.img.setPic(mContentList.get(position).icon);
            }
            // Each bind replaces the row's listener; a tap only sets the left-push transition.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        PicImageView img;
        TextView content;
        public TextView sum;
    }

    /**
     * Adds the right-push exit animation after the default back handling, matching btn_back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.btn_share:
                // The popup is built in mShowHandler rather than here; message 0 carries no data.
                mShowHandler.sendEmptyMessage(0);
                break;

        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it uses that
     * thread's looper. Each message builds a new dialog, so every tap opens a fresh popup.
     */
    Handler mShowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RelativeLayout dialogView = new RelativeLayout(ShoppingCartPaypalActivity.this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates the explanation layout into a new RelativeLayout, which then becomes the
            // dialog's content at full width and height.
            layoutInflater.inflate(R.layout.view_booking_explain, dialogView, true);

            //取得itemview中的物件
            TextView message = (TextView) dialogView.findViewById(R.id.booking_explain);
            ImageView close_btn = (ImageView) dialogView.findViewById(R.id.close);

            //客制化diglog
            final Dialog dialog = new Dialog(ShoppingCartPaypalActivity.this, R.style.CustomDialogTheme);
            dialog.setContentView(dialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            dialog.show();

            // Reads mCart_Message when the tap is handled, so the popup is empty if the message
            // reply has not arrived yet.
            message.setText(mCart_Message);

            close_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };


    /**
     * Sends one screen view per start, with screen name "M022" and a fixed "aid" of "703"; userId
     * is set from the stored account's card number only when an account exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("M022");
        // Send a screen view.
        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
