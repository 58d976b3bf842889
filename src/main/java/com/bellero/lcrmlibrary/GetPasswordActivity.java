/*
 * Requests a password from the server by email address or by phone number; the mode is fixed at
 * launch by the MODE extra. A click on the get button checks the input, then queues a
 * GetPasswordEvent on ConnectionService with mHanler attached. mHanler parses the XML reply and
 * passes its message to buildAlertDialog. An "L000" status makes the dialog's OK button close the
 * screen with RESULT_OK, while any other status leaves the screen open. Input errors reuse the
 * same dialog with an OK button that only dismisses.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPasswordEvent;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GetPasswordActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key that selects the mode; a missing extra defaults to MODE_EMAIL, and any
     * value other than MODE_EMAIL is treated as phone.
     */
    public static final String MODE = "mode";
    public static final int MODE_EMAIL = 0;
    public static final int MODE_PHONE = 1;

    private RelativeLayout mBack;
    private RelativeLayout mGetPW;
    private LinearLayout mEmailLayout;
    private LinearLayout mPhoneLayout;
    private EditText mEmail;
    private EditText mPhone;
    /**
     * Read once in onCreate; it decides both which layout is visible and which field onClick
     * sends.
     */
    private int mGetMode;

    //Dialog
    private Dialog mAlertDialog;
    private View mAlertView;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        mBack = (RelativeLayout)findViewById(R.id.btn_back);
        mGetPW = (RelativeLayout)findViewById(R.id.btn_getpw);
        mEmailLayout = (LinearLayout)findViewById(R.id.getpw_email_layout);
        mPhoneLayout = (LinearLayout)findViewById(R.id.getpw_phone_layout);
        mEmail = (EditText)findViewById(R.id.input_email);
        mPhone = (EditText)findViewById(R.id.input_phone);

        // A single dialog serves both server replies and input errors, and each buildAlertDialog
        // call replaces its content.
        mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGetMode = getIntent().getIntExtra(MODE, MODE_EMAIL);
        if(mGetMode == MODE_EMAIL) {
            mEmailLayout.setVisibility(View.VISIBLE);
            mPhoneLayout.setVisibility(View.GONE);
        } else {
            mEmailLayout.setVisibility(View.GONE);
            mPhoneLayout.setVisibility(View.VISIBLE);
        }

        // Both buttons go to this activity's onClick, which tells them apart by view id.
        mBack.setOnClickListener(this);
        mGetPW.setOnClickListener(this);
    }

    /**
     * Acts only on GetPasswordEvent replies whose what is 10001. The reply string is parsed as
     * XML, and the first statusCode and message elements decide which dialog appears; without a
     * message element nothing is shown.
     */
    EventHandler mHanler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            String className = getClassName(msg);
            if(className.equals(GetPasswordEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();
                        NodeList node = root.getElementsByTagName("statusCode");
                        if(node.getLength() > 0) {
                            Element element = (Element) node.item(0);
                            // "L000" uses type 0, whose OK button closes the screen; any other
                            // code uses type 1, whose OK button only dismisses.
                            if(element.getFirstChild().getNodeValue().equals("L000")) {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    buildAlertDialog(0, element.getFirstChild().getNodeValue());
                                }
                            } else {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    buildAlertDialog(1, element.getFirstChild().getNodeValue());
                                }
                            }
                        }
                    } catch (SAXException e) {
                        // Failures are only printed, and no dialog appears.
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
     * Type 0 sets OK to return RESULT_OK with an empty intent, finish, play the slide-out
     * animation and dismiss; type 1 only dismisses. Both types hide the image. Any other type
     * leaves OK without a listener set here.
     */
    void buildAlertDialog(int type, String text){
        mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
        mAlertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout btnOK = (RelativeLayout)mAlertView.findViewById(R.id.btn_ok);
        TextView alertMsg = (TextView)mAlertView.findViewById(R.id.alert_msg);
        ImageView alertImage = (ImageView)mAlertView.findViewById(R.id.alert_img);
        alertMsg.setText(text);

        if(type == 0) {
            alertImage.setVisibility(View.GONE);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    GetPasswordActivity.this.setResult(RESULT_OK, intent);
                    GetPasswordActivity.this.finish();
                    GetPasswordActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    mAlertDialog.dismiss();
                }
            });
        } else if(type == 1) {
            alertImage.setVisibility(View.GONE);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        }
        // A reply that arrives after back has closed the screen has no window to show in.
        if (!isFinishing())
            mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller gets the default canceled result,
        // unlike the success path through the dialog.
        if(v.getId() == R.id.btn_back) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if(v.getId() == R.id.btn_getpw) {
            if(mGetMode == MODE_EMAIL) {
                // Email mode requires a valid email format; phone mode only requires non-empty
                // text, with no format check.
                if(LCRMUtility.isEmail(mEmail.getText().toString())) {
                    GetPasswordEvent event = new GetPasswordEvent(this, mEmail.getText().toString());
                    event.setHandler(mHanler);
                    ConnectionService.getInstance().addAction(event);
                } else {
                    buildAlertDialog(1, getResources().getString(R.string.text_getpw_hint_mail));
                }
            } else {
                if(mPhone.getText().length() > 0) {
                    // The phone number goes into the same single-string GetPasswordEvent
                    // constructor as an email address, so the event receives one string in either
                    // mode.
                    GetPasswordEvent event = new GetPasswordEvent(this, mPhone.getText().toString());
                    event.setHandler(mHanler);
                    ConnectionService.getInstance().addAction(event);
                } else {
                    buildAlertDialog(1, getResources().getString(R.string.text_getpw_hint_phone));
                }
            }
        }
    }
}
