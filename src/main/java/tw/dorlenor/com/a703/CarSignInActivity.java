/*
 * Runs a four-step member sign-up screen whose panels are shown one at a time: rules, personal
 * data, verification code, and a last step that opens the rental screen. Each network request is
 * wrapped in an event object, given the shared handler mHandler and queued on the
 * ConnectionService singleton. Replies come back through that handler's dispatchMessage, which
 * tells them apart by event class name. Replies whose what equals 10001 carry an XML string; it is
 * parsed into a DOM, and its status elements decide whether to advance to the next panel or show
 * the server's message. The one proDialog field serves every request that shows progress, and each
 * reply branch except the rules one dismisses it.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.CarConfirmVerifyCodeEvent;
import tw.dorlenor.com.a703.connection.event.CarGerMemRuleEvent;
import tw.dorlenor.com.a703.connection.event.CarGetVerifyCodeEvent;
import tw.dorlenor.com.a703.connection.event.CarSignInEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;

/**
 * Keeps no sign-up state beyond the form fields and the panels' visibility; moving between steps
 * is driven by server replies and button clicks, not by local flags.
 */
public class CarSignInActivity extends BaseActivity implements View.OnClickListener {

    private Button mBack;
    private Button mAgree;
    private Button mSend;
    private Button mConfirmCode;
    private Button mSendAgain;
    private Button mRent;
    /**
     * The four step panels; every switch between steps sets exactly one of them VISIBLE and the
     * other three GONE.
     */
    private RelativeLayout mSetp1;
    private ScrollView mSetp2;
    private ScrollView mSetp3;
    private RelativeLayout mSetp4;

    /**
     * Inputs of the data step, plus mCode on the code step; mId is read again for both
     * verification-code requests, so the ID typed in the data step is the one those requests send.
     */
    private EditText mName;
    private EditText mId;
    private EditText mPwd;
    private EditText mPwdConfirm;
    private EditText mTel;
    private EditText mEmail;
    private EditText mCode;

    /**
     * mRule is filled with the text of the member_rule element from the server; mMemServ holds a
     * fixed formatted notice set in onCreate.
     */
    private TextView mRule;
    private TextView mMemServ;

