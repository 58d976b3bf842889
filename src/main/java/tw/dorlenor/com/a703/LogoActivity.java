/*
 * Shows a splash screen while a chain of server requests runs, then routes the user to
 * verification, the main screen, or a login screen from the LCRM library. Each request is queued
 * on a ConnectionService with mHttpHandler attached. dispatchMessage picks a branch by the event
 * class named in the message, parses the XML reply, and queues the next request: time, then
 * account data, then WMID, then verify data. The verify reply schedules the routing decision,
 * which may add a token check. Steps share state through Utility (time difference, WMID, verify
 * flag, layout data) and the two app_sign fields. mLoginReceiver, registered after the time reply,
 * finishes the screen when a login result is broadcast.
 */
package tw.dorlenor.com.a703;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bellero.lcrm.connection.event.UserAuthCheckEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.UserAuthCheckObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.google.android.gcm.GCMRegistrar;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AccountEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetTimeEvent;
import tw.dorlenor.com.a703.connection.event.GetVerifyDataEvent;
import tw.dorlenor.com.a703.connection.event.GetWMIDEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.WMIDObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class LogoActivity extends BaseActivity {

    private static final String TAG = "LogoActivity";

    private TextView mText;
    private TextView mVersion;
    private Button mClose;
    private ProgressBar mProgress;

    /**
     * Passed to GCMRegistrar.register only when the WMID reply is handled.
     */
    private String senderId = "YOUR_SENDER_ID";
    /**
     * Both app_sign fields start empty. They are filled from the stored layout data just before a
     * login screen or auth check is started. The auth check branch reads them later to choose the
     * login screen again: "1" opens IndexActivity, and any other value opens ModeLoginActivity
     * with the remark as its hint.
     */
    private String app_sign_interface = "";
    private String app_sign_remark = "";

    /**
     * Child 0 is shown at start together with the progress bar. Child 1 replaces it when the
     * account reply carries stop "1", and mText then holds the stop message.
     */
    private ViewFlipper mFlipper;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        mFlipper = (ViewFlipper) findViewById(R.id.logo_switcher);
        mText = (TextView) findViewById(R.id.app_msg);
        mVersion = (TextView) findViewById(R.id.app_ver);
        mClose = (Button) findViewById(R.id.close_app);
        mProgress = (ProgressBar) findViewById(R.id.logo_progress);

        Utility.getSystemTime();
        mFlipper.setDisplayedChild(0);

        // Without a network no request is queued, so the startup chain never begins and only the
        // toast and the hidden progress bar remain.
        if (!Utility.detectNetWorkfunction(this)) {
            mProgress.setVisibility(View.GONE);
            Toast.makeText(this, getResources().getString(R.string.toast_no_network), Toast.LENGTH_LONG).show();
        } else {
            mProgress.setVisibility(View.VISIBLE);
            // First link of the chain; its reply is handled by the GetTimeEvent branch of
            // mHttpHandler.
            GetTimeEvent event = new GetTimeEvent(this);
            event.setHandler(mHttpHandler);
            ConnectionService.getInstance().addAction(event);
        }

        mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion.setText("Ver. " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not add a second one, so running this on every launch is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Extras are only logged here; they do not change the startup flow.
        if (getIntent().getExtras()!=null) {
            for (String key :getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so coming back to this screen hands it to
        // ConnectionService.setErrorMsg again.
        ConnectionService.getInstance().setErrorMsg(this);

        super.onResume();
    }

    /**
     * One handler serves every request started from this screen. Each branch acts only when
     * msg.what is 10001; any other value is ignored, and the chain stops there. msg.obj is the
     * reply XML as a String, encoded to UTF-8 bytes for the DOM parser.
     */
    EventHandler mHttpHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(GetTimeEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = factory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        // The first child node of the first get_time element must itself be named
                        // time, as in <get_time><time>12345</time></get_time>. If whitespace comes
                        // first, that child is a text node named "#text", the check fails and
                        // nothing further happens.
                        Element sub = (Element) root.getElementsByTagName("get_time").item(0);
                        NodeList nd = sub.getChildNodes();

                        if (nd.item(0).getNodeName().equals("time")) {
                            String timeStamp = "";

                            // Older platforms may split the text into several nodes
                            if (Build.VERSION.SDK_INT <= 10) {
                                timeStamp = new String();
                                for (int i = 0; i < nd.item(0).getChildNodes().getLength(); i++) {
                                    timeStamp = timeStamp + nd.item(0).getChildNodes().item(i).getNodeValue();
                                }
                            } else {
                                // Only the first text child is read here. An empty time element
                                // leaves timeStamp as "", Long.valueOf then throws
                                // NumberFormatException, the catch below swallows it, and the
                                // chain stops.
                                if (nd.item(0).getFirstChild() != null) {
                                    timeStamp = nd.item(0).getFirstChild().getNodeValue();
                                }
                            }

                            BelleRoLog.e("Service time" + timeStamp);

                            // For the example above, "12345" becomes 12345L before it reaches
                            // Utility.setTimeDiff.
                            Utility.setTimeDiff(Long.valueOf(timeStamp));

                            // LCRM is set up here, before the receiver is registered and before
                            // any LCRM login screen can be launched later in the chain.
                            LCRM.initLCRM(LogoActivity.this, "https://member-login.example/", Utility.getAID());

                            // Listens for both the LCRM completion action and the failure action.
                            // From API 33 the receiver is registered as not exported, so
                            // broadcasts from other apps are not delivered to it.
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
                            intentFilter.addAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                registerReceiver(mLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                registerReceiver(mLoginReceiver, intentFilter);
                            }

                            // Next link: the account and layout request, handled by the
                            // AccountEvent branch.
                            AccountEvent AccountEvent = new AccountEvent(LogoActivity.this, Utility.getAID());
                            AccountEvent.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(AccountEvent);
                        }
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetWMIDEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = factory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        // The children of get_wmid_info are handed to WMIDObject.setData. The wmid
                        // it yields is kept in Utility, where syncWithLCRM reads it later.
                        Element sub = (Element) root.getElementsByTagName("get_wmid_info").item(0);

                        WMIDObject wmidresult = new WMIDObject();
                        wmidresult.setData(sub.getChildNodes());
                        Utility.setWMID(wmidresult.wmid);
                        // Registers for push once the WMID is known; the id reaches the server
                        // with it (GCMIntentService.onRegistered).
                        GCMRegistrar.register(LogoActivity.this, senderId);
                        // Next link: the verify request, handled by the GetVerifyDataEvent branch.
                        GetVerifyDataEvent event = new GetVerifyDataEvent(LogoActivity.this, Utility.getAID());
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
            } else if (getClassName(msg).equals(GetVerifyDataEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = factory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        // The tag name is matched literally as "vertify". Text "0" clears the
                        // verify flag, and any other text sets it.
                        Element sub = (Element) root.getElementsByTagName("vertify").item(0);

                        if (sub.getFirstChild().getNodeValue().equals("0")) {
                            Utility.setIsVirify(false);
                        } else {
                            Utility.setIsVirify(true);
                        }

                        // Routing runs on a separate thread after sleeping 3000 ms, so the splash
                        // stays visible at least that long after the verify reply. An interrupt is
                        // only logged, and routing still proceeds.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // This layout data was stored by the AccountEvent branch, which
                                // always runs earlier in the chain.
                                tw.dorlenor.com.a703.object.AccountObject account = Utility.getAPPLayoutData();

                                // Checks run in this order: the verify flag goes to
                                // VerifyActivity. Otherwise, app_sign_request "0" (after trim)
                                // goes to MainActivity with no login. Otherwise, a missing stored
                                // LCRM account opens a login screen. Otherwise, the stored
                                // account's token is checked.
                                if (Utility.isVerify()) {
                                    Intent it = new Intent(LogoActivity.this, VerifyActivity.class);
                                    // CLEAR_TOP together with finish keeps the splash off the back
                                    // stack once the user moves on.
                                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(it);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    finish();
                                } else {
                                    if (account.app_sign_request.trim().equals("0")) {
                                        Intent it = new Intent(LogoActivity.this, MainActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(it);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        finish();
                                    } else {
                                        // The login screens are started without finish, so this
                                        // activity stays alive for mLoginReceiver to get the
                                        // result and close it.
                                        if (LCRMUtility.getUserAccount(LogoActivity.this) == null) {
                                            app_sign_interface = account.app_sign_interface;
                                            app_sign_remark = account.app_sign_remark;
                                            // Only the exact string "1" selects IndexActivity.
                                            // Both library screens receive the same action and the
                                            // isStart extra, and ModeLoginActivity also gets the
                                            // remark as its hint.
                                            if (account.app_sign_interface.equals("1")) {
                                                Intent i = new Intent(LogoActivity.this, IndexActivity.class);
                                                i.setAction("com.bellero.lcrm.backafterlogin");
                                                i.putExtra("isStart", true);
                                                startActivity(i);
                                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                            } else {
                                                Intent i = new Intent(LogoActivity.this, ModeLoginActivity.class);
                                                i.setAction("com.bellero.lcrm.backafterlogin");
                                                i.putExtra("hint", account.app_sign_remark);
                                                i.putExtra("isStart", true);
                                                startActivity(i);
                                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                                            }
                                        } else {
                                            // Needed if the auth check sends the user back to login
                                            app_sign_interface = account.app_sign_interface;
                                            app_sign_remark = account.app_sign_remark;
                                            AccountObject LCAccount = LCRMUtility.getUserAccount(LogoActivity.this);
                                            UserAuthCheckEvent AuthEvent = new UserAuthCheckEvent(LogoActivity.this, LCAccount.usertoken);
                                            AuthEvent.setHandler(mHttpHandler);
                                            // This goes through the LCRM library's own
                                            // ConnectionService rather than the app's, yet it
                                            // carries mHttpHandler, so the reply still reaches the
                                            // UserAuthCheckEvent branch.
                                            com.bellero.lcrm.connection.ConnectionService.getInstance().addAction(AuthEvent);
                                        }

                                    }
                                }
                            }
                        }.start();

                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(UserAuthCheckEvent.class.getName())) {

                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = factory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();
                        // The children of auth_user_check fill a UserAuthCheckObject, whose
                        // statusCode picks the outcome by exact, case-sensitive comparison.
                        Element sub = (Element) root.getElementsByTagName("auth_user_check").item(0);
                        UserAuthCheckObject uacObj = new UserAuthCheckObject();
                        uacObj.setDatas(sub.getChildNodes());
                        // Only "D101" keeps the stored account and opens MainActivity. Every other
                        // code clears the account and reopens the login screen chosen by
                        // app_sign_interface.
                        if (uacObj.statusCode.equals("D101")) {
                            Intent intent = new Intent(LogoActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            finish();

                        } else if (uacObj.statusCode.equals("D102")) {
                            // Clearing the stored account means the next launch skips the auth
                            // check and goes straight to the login screen.
                            LCRMUtility.setUserAccount(LogoActivity.this, null);

                            if (app_sign_interface.equals("1")) {
                                Intent i = new Intent(LogoActivity.this, IndexActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            } else {
                                Intent i = new Intent(LogoActivity.this, ModeLoginActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("hint", app_sign_remark);
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            }

                        } else if (uacObj.statusCode.equals("G003")) {
                            // "G003" differs from the other failing codes only by first showing
                            // the server's message as a toast.
                            Toast.makeText(LogoActivity.this, uacObj.message, Toast.LENGTH_SHORT).show();
                            LCRMUtility.setUserAccount(LogoActivity.this, null);

                            if (app_sign_interface.equals("1")) {
                                Intent i = new Intent(LogoActivity.this, IndexActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            } else {
                                Intent i = new Intent(LogoActivity.this, ModeLoginActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("hint", app_sign_remark);
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            }
                        } else {
                            // Any unrecognised status code is handled the same way as "D102".
                            LCRMUtility.setUserAccount(LogoActivity.this, null);

                            if (app_sign_interface.equals("1")) {
                                Intent i = new Intent(LogoActivity.this, IndexActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            } else {
                                Intent i = new Intent(LogoActivity.this, ModeLoginActivity.class);
                                i.setAction("com.bellero.lcrm.backafterlogin");
                                i.putExtra("hint", app_sign_remark);
                                i.putExtra("isStart", true);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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

            } else if (getClassName(msg).equals(AccountEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder dBuilder = factory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        Element sub = (Element) root.getElementsByTagName("get_account").item(0);

                        // The full name is needed because the LCRM library's AccountObject is
                        // imported under the same simple name.
                        tw.dorlenor.com.a703.object.AccountObject accountData = new tw.dorlenor.com.a703.object.AccountObject();
                        accountData.setAccountData(sub.getChildNodes());
                        // The layout data is stored before the stop check, because the routing
                        // thread reads it later.
                        Utility.setAPPLayoutData(accountData);

                        // Only stop "1" ends the chain, showing the stop message on flipper child
                        // 1. Any other value continues with the WMID request, which sends the AID
                        // and the IMEI.
                        if (accountData.stop.equals("1")) {
                            mFlipper.setDisplayedChild(1);
                            mText.setText(accountData.stop_message);
                        } else {
                            GetWMIDEvent event = new GetWMIDEvent(LogoActivity.this, Utility.getAID(), Utility.getIMEI(LogoActivity.this));
                            event.setHandler(mHttpHandler);
                            ConnectionService.getInstance().addAction(event);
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
        }
    };

    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A completion broadcast without an "account" extra is ignored, and the screen stays
            // open. A failure broadcast closes the splash.
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject obj = (AccountObject) intent.getSerializableExtra("account");

                if (obj != null) {
                    // The account must be stored first, because syncWithLCRM reads it back from
                    // LCRMUtility.
                    LCRMUtility.setUserAccount(context, obj);
                    syncWithLCRM();
                    Intent it = new Intent(LogoActivity.this, MainActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    finish();
                }
            } else if (intent.getAction().equals(
                    "com.bellero.lcrmlibrary.LOGIN_FAILED")) {
                finish();
            }
        }
    };

    /**
     * Queues an UpdateFBInfoEvent carrying the AID, the stored WMID, and the card number, name and
     * photo of the stored LCRM account, with null for two arguments. No handler is attached, so
     * its reply is not handled here. It requires a stored account, which the receiver sets just
     * before calling it.
     */
    void syncWithLCRM() {
        UpdateFBInfoEvent event = new UpdateFBInfoEvent(LogoActivity.this,
                Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(
                LogoActivity.this).card_num, LCRMUtility.getUserAccount(
                LogoActivity.this).name, null, null, LCRMUtility.getUserAccount(
                LogoActivity.this).photo);
        ConnectionService.getInstance().addAction(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is the case caught below.
            unregisterReceiver(mLoginReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver is only registered once the server time arrived
            e.printStackTrace();
        }
    }

}
