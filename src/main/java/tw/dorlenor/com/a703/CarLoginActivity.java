/*
 * Drives the car-rental member login screen. It switches between a login form and a logged-in
 * panel, and sends its requests to a shared ConnectionService. onCreate queues a server time
 * request. A login click queues a CarLoginEvent. All replies come back to one EventHandler as XML
 * strings. A successful login chains into a CarGetPointEvent. The point reply finally swaps the
 * layouts and opens CarRentMemberActivity. Login state (username, password, member id, points)
 * lives in static Utility accessors, so it outlives this activity and is read back in onCreate.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.CarGetPointEvent;
import tw.dorlenor.com.a703.connection.event.CarGetTimeEvent;
import tw.dorlenor.com.a703.connection.event.CarLoginEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.tool.Utility;

public class CarLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBanner;
    private TextView mID;
    private TextView mPoint;

    private EditText mUserName;
    private EditText mPassWord;
    private Button mLogin;
    private Button mNotMember;
    private Button mForgetPwd;
    private Button mRegister;
    private Button mLogout;
    private Button mRent;
    private Button mBack;
    private Button mOrderInfo;
    private Button mChangePW;

    private LinearLayout mLoginLayout;
    private RelativeLayout mLogoutLayout;

    /**
     * Created hidden in onCreate and replaced by a shown, cancelable dialog on each login click.
     * The login branch of the handler can therefore call isShowing on it even if no click has made
     * it visible.
     */
    private ProgressDialog proDialog;

    /**
     * One handler serves all three request types. It routes by the event class name that
     * getClassName reads from the message, and only acts when msg.what equals 10001. Each reply in
     * msg.obj is an XML string, encoded to UTF-8 bytes and parsed with DOM. A value is read as the
     * text of the first child of the first element with the given tag name.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            // A missing tag makes item(0) return null, and an unexpected reply type fails the
            // String cast. The resulting NullPointerException or ClassCastException is caught by
            // this outer catch, so the reply is dropped with no UI change and no log.
            try {
                if (getClassName(msg).equals(CarGetTimeEvent.class.getName())) {
                    if (msg.what == 10001) {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                            Element docEle = doc.getDocumentElement();

                            Element e = (Element) docEle.getElementsByTagName("time").item(0);

                            // The time text must parse as a long; a NumberFormatException here
                            // also lands in the outer catch, and the time difference is left as it
                            // was.
                            Long nowDate = Long.valueOf(e.getFirstChild().getNodeValue());

                            Utility.setCarTimeDiff(nowDate);

                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (getClassName(msg).equals(CarLoginEvent.class.getName())) {

                    // Dismissed before checking msg.what, so the progress dialog closes for a
                    // login reply whatever its status code.
                    if(proDialog.isShowing()){
                        proDialog.dismiss();
                    }

                    if (msg.what == 10001) {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                            Element docEle = doc.getDocumentElement();

                            Element e = (Element) docEle.getElementsByTagName("login_status").item(0);
                            String loginStatus = e.getFirstChild().getNodeValue();

                            // Only "Y" or "y" counts as success; any other status, including an
                            // empty one, takes the error branch.
                            if (loginStatus.equals("Y") || loginStatus.equals("y")) {

                                mOrderInfo.setVisibility(View.VISIBLE);

                                e = (Element) docEle.getElementsByTagName("member_id").item(0);
                                String memberId = e.getFirstChild().getNodeValue();

                                // The credentials stored are read from the text fields when the
                                // reply arrives, not when the request was sent. They match what
                                // was submitted only if the fields were not edited meanwhile. This
                                // call must come before the fields are cleared below.
                                Utility.carSetLoginData(mUserName.getText().toString(), mPassWord.getText().toString(), memberId);

                                // Reads back the username and password that carSetLoginData just
                                // stored, so the point request depends on the line above.
                                CarGetPointEvent event = new CarGetPointEvent(CarLoginActivity.this, Utility.carGetUsername(), Utility.carGetPassword());
                                event.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(event);

                                // The login layout is not hidden here; it stays visible until the
                                // point reply arrives. A failed point request therefore leaves the
                                // form on screen with the account already stored.
                                mID.setText(Html.fromHtml("<font color=#535353>帳號（身分證字號）：</font><font color=\"red\">" + Utility.carGetUsername() + "</font>"));

                                mUserName.setText("");
                                mPassWord.setText("");

                            } else {
                                // On failure the server's message text is trimmed and shown as is;
                                // a reply without a message element falls through to the outer
                                // catch and shows nothing.
                                e = (Element) docEle.getElementsByTagName("message").item(0);
                                String msgContent = e.getFirstChild().getNodeValue().trim();

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarLoginActivity.this);

                                alertDialog.setTitle("注意").setMessage(msgContent).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
                            }
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (getClassName(msg).equals(CarGetPointEvent.class.getName())) {
                    if (msg.what == 10001) {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                        try {
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                            Element docEle = doc.getDocumentElement();

                            Element e = (Element) docEle.getElementsByTagName("point").item(0);
                            String point = e.getFirstChild().getNodeValue().trim();

                            // Only the point reply hides the login form and shows the logged-in
                            // panel, so a successful login needs two round trips before the screen
                            // changes.
                            mPoint.setText(Html.fromHtml("<font color=#535353>您的紅利點數有</font><font color=\"red\"> " + point + " </font><font color=#535353>點</font>"));
                            mLoginLayout.setVisibility(View.GONE);
                            mLogoutLayout.setVisibility(View.VISIBLE);

                            Utility.carSetPoint(point);

                            // Every successful point reply opens CarRentMemberActivity, so logging
                            // in moves the user straight on to renting.
                            Intent intent = new Intent(CarLoginActivity.this, CarRentMemberActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_login);

        // The time request is queued before any view is looked up. Its reply only calls
        // Utility.setCarTimeDiff and touches no fields of this activity.
        CarGetTimeEvent timeEvent = new CarGetTimeEvent(CarLoginActivity.this);
        timeEvent.setHandler(mHandler);
        ConnectionService.getInstance().addAction(timeEvent);

        mBanner = (ImageView) findViewById(R.id.title_pic);
        mID = (TextView) findViewById(R.id.user_id);
        mPoint = (TextView) findViewById(R.id.point);

        mUserName = (EditText) findViewById(R.id.username);
        mPassWord = (EditText) findViewById(R.id.pwd);
        mLogin = (Button) findViewById(R.id.login);
        mNotMember = (Button) findViewById(R.id.no_member);
        mForgetPwd = (Button) findViewById(R.id.forget_pwd);
        mRegister = (Button) findViewById(R.id.sign_in);

        mLogout = (Button) findViewById(R.id.logout);
        mRent = (Button) findViewById(R.id.rent);
        mBack = (Button) findViewById(R.id.btn_back);
        mOrderInfo = (Button) findViewById(R.id.rent_info);
        mChangePW = (Button) findViewById(R.id.change_pw);

        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mLogoutLayout = (RelativeLayout) findViewById(R.id.logout_layout);

        proDialog = new ProgressDialog(CarLoginActivity.this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float mScale = getResources().getDisplayMetrics().density;

        mBanner.getLayoutParams().width = dm.widthPixels;
        // Keeps a 32:19 width-to-height ratio. The integer division happens first, so for a width
        // of 1080 the height is 1080 / 32 = 33, times 19 = 627, rather than 641.
        mBanner.getLayoutParams().height = (dm.widthPixels / 32) * 19;

        // An empty stored member id means logged out. Otherwise the panel is filled from the
        // stored username and points without a new request. mOrderInfo is not touched here, so its
        // visibility on entry comes from the layout.
        if(Utility.carGetMemberID().equals("")) {
            mLoginLayout.setVisibility(View.VISIBLE);
            mLogoutLayout.setVisibility(View.GONE);
        } else {
            mLoginLayout.setVisibility(View.GONE);
            mLogoutLayout.setVisibility(View.VISIBLE);

            mID.setText(Html.fromHtml("<font color=#535353>帳號（身分證字號）：</font><font color=\"red\">" + Utility.carGetUsername() + "</font>"));
            mPoint.setText(Html.fromHtml("<font color=#535353>您的紅利點數有</font><font color=\"red\"> " + Utility.carGetPoint() + " </font><font color=#535353>點</font>"));
        }

        mBack.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mNotMember.setOnClickListener(this);
        mForgetPwd.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mRent.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mOrderInfo.setOnClickListener(this);
        mChangePW.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Called on every resume, including return from the screens opened below. It runs before
        // super.onResume.
        ConnectionService.getInstance().setErrorMsg(CarLoginActivity.this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // Only the space character is rejected. Empty fields pass this check and are sent
                // to the server.
                if( mUserName.getText().toString().contains(" ") || mPassWord.getText().toString().contains(" ") ) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CarLoginActivity.this);
                    alertDialog.setTitle("注意").setMessage("帳密輸入錯誤").setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
                } else {
                    // Indeterminate and cancelable. Cancelling only hides the dialog; the queued
                    // login still completes, and its reply is handled as usual.
                    proDialog = ProgressDialog.show(this, "", "登入中，請稍後。", true, true);
                    CarLoginEvent event = new CarLoginEvent(CarLoginActivity.this, mUserName.getText().toString(), mPassWord.getText().toString());
                    event.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(event);
                }
                break;
            case R.id.no_member:
                startActivity(new Intent(CarLoginActivity.this, CarRentActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(CarLoginActivity.this, CarGetPwdActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.sign_in:
                startActivity(new Intent(CarLoginActivity.this, CarSignInActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_back:
                CarLoginActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Logging out is local only: it resets the layouts, calls Utility.carLogout and hides
            // the order button, with no request sent.
            case R.id.logout:
                mLoginLayout.setVisibility(View.VISIBLE);
                mLogoutLayout.setVisibility(View.GONE);
                Utility.carLogout();
                mOrderInfo.setVisibility(View.GONE);
                break;
            case R.id.rent:
                startActivity(new Intent(CarLoginActivity.this, CarRentMemberActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rent_info:
                startActivity(new Intent(CarLoginActivity.this, CarOrderInfoActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.change_pw:
                Intent intent = new Intent(CarLoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.vehicles.example/app/scr_app_001.aspx");
                intent.putExtra("title", "變更密碼");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Sends a screen view on every start. The user id is set only when LCRMUtility returns an
        // account, and getUserAccount is called twice for that.
        Tracker tracker =((AnalyticsApplication) getApplication()).getDefaultTracker();

        tracker.setScreenName("M024");
        if(LCRMUtility.getUserAccount(this) != null)
            tracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
        tracker.set("aid", "703");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