    /**
     * Shared by all requests that show progress; each new request replaces it with a freshly shown
     * dialog.
     */
    private ProgressDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_car_sign_in);

        mRule = (TextView) findViewById(R.id.member_rule);
        mMemServ = (TextView) findViewById(R.id.member_serve);
        mBack = (Button) findViewById(R.id.btn_back);
        mSetp1 = (RelativeLayout) findViewById(R.id.step_1_layout);
        mSetp2 = (ScrollView) findViewById(R.id.step_2_layout);
        mSetp3 = (ScrollView) findViewById(R.id.step_3_layout);
        mSetp4 = (RelativeLayout) findViewById(R.id.step_4_layout);
        mAgree = (Button) findViewById(R.id.agree);
        mSend = (Button) findViewById(R.id.step_2_next);
        mConfirmCode = (Button) findViewById(R.id.step_3_next);
        mSendAgain = (Button) findViewById(R.id.get_code_again);
        mRent = (Button) findViewById(R.id.step_4_next);

        mName = (EditText) findViewById(R.id.user_name);
        mId = (EditText) findViewById(R.id.user_id);
        mPwd = (EditText) findViewById(R.id.user_pwd);
        mPwdConfirm = (EditText) findViewById(R.id.user_pwd_confirm);
        mTel = (EditText) findViewById(R.id.user_tel);
        mEmail = (EditText) findViewById(R.id.user_email);
        mCode = (EditText) findViewById(R.id.comfirm_code);

        // All six buttons share onClick, which branches on the view id.
        mBack.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mConfirmCode.setOnClickListener(this);
        mSendAgain.setOnClickListener(this);
        mRent.setOnClickListener(this);

        // This placeholder, never shown, keeps the isShowing checks in mHandler from hitting null
        // when no request has shown a dialog yet.
        proDialog = new ProgressDialog(CarSignInActivity.this);

        // Asks for the membership rules as soon as the screen is built; no progress dialog is
        // shown for this request, and its reply fills mRule.
        CarGerMemRuleEvent event = new CarGerMemRuleEvent(CarSignInActivity.this);
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);

        // Black and red font tags colour parts of the fixed notice; Html.fromHtml turns them into
        // styled spans for the TextView.
        mMemServ.setText(Html.fromHtml("<font color=\"black\">新申請會員</font>，<font color=\"red\">自收到認證簡訊後次一工作天，方可享有會員租車優惠</font><font color=\"black\">，如遇假日順延至下一工作天，如有急需，請於上班時間洽客服專線0800-000-000，將有專人為您優先處理。 \n在新會員審核期間，您可以使用非會員租車。</font>"));
    }

    @Override
    protected void onResume() {
        // Hands this activity to the connection service on every return to the foreground, before
        // the base class resumes.
        ConnectionService.getInstance().setErrorMsg(CarSignInActivity.this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Finishing first and then overriding the transition makes this screen slide out
                // to the right.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.agree:
                // Moves from the rules to the data form; only visibility changes, so pressing it
                // again has no further effect.
                mSetp1.setVisibility(View.GONE);
                mSetp2.setVisibility(View.VISIBLE);
                mSetp3.setVisibility(View.GONE);
                mSetp4.setVisibility(View.GONE);
                break;
            case R.id.step_2_next:
                // Only zero length counts as empty, so a field that holds just spaces passes this
                // check.
                if (mName.getText().length() == 0 || mId.getText().length() == 0 || mPwd.getText().length() == 0 ||
                        mPwdConfirm.getText().length() == 0 || mTel.getText().length() == 0 || mEmail.getText().length() == 0) {
                    new AlertDialog.Builder(CarSignInActivity.this)
                            .setTitle("注意")
                            .setMessage("請填寫完整資料")
                            .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                    R.string.dialog_ok), null).show();
                } else {
                    // send stays false unless a branch below sets it, so any failed check stops
                    // the request from being queued.
                    String id = mId.getText().toString();
                    boolean send = false;

                    // Checks run in a fixed order and only the first failure is reported: the
                    // passwords must match exactly, then the email must pass LCRMUtility.isEmail,
                    // then the ID must have the expected shape.
                    if(!mPwd.getText().toString().equals(mPwdConfirm.getText().toString())){
                        new AlertDialog.Builder(CarSignInActivity.this)
                                .setTitle("注意")
                                .setMessage("確認密碼欄位是否與密碼欄位內容相同")
                                .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                        R.string.dialog_ok), null).show();
                    }else if(!LCRMUtility.isEmail(mEmail.getText().toString())){
                        new AlertDialog.Builder(CarSignInActivity.this)
                                .setTitle("注意")
                                .setMessage("請輸入正確格式之Email")
                                .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                        R.string.dialog_ok), null).show();
                    }else if(id.length() == 10){
                        // ID format: one letter followed by nine digits
                        String id_str = id.substring(0, 1);
                        String id_int = id.substring(1, 10);
                        // Both patterns are applied with matches(), so each whole substring must
                        // fit: "A123456789" passes, "AB23456789" fails because "B23456789"
                        // contains a letter, and "1234567890" fails because "1" is not a letter.
                        Pattern word = Pattern.compile("[a-zA-Z]+");
                        Matcher ma = word.matcher(id_str);
                        Pattern s = Pattern.compile("[0-9]+");
                        Matcher sa = s.matcher(id_int);
                        if(ma.matches() && sa.matches()){
                            send = true;
                        }else{
                            new AlertDialog.Builder(CarSignInActivity.this)
                                    .setTitle("注意")
                                    .setMessage("請輸入正確格式之身分證字號")
                                    .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                            R.string.dialog_ok), null).show();
                        }
                    }else if(id.length() != 10){
                        // Any other length, such as nine or eleven characters, gets the same
                        // message as a malformed ten-character ID.
                        new AlertDialog.Builder(CarSignInActivity.this)
                                .setTitle("注意")
                                .setMessage("請輸入正確格式之身分證字號")
                                .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                        R.string.dialog_ok), null).show();
                    }else{
                        send = true;
                    }

                    if(send){
                        // The two true arguments make the dialog indeterminate and cancelable, so
                        // the user can close it while the request is pending; the reply still
                        // arrives in mHandler afterwards.
                        proDialog = ProgressDialog.show(CarSignInActivity.this, "",
                                "處理中，請稍後。", true, true);
                        String name = mName.getText().toString();
                        String uid = mId.getText().toString();
                        String pwd = mPwd.getText().toString();
                        String tel = mTel.getText().toString();
                        String email = mEmail.getText().toString();

                        // The fields are read fresh here; a success reply for this event moves the
                        // screen to the code step.
                        CarSignInEvent event = new CarSignInEvent(CarSignInActivity.this, uid, pwd, name, tel, email);
                        event.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(event);
                    }
                }
                break;
            case R.id.step_3_next:
                // Only emptiness is checked locally; the server judges the code, and a success
                // reply opens the last step.
                if (mCode.getText().length() > 0) {
                    proDialog = ProgressDialog.show(CarSignInActivity.this, "",
                            "處理中，請稍後。", true, true);

                    CarConfirmVerifyCodeEvent event = new CarConfirmVerifyCodeEvent(CarSignInActivity.this,
                            mId.getText().toString(), mCode.getText().toString());
                    event.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(event);
                } else {
                    new AlertDialog.Builder(CarSignInActivity.this)
                            .setTitle("注意")
                            .setMessage("請輸入驗證碼")
                            .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                    R.string.dialog_ok), null).show();
                }
                break;
            case R.id.get_code_again:
                // Resending has no local check and sends whatever the ID field from the data step
                // holds, even if it is empty.
                proDialog = ProgressDialog.show(CarSignInActivity.this, "",
                        "處理中，請稍後。", true, true);

                CarGetVerifyCodeEvent event = new CarGetVerifyCodeEvent(CarSignInActivity.this, mId.getText().toString());
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
                break;
            case R.id.step_4_next:
                // Starts the rental screen and then finishes this one, so going back from the
                // rental screen does not return to the sign-up flow.
                startActivity(new Intent(CarSignInActivity.this, CarRentActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the replies of every event queued with this handler; the result of
     * getClassName(msg) is compared with each event's class name to pick a branch.
     */
    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(CarGerMemRuleEvent.class.getName())) {
                // Only a what of 10001 is handled; any other value leaves the rules text as it
                // was.
                if (msg.what == 10001) {
                    // msg.obj is cast to String, encoded as UTF-8 bytes and parsed into a DOM
                    // tree; the same parse steps repeat in every branch below.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        StringBuilder xmlText = new StringBuilder();
                        xmlText.append((String) msg.obj);
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlText.toString()
                                .getBytes("utf-8"));
                        InputSource inputSource = new InputSource(inputStream);
                        Document doc = db.parse(inputSource);
                        Element Data = doc.getDocumentElement();

                        // getElementsByTagName searches all descendants of the root element and
                        // item(0) takes the first match; its first child is the text node that
                        // holds the rule text.
                        Element rule = (Element) Data.getElementsByTagName("member_rule").item(0);
                        String mema = rule.getFirstChild().getNodeValue();

                        mRule.setText(mema);
                    } catch (SAXException e) {
                        // Parse failures are only printed, so mRule keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }else if (getClassName(msg).equals(CarSignInEvent.class.getName())) {
                // Dismissed before what is checked, so the dialog closes on every reply to this
                // event, including replies with another what or XML that fails to parse.
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        StringBuilder xmlText = new StringBuilder();
                        xmlText.append((String) msg.obj);
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlText.toString()
                                .getBytes("utf-8"));
                        InputSource inputSource = new InputSource(inputStream);
                        Document doc = db.parse(inputSource);
                        Element Data = doc.getDocumentElement();

                        // A reply without a join_status element is handled like a refusal: its
                        // message element is shown and the screen stays on the data step.
                        if(Data.getElementsByTagName("join_status").item(0) != null){
                            Element status = (Element) Data.getElementsByTagName("join_status").item(0);
                            String code = status.getFirstChild().getNodeValue();

                            // Only "Y" or "y" count as success; any other value, such as "N",
                            // keeps the user on the data step and shows the server's message.
                            if(code.equals("Y") || code.equals("y")){
                                mSetp1.setVisibility(View.GONE);
                                mSetp2.setVisibility(View.GONE);
                                mSetp3.setVisibility(View.VISIBLE);
                                mSetp4.setVisibility(View.GONE);
                            }else{
                                // The text shown comes straight from the first message element of
                                // the reply.
                                Element messag = (Element) Data.getElementsByTagName("message").item(0);
                                String mes = messag.getFirstChild().getNodeValue();

                                new AlertDialog.Builder(CarSignInActivity.this)
                                        .setTitle("注意")
                                        .setMessage(mes)
                                        .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                                R.string.dialog_ok), null).show();
                            }

                        }else{
                            Element messag = (Element) Data.getElementsByTagName("message").item(0);
                            String mes = messag.getFirstChild().getNodeValue();

                            new AlertDialog.Builder(CarSignInActivity.this)
                                    .setTitle("注意")
                                    .setMessage(mes)
                                    .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                            R.string.dialog_ok), null).show();
                        }
                    } catch (SAXException e) {
                        // On a parse error the progress dialog is already gone and nothing else is
                        // shown, so the user stays on the data step with no feedback.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(CarConfirmVerifyCodeEvent.class.getName())) {
                // Same dismissal rule as for the sign-in reply: the dialog closes whatever the
                // reply holds.
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        StringBuilder xmlText = new StringBuilder();
                        xmlText.append((String) msg.obj);
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlText.toString()
                                .getBytes("utf-8"));
                        InputSource inputSource = new InputSource(inputStream);
                        Document doc = db.parse(inputSource);
                        Element Data = doc.getDocumentElement();

                        // Unlike the sign-in reply, the verification reply carries its result in a
                        // status element.
                        Element status = (Element) Data.getElementsByTagName("status").item(0);
                        String codeStr = status.getFirstChild().getNodeValue();

                        // This success branch is the only way to reach the last step and its
                        // button that opens the rental screen.
                        if(codeStr.equals("Y") || codeStr.equals("y")){
                            mSetp1.setVisibility(View.GONE);
                            mSetp2.setVisibility(View.GONE);
                            mSetp3.setVisibility(View.GONE);
                            mSetp4.setVisibility(View.VISIBLE);
                        }else{
                            // On failure the code step stays visible, so the user can correct the
                            // code or ask for it again.
                            Element messag = (Element) Data.getElementsByTagName("message").item(0);
                            String mes = messag.getFirstChild().getNodeValue();

                            new AlertDialog.Builder(CarSignInActivity.this)
                                    .setTitle("注意")
                                    .setMessage(mes)
                                    .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                            R.string.dialog_ok), null).show();
                        }
                    } catch (SAXException e) {
                        // Parse errors are printed only; the dialog is already dismissed and the
                        // code step stays as it was.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(CarGetVerifyCodeEvent.class.getName())) {
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        StringBuilder xmlText = new StringBuilder();
                        xmlText.append((String) msg.obj);
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlText.toString()
                                .getBytes("utf-8"));
                        InputSource inputSource = new InputSource(inputStream);
                        Document doc = db.parse(inputSource);
                        Element Data = doc.getDocumentElement();

                        Element status = (Element) Data.getElementsByTagName("status").item(0);
                        String codeStr = status.getFirstChild().getNodeValue();

                        // Success only confirms in a dialog that the code was sent again; the
                        // visible panel stays on the code step.
                        if(codeStr.equals("Y") || codeStr.equals("y")){
                            new AlertDialog.Builder(CarSignInActivity.this)
                                    .setTitle("注意")
                                    .setMessage("驗證碼已重新發送")
                                    .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                            R.string.dialog_ok), null).show();
                        }else{
                            Element messag = (Element) Data.getElementsByTagName("message").item(0);
                            String mes = messag.getFirstChild().getNodeValue();

                            new AlertDialog.Builder(CarSignInActivity.this)
                                    .setTitle("注意")
                                    .setMessage(mes)
                                    .setPositiveButton(CarSignInActivity.this.getResources().getString(
                                            R.string.dialog_ok), null).show();
                        }
                    } catch (SAXException e) {
                        // Parse errors are printed only; the user sees no dialog for this reply.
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
}
