/*
 * Confirms the member's phone number with an SMS code. The screen first shows the number passed in
 * under PHONE; the user either proceeds with that number or edits it, and either path queues a
 * SendCertificationEvent and switches to the code-entry layout. Resend queues the same event again
 * for mPhoneString, and confirm queues a VerifyEvent with the typed code and that number. mHandler
 * routes replies by event class: send results become toasts, and verification results become a
 * dialog whose success button closes the screen with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.SendCertificationEvent;
import com.bellero.lcrm.connection.event.VerifyEvent;
import com.bellero.lcrm.tool.BelleRoLog;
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

public class SMSVerifyActivity extends Activity {
	
	/**
	 * Intent extra key for the phone number to verify; callers must put it as a String.
	 */
	public static final String PHONE = "phone";
	
	private EditText mCode;
	private RelativeLayout mBack;
	private RelativeLayout mConfirm;
	private RelativeLayout mBtnEdit;
	private RelativeLayout mBtnEditConfirm;
	private RelativeLayout mBtnNext;
	private RelativeLayout mResend;
	private LinearLayout mEditPhoneLayout;
	private LinearLayout mShowPhoneLayout;
	private LinearLayout mVerifyPhoneLayout;
	private TextView mPhone;
	private EditText mEditPhone;
	
	private Dialog mAlertDialog;
	private View mAlertView;
	private LayoutInflater mInflater;
	
	/**
	 * Number that next, resend and verify send: set from the PHONE extra, then overwritten by
	 * whatever is typed when an edit is confirmed.
	 */
	private String mPhoneString;
	private boolean mFirstSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_verify);
		
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mConfirm = (RelativeLayout) findViewById(R.id.btn_sms_confirm);
		mResend = (RelativeLayout) findViewById(R.id.btn_resend);
		mCode = (EditText) findViewById(R.id.my_sms);
		
		mShowPhoneLayout = (LinearLayout) findViewById(R.id.show_phone_layout);
		mEditPhoneLayout = (LinearLayout) findViewById(R.id.edit_phone_layout);
		mVerifyPhoneLayout = (LinearLayout) findViewById(R.id.verify_sms_layout);
		mPhone = (TextView) findViewById(R.id.current_phone);
		mEditPhone = (EditText) findViewById(R.id.edit_my_phone);
		mBtnEdit = (RelativeLayout) findViewById(R.id.btn_edit_phone);
		mBtnNext = (RelativeLayout) findViewById(R.id.btn_next);
		mBtnEditConfirm = (RelativeLayout) findViewById(R.id.btn_confirm_edit);
		
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Without the extra, mPhoneString stays null and the label keeps its layout text, so next,
		// resend and verify send a null number until an edit is confirmed.
		if (getIntent().getStringExtra(PHONE) != null) {
			mPhoneString = getIntent().getStringExtra(PHONE);
			mPhone.setText(mPhoneString);
		}
		
		// default layout
		mShowPhoneLayout.setVisibility(View.VISIBLE);
		mEditPhoneLayout.setVisibility(View.GONE);
		mVerifyPhoneLayout.setVisibility(View.GONE);
		
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Editing only swaps in the edit layout; nothing is sent until the edit is
				// confirmed.
				mFirstSend = false;
				mShowPhoneLayout.setVisibility(View.GONE);
				mEditPhoneLayout.setVisibility(View.VISIBLE);
				mVerifyPhoneLayout.setVisibility(View.GONE);
			}
		});
		
		mBtnEditConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the send so that a later resend or verify uses the edited number,
				// not the one passed in.
				mPhoneString = mEditPhone.getText().toString();
				
				SendCertificationEvent event = new SendCertificationEvent(SMSVerifyActivity.this, null, 
						mEditPhone.getText().toString(), 
						LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				// The code-entry layout is shown as soon as the request is queued, before the
				// server answers.
				mShowPhoneLayout.setVisibility(View.GONE);
				mEditPhoneLayout.setVisibility(View.GONE);
				mVerifyPhoneLayout.setVisibility(View.VISIBLE);
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reports RESULT_OK with an empty intent, the same result code the success
				// dialog sets.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code sends nothing and shows no message.
				if (mCode.getText().length() > 0) {
					// Passes the constant 1 with the member id, the typed code and mPhoneString;
					// the reply arrives in the VerifyEvent branch of mHandler.
					VerifyEvent event = new VerifyEvent(SMSVerifyActivity.this, 1, 
							LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id,
							mCode.getText().toString(), mPhoneString);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}
			}
		});
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Proceeds with the number shown, sending the code to mPhoneString.
				mFirstSend = true;
				SendCertificationEvent event = new SendCertificationEvent(SMSVerifyActivity.this, null, 
						mPhoneString, 
						LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				mShowPhoneLayout.setVisibility(View.GONE);
				mEditPhoneLayout.setVisibility(View.GONE);
				mVerifyPhoneLayout.setVisibility(View.VISIBLE);
			}
		});
		
		mResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resends to mPhoneString, which holds the edited number if an edit was confirmed.
				SendCertificationEvent event = new SendCertificationEvent(SMSVerifyActivity.this, null, 
						mPhoneString, 
						LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				mShowPhoneLayout.setVisibility(View.GONE);
				mEditPhoneLayout.setVisibility(View.GONE);
				mVerifyPhoneLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Handles replies for both request types; a reply whose what is not 10001 is dropped without
	 * any message to the user.
	 */
	EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            
        	// Replies are routed by the class name of the event that produced them; replies from
        	// any other event are ignored.
        	if (getClassName(msg).equals(SendCertificationEvent.class.getName())) {
            	if (msg.what == 10001) {
	                // parse data from XML
	                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder;
	                try {
	                    builder = docBuilderFactory.newDocumentBuilder();
	                    // The reply body in msg.obj is cast to String, encoded as UTF-8 bytes and
	                    // parsed as one XML document.
	                    InputSource inputSource = new InputSource(new ByteArrayInputStream(
	                            ((String) msg.obj).getBytes("utf-8")));
	                    Document document = builder.parse(inputSource);
	                    Element root = document.getDocumentElement();
	                    
	                    NodeList nodes = root.getElementsByTagName("statusCode");
						// A reply without a statusCode element produces no toast.
						if (nodes.getLength() > 0) {
							Element e = (Element) nodes.item(0);
							// C000 means the code was sent and shows a fixed hint string; any
							// other status shows the server's own message text, if the reply has
							// one.
							if (e.getFirstChild().getNodeValue().equals("C000")) {
								String msgString = getResources().getString(R.string.text_verify_email_hint3);
								Toast.makeText(SMSVerifyActivity.this, msgString, 
										Toast.LENGTH_SHORT).show();
							} else {
								NodeList msgNode = root.getElementsByTagName("message");
								if (msgNode.getLength() > 0) {
									Element msgElement = (Element) msgNode.item(0);
									BelleRoLog.e("TAG", "msgElement.getFirstChild().getNodeValue()" + msgElement.getFirstChild().getNodeValue());
									Toast.makeText(SMSVerifyActivity.this, msgElement.getFirstChild().getNodeValue(),
											Toast.LENGTH_SHORT).show();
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
            } else if (getClassName(msg).equals(VerifyEvent.class.getName())) {
            	if (msg.what == 10001) {
            		// parse data from XML
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = docBuilderFactory.newDocumentBuilder();
                        InputSource inputSource = new InputSource(new ByteArrayInputStream(
                                ((String) msg.obj).getBytes("utf-8")));

                        Document document = builder.parse(inputSource);
                        Element root = document.getDocumentElement();
					
                        NodeList nodes = root.getElementsByTagName("statusCode");
                        
						if (nodes.getLength() > 0) {
							Element e = (Element) nodes.item(0);

							// D000 is the only success status; any other code shows the failure
							// dialog, and dismissing it leaves the user on the code-entry layout
							// to try again.
							if (e.getFirstChild().getNodeValue().equals("D000")) {
								buildAlertDialog(2, 
										getResources().getString(R.string.text_verify_sms_verify_finish),
										new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												// Dismisses before finishing so the dialog's window
												// closes along with the screen, and returns
												// RESULT_OK with no data.
												mAlertDialog.dismiss();
												setResult(RESULT_OK, null);
												finish();
											}
										});
							} else {
								buildAlertDialog(1, 
										getResources().getString(R.string.text_verify_sms_verify_fail),
										null);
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
     * Reuses the single mAlertDialog: each call inflates a fresh view and replaces the dialog's
     * content, so only the latest message and button action remain.
     */
    void buildAlertDialog(int mode, String text, final View.OnClickListener onClick) {
		// mode 0: no icon, 1: failure icon, 2: success icon
		mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
		mAlertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout ok = (RelativeLayout) mAlertView.findViewById(R.id.btn_ok);
		TextView msg = (TextView) mAlertView.findViewById(R.id.alert_msg);
		ImageView img = (ImageView) mAlertView.findViewById(R.id.alert_img);
		msg.setText(text);
		// A mode outside 0 to 2 leaves the icon as the layout defines it.
		if (mode == 0) {
			img.setVisibility(View.GONE);
		} else if (mode == 1) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert3_no);
		} else if (mode == 2) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert4_yes);
		}
		// A null listener gets a default that only dismisses, so the failure dialog keeps the
		// screen open.
		if (onClick != null) {
			ok.setOnClickListener(onClick);
		} else {
			ok.setOnClickListener(new View.OnClickListener() {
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
