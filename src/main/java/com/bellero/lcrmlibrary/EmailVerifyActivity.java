/*
 * Shows the user's email address, lets them replace it, asks the server to send a verification
 * code to it and submits the code the user types back. Three layouts (show, edit and verify) share
 * the screen, and the click handlers switch which one is visible. Each request is queued on
 * ConnectionService with mHandler attached. mHandler parses the XML reply string, choosing a
 * branch by the class of the event that produced it and then by its statusCode element.
 * mEmailString carries the address into every request, and mFirstSend decides whether a send reply
 * is acted on. A successful verification ends the screen with RESULT_OK.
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
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.CheckEmailEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.SendCertificationEvent;
import com.bellero.lcrm.connection.event.VerifyEvent;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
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

public class EmailVerifyActivity extends Activity {
    /**
     * Intent extra key for the starting address; when present, the address is shown and mFirstSend
     * is set.
     */
    public static final String EMAIL = "email";
    private RelativeLayout mBack;
    private RelativeLayout mConfirm;
    private RelativeLayout mResend;
    private LinearLayout mShowLayout;
    private LinearLayout mEditLayout;
    private LinearLayout mVerifyLayout;
    private RelativeLayout mBtnEditEmail;
    private RelativeLayout mChangeMail;
    private RelativeLayout mBtnNext;
    private EditText mVerifyCode;
    private EditText mNewEmail;
    private TextView mShowEmail;
    /**
     * Address used by every send and verify request: set from the intent extra or, once the format
     * check passes, from the edit field before the server has checked it.
     */
    private String mEmailString;

    //Controller
    private boolean mFirstSend = false;

    //Dialog
    private Dialog mAlertDialog;
    /**
     * View most recently inflated into the shared dialog; buildAlertDialog replaces it on each
     * call.
     */
    private View mAlertView;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verify);
        mBack = (RelativeLayout)findViewById(R.id.btn_back);
        mConfirm = (RelativeLayout)findViewById(R.id.btn_confirm);
        mResend = (RelativeLayout)findViewById(R.id.btn_resend);
        mShowLayout = (LinearLayout)findViewById(R.id.show_email_layout);
        mEditLayout = (LinearLayout)findViewById(R.id.edit_email_layout);
        mVerifyLayout = (LinearLayout)findViewById(R.id.verify_email_layout);
        mBtnEditEmail = (RelativeLayout)findViewById(R.id.btn_edit_email);
        mChangeMail = (RelativeLayout)findViewById(R.id.btn_confirm_deit);
        mBtnNext = (RelativeLayout)findViewById(R.id.btn_next);
        mVerifyCode = (EditText)findViewById(R.id.input_verify_code);
        mNewEmail = (EditText)findViewById(R.id.edit_my_email);
        mShowEmail = (TextView)findViewById(R.id.current_email);

        // One Dialog is reused for every alert on this screen, so a second alert replaces the
        // content of the first instead of stacking on it.
        mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Start on the show layout; the edit and verify layouts stay hidden until their buttons
        // are pressed.
        mShowLayout.setVisibility(View.VISIBLE);
        mEditLayout.setVisibility(View.GONE);
        mVerifyLayout.setVisibility(View.GONE);
        // Without the extra, mEmailString stays null and the label stays blank until an address is
        // accepted through the edit layout.
        if(getIntent().getStringExtra(EMAIL) != null){
            mFirstSend = true;
            mEmailString = getIntent().getStringExtra(EMAIL);
            mShowEmail.setText(mEmailString);
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports RESULT_OK with an empty intent, so the caller gets the same result
                // code as after a successful verification.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mBtnEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mFirstSend makes the handler act on the next send reply, which comes
                // from the send that CheckEmailEvent starts after the new address is accepted.
                mFirstSend = false;
                mShowLayout.setVisibility(View.GONE);
                mEditLayout.setVisibility(View.VISIBLE);
                mVerifyLayout.setVisibility(View.GONE);
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a code to the address from the intent; while mFirstSend is true its reply
                // is ignored, so the verify layout is switched to right away instead of after a
                // dialog.
                SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this, mEmailString, null, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
                mShowLayout.setVisibility(View.GONE);
                mEditLayout.setVisibility(View.GONE);
                mVerifyLayout.setVisibility(View.VISIBLE);

            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the typed code together with mEmailString and the account id; the reply is
                // handled in the VerifyEvent branch of mHandler.
                VerifyEvent event = new VerifyEvent(EmailVerifyActivity.this, 0, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id, mVerifyCode.getText().toString(), mEmailString);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });
        mResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend builds the same request as btn_next; while mFirstSend is true, its reply,
                // whether success or error, is dropped by the handler.
                SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this, mEmailString, null, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });
        mChangeMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the format is checked here; the server's check comes back through the
                // CheckEmailEvent branch of mHandler.
                if(LCRMUtility.isEmail(mNewEmail.getText().toString())){
                    // mEmailString is replaced before the server replies, so later sends and
                    // verifies use the typed address even if the server rejects it.
                    mEmailString = mNewEmail.getText().toString();
                    CheckEmailEvent event = new CheckEmailEvent(EmailVerifyActivity.this, mNewEmail.getText().toString());
                    event.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(event);
                } else {
                    Toast.makeText(EmailVerifyActivity.this, getResources().getString(R.string.text_input_correct_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives replies for all three request types, using getClassName to tell which event
     * produced each message. Each branch acts only when msg.what is 10001. It reads msg.obj as an
     * XML string and takes the text of the first statusCode and message elements found anywhere
     * under the root.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            String className = getClassName(msg);

            if(className.equals(SendCertificationEvent.class.getName())) {
                if(msg.what == 10001) {
                    // Returning early means a send made for the original address updates nothing;
                    // only the edit button clears mFirstSend.
                    if(mFirstSend) return;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();
                        NodeList node = root.getElementsByTagName("statusCode");
                        if(node.getLength() > 0) {
                            Element element = (Element) node.item(0);
                            // On "C000" the alert's OK button moves the screen to the verify
                            // layout; any other code shows the message text as a toast and leaves
                            // the layout as it is.
                            if(element.getFirstChild().getNodeValue().equals("C000")) {
                                buildAlertDialog(0, getResources().getString(R.string.text_verify_email_hint3), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mShowLayout.setVisibility(View.GONE);
                                        mEditLayout.setVisibility(View.GONE);
                                        mVerifyLayout.setVisibility(View.VISIBLE);
                                        mAlertDialog.dismiss();
                                    }
                                });
                            } else {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    Toast.makeText(EmailVerifyActivity.this, element.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (ParserConfigurationException e) {
                        // Parse and encoding failures are only printed; the screen shows nothing
                        // and stays where it was.
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if(className.equals(VerifyEvent.class.getName())){
                if(msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();
                        NodeList node = root.getElementsByTagName("statusCode");
                        if(node.getLength() > 0) {
                            Element element = (Element) node.item(0);
                            // "D000" shows the server message with the success image, and OK ends
                            // the screen with RESULT_OK and no intent. Any other code shows the
                            // message with the failure image, and OK only dismisses. If the reply
                            // has no message element, no dialog appears for either outcome.
                            if(element.getFirstChild().getNodeValue().equals("D000")) {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    buildAlertDialog(2, element.getFirstChild().getNodeValue(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setResult(RESULT_OK, null);
                                            finish();
                                        }
                                    });
                                }
                            } else {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    buildAlertDialog(1, element.getFirstChild().getNodeValue(), null);
                                }
                            }
                        }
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
            } else if(className.equals(CheckEmailEvent.class.getName())) {
                if(msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();
                        NodeList node = root.getElementsByTagName("statusCode");
                        if(node.getLength() > 0) {
                            Element element = (Element) node.item(0);
                            // "N000" starts a send to mEmailString. The edit layout is reached
                            // only through mBtnEditEmail, which has cleared mFirstSend, so the
                            // reply to this send is acted on.
                            if(element.getFirstChild().getNodeValue().equals("N000")) {
                                SendCertificationEvent event = new SendCertificationEvent(EmailVerifyActivity.this, mEmailString, null, LCRMUtility.getUserAccount(EmailVerifyActivity.this).m_id);
                                event.setHandler(mHandler);
                                ConnectionService.getInstance().addAction(event);
                            } else {
                                node = root.getElementsByTagName("message");
                                if(node.getLength() > 0) {
                                    element = (Element) node.item(0);
                                    // A rejected address goes through LCRMDialog on the same
                                    // shared dialog instead of through the local buildAlertDialog.
                                    LCRMDialog.buildAlertDialog(EmailVerifyActivity.this, mAlertDialog, 0, element.getFirstChild().getNodeValue(), getResources().getString(R.string.text_alert_ok), null);
                                }
                            }
                        }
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
            }
        }
    };

    /**
     * Fills the shared dialog with a freshly inflated message view and shows it. Type 0 hides the
     * image, 1 shows the failure image and 2 the success image; any other value leaves the image
     * as the layout defines it. A null listener gives an OK button that only dismisses. A listener
     * that is passed in replaces that behaviour, so it has to dismiss or finish on its own; the
     * verify success listener finishes the activity without dismissing.
     */
    void buildAlertDialog(int type, String text, View.OnClickListener listener){
        mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
        mAlertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout btnOK = (RelativeLayout)mAlertView.findViewById(R.id.btn_ok);
        TextView alertMsg = (TextView)mAlertView.findViewById(R.id.alert_msg);
        ImageView alertImage = (ImageView)mAlertView.findViewById(R.id.alert_img);

        alertMsg.setText(text);

        if(type == 0) {
            alertImage.setVisibility(View.GONE);
        } else if(type == 1) {
            alertImage.setVisibility(View.VISIBLE);
            alertImage.setImageResource(R.drawable.alert3_no);
        } else if(type == 2) {
            alertImage.setVisibility(View.VISIBLE);
            alertImage.setImageResource(R.drawable.alert4_yes);
        }

        if(listener != null) {
            btnOK.setOnClickListener(listener);
        } else {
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
}
