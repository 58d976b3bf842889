/*
 * Hosts a sign-in and registration screen: clicks validate the typed fields and queue request
 * events on the shared ConnectionService singleton, each carrying the same handler. Replies come
 * back through handler.dispatchMessage, which picks a branch by the event's class name, parses the
 * reply body as XML with DOM and reads statusCode, message and other tags. From those results it
 * shows alerts through one reused Dialog, opens follow-on activities, broadcasts the logged-in
 * account and finishes. The fields mAccount and mLoginAction, set before a login is sent, decide
 * how the login reply is handled.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.CheckEmailEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetBannerEvent;
import com.bellero.lcrm.connection.event.GetMemberInfoEvent;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.connection.event.VerifyAuthIdEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.tool.LCRM;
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

/**
 * Implements OnClickListener itself, so the one onClick below serves every clickable view
 * registered in onCreate and tells them apart by view id.
 */
public class LCRMActivity extends Activity implements OnClickListener{
	/**
	 * Equals the literal 1001 that the forgot-password and register launches pass to
	 * startActivityForResult, so onActivityResult treats both results alike.
	 */
	public final static int REQUEST_LOGIN = 1001;
	public static final String ACTION_BACK_AFTER_LOGIN = "com.bellero.lcrm.backafterlogin";
	public static final String ACTION_MEMBER_AFTER_LOGIN = "com.bellero.lcrm.memberafterlogin";
	public static final String ACTION_DEFAULT_LOGIN = "com.bellero.lcrm.login";
	public static final String AUTHID_FIELD = "authid";
	/**
	 * Bundle key under which the AccountObject travels in the login-completed broadcast and result
	 * intent.
	 */
	public static final String ACCOUNT_FIELD = "account";
	public static final String PASSWORD_FIELD = "password";
	private EditText mRegisterAccount;
	private EditText mRegisterPassword;
	private EditText mRegisterPasswordConfirm;
	
	private EditText mSignAccount;
	private EditText mSignPassword;
	private ImageView mBtnCheck;
	private TextView mForgotPassword;
	private RelativeLayout mBtnLogin;
	private RelativeLayout mBtnLoginFB;
	private RelativeLayout mBtnLoginWc;
	private TextView mHint3Text;
	private TextView mHint4Text;
	
	private RelativeLayout mBtnRegister;
	private RelativeLayout mBtnSign;
	private ImageView mBtnRegisterImg;
	private ImageView mBtnSignImg;
	private TextView mBtnRegisterText;
	private TextView mBtnSignText;
	
	private TextView mRegisterHint;
	private RelativeLayout mBtnNext;
	
	private RelativeLayout mRegisterLayout;
	private RelativeLayout mSignLayout;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageView mBtnClose;
	private ImageView mBtnDelete;
	private ImageView mCover;
	
	private Dialog mAlertDialog;
	private View mAlertView;
	
	/**
	 * Set only when typed credentials are sent from the login button; the login reply copies it
	 * into AccountObject.account.
	 */
	private String mAccount;
	private String mPassword;	
	private String mAuthID;	
	
	/**
	 * Replaced in onCreate by the launching intent's action when that is non-null; the login reply
	 * checks it against ACTION_MEMBER_AFTER_LOGIN to choose between the member screen and a plain
	 * result.
	 */
	private String mLoginAction = ACTION_BACK_AFTER_LOGIN;
	
	/**
	 * Filled from the GetMemberModuleEvent reply: the entry whose moid is "2" goes here and one
	 * with moid "5" goes to mMemberInfoObject.
	 */
	private MemberModuleObject mMemberModuleObject;
	private MemberModuleObject mMemberInfoObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcrm);
		
		mContext = this;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRegisterAccount = (EditText) findViewById(R.id.register_account);
		mRegisterPassword = (EditText) findViewById(R.id.register_password);
		mRegisterPasswordConfirm = (EditText) findViewById(R.id.register_password_confirm);
		mBtnCheck = (ImageView) findViewById(R.id.btn_check_read);
		
		mBtnRegister = (RelativeLayout) findViewById(R.id.btn_switch_register);
		mBtnSign = (RelativeLayout) findViewById(R.id.btn_switch_sign);
		
		mBtnRegisterImg = (ImageView) findViewById(R.id.btn_switch_register_img);
		mBtnSignImg = (ImageView) findViewById(R.id.btn_switch_sign_img);
		mBtnRegisterText = (TextView) findViewById(R.id.btn_switch_register_text);
		mBtnSignText = (TextView) findViewById(R.id.btn_switch_sign_text);
		mRegisterHint = (TextView) findViewById(R.id.register_hint);
		mBtnNext = (RelativeLayout) findViewById(R.id.btn_register_next);
		
		mRegisterLayout = (RelativeLayout) findViewById(R.id.register_layout);
		mSignLayout = (RelativeLayout) findViewById(R.id.sign_layout);
		
		mBtnClose = (ImageView) findViewById(R.id.btn_close);
		mBtnDelete = (ImageView) findViewById(R.id.btn_del);
		
		mCover = (ImageView) findViewById(R.id.cover);
		
		mSignAccount = (EditText) findViewById(R.id.sign_account);
		mSignPassword = (EditText) findViewById(R.id.sign_password);
		mForgotPassword = (TextView) findViewById(R.id.forgot_password);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mBtnLoginFB = (RelativeLayout) findViewById(R.id.btn_login_fb);
		mBtnLoginWc = (RelativeLayout) findViewById(R.id.btn_login_wc);
		
		mHint3Text = (TextView) findViewById(R.id.text_hint_3);
		mHint4Text = (TextView) findViewById(R.id.text_hint_4);
		
		mBtnClose.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mBtnCheck.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnSign.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnLoginFB.setOnClickListener(this);
		mBtnLoginWc.setOnClickListener(this);
		mRegisterHint.setOnClickListener(this);
		// The delete icon starts hidden; from then on only the account field's text watcher and
		// btn_del change its state.
		mBtnDelete.setVisibility(View.GONE);
		mHint3Text.setOnClickListener(this);
		mHint4Text.setOnClickListener(this);

		// The banner request is queued during creation; the handler's GetBannerEvent branch later
		// loads the image into mCover.
		GetBannerEvent e = new GetBannerEvent(mContext);
		e.setHandler(handler);
		ConnectionService.getInstance().addAction(e);
		
		mSignAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// count is the number of characters inserted by this edit, not the field's length,
				// so a pure deletion hides the icon and any insertion shows it.
				if(count > 0){
					mBtnDelete.setVisibility(View.VISIBLE);
				}
				else{
					mBtnDelete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
			// Opens on the sign-in panel; the same six calls reappear in the switch-to-sign
			// branch, in onActivityResult and after a successful e-mail check.
			mBtnRegisterImg.setSelected(false);
			mBtnSignImg.setSelected(true);
			mBtnRegisterText.setTextColor(Color.WHITE);
			mBtnSignText.setTextColor(Color.BLACK);
			mRegisterLayout.setVisibility(View.GONE);
			mSignLayout.setVisibility(View.VISIBLE);
			
		// One Dialog instance is shared by every alert and handed to LCRMDialog.buildAlertDialog
		// each time, so a new alert reuses the window of the last.
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
		if (getIntent().getAction() != null) {
			mLoginAction = getIntent().getAction();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the slide-down transition is applied
		// after it.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Both the forgot-password and the registration screens are started with 1001, so a
	    // RESULT_OK from either resets the register form and returns to the sign-in panel.
	    if (REQUEST_LOGIN == requestCode) {
	        if (RESULT_OK == resultCode) {
	        	mBtnRegisterImg.setSelected(false);
    			mBtnSignImg.setSelected(true);
    			mBtnRegisterText.setTextColor(Color.WHITE);
    			mBtnSignText.setTextColor(Color.BLACK);
    			mRegisterLayout.setVisibility(View.GONE);
    			mSignLayout.setVisibility(View.VISIBLE);
    			
    			mRegisterAccount.setText("");
    			mRegisterPassword.setText("");
    			mRegisterPasswordConfirm.setText("");
    			mBtnCheck.setSelected(false);
	        }
	    }
	}

	@Override
	public void onClick(View v) {
		// The terms checkbox keeps its state only in the view's selected flag, which the register
		// branch reads before sending anything.
		if (v.getId()==R.id.btn_check_read) {
			mBtnCheck.setSelected(!mBtnCheck.isSelected());
		}
		else if (v.getId()==R.id.btn_switch_register) {
			mBtnRegisterImg.setSelected(true);
			mBtnSignImg.setSelected(false);
			mBtnRegisterText.setTextColor(Color.BLACK);
			mBtnSignText.setTextColor(Color.WHITE);
			mRegisterLayout.setVisibility(View.VISIBLE);
			mSignLayout.setVisibility(View.GONE);
		}
		else if (v.getId()==R.id.btn_switch_sign) {
			mBtnRegisterImg.setSelected(false);
			mBtnSignImg.setSelected(true);
			mBtnRegisterText.setTextColor(Color.WHITE);
			mBtnSignText.setTextColor(Color.BLACK);
			mRegisterLayout.setVisibility(View.GONE);
			mSignLayout.setVisibility(View.VISIBLE);
		}
		else if (v.getId()==R.id.btn_register_next) {
			// The first alert fires only when all three fields are empty; the checks then run in
			// order: terms not accepted, passwords differ, then the send.
			if(mRegisterAccount.getText().length() <= 0 && mRegisterPassword.getText().length() <= 0 && mRegisterPasswordConfirm.getText().length() <=0){
				LCRMDialog.buildAlertDialog(this, mAlertDialog,  0,
						mContext.getResources().getString(R.string.text_register_login_verify), 
						mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
							}
						});
			}
			else if(!this.mBtnCheck.isSelected()){
				LCRMDialog.buildAlertDialog(this, mAlertDialog,  0,
						mContext.getResources().getString(R.string.terms_privacy), 
						mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
							}
						});
			}
			else if(!mRegisterPassword.getText().toString().equals(mRegisterPasswordConfirm.getText().toString())) {
				LCRMDialog.buildAlertDialog(this, mAlertDialog,  0,
						mContext.getResources().getString(R.string.text_input_correct_pw), 
						mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
							}
						});
			}
			else if(mRegisterPassword.getText().length() > 0 && mRegisterPasswordConfirm.getText().length() > 0 && mRegisterPassword.getText().toString().equals(mRegisterPasswordConfirm.getText().toString())  && this.mBtnCheck.isSelected()){
				// Check the e-mail with the server before opening the registration form
				CheckEmailEvent ce = new CheckEmailEvent(this, mRegisterAccount.getText().toString());
				// The reply arrives in the handler's CheckEmailEvent branch, which opens the
				// registration screen on success.
				ce.setHandler(handler);
				ConnectionService.getInstance().addAction(ce);
			}
		}
		else if (v.getId()==R.id.forgot_password) {
			// Request code 1001 matches REQUEST_LOGIN, so a RESULT_OK from this screen lands in
			// onActivityResult.
			Intent intent = new Intent(this, GetPasswordActivity.class);
			intent.putExtra("mode", 0);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if (v.getId()==R.id.btn_login) {
			// As with registration, the empty-field alert needs both fields empty; one empty field
			// with the other filled falls through to the checks below.
			if(mSignAccount.getText().length() <= 0 && mSignPassword.getText().length() <= 0){
				LCRMDialog.buildAlertDialog(this, mAlertDialog,  0,
						mContext.getResources().getString(R.string.text_register_login_verify), 
						mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
							}
						});
			}
			else if(LCRMUtility.GetAmazionDebugStatus()){
				LoginEvent e = new LoginEvent(this, "a@a.a", "1234");
				e.setHandler(handler);
				ConnectionService.getInstance().addAction(e);
			}
			else if(mSignAccount.getText().length() > 0 && mSignPassword.getText().length() > 0)
			{
				// Saved in a field so the asynchronous login reply can copy the account name into
				// the stored AccountObject.
				mAccount = mSignAccount.getText().toString();
				mPassword = mSignPassword.getText().toString();
				
				LoginEvent e = new LoginEvent(this, mAccount, mPassword);
				e.setHandler(handler);
				ConnectionService.getInstance().addAction(e);
			}
		}
		else if (v.getId()==R.id.btn_login_fb || v.getId()==R.id.btn_login_wc) {
		}
		else if (v.getId()==R.id.btn_del) {
			// Clearing the text fires the watcher with count 0, which hides this same delete icon.
			mSignAccount.setText("");
		}
		else if (v.getId()==R.id.btn_close) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if (v.getId()==R.id.btn_member_info) {
			// The reply is handled by the handler's GetMemberInfoEvent branch, which opens a web
			// view or shows the server message.
			GetMemberInfoEvent e = new GetMemberInfoEvent(this);
			e.setHandler(handler);
			ConnectionService.getInstance().addAction(e);
		}
		else if (v.getId()==R.id.register_hint) {
		}
		else if (v.getId()==R.id.text_hint_3) {
			// Terms and privacy texts open as plain activities, without a result, so the register
			// form keeps its contents.
			Intent intent = new Intent(this, MemberServiceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if (v.getId()==R.id.text_hint_4) {
			Intent intent = new Intent(this, MemberPrivacyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Shared by every event queued here, including those queued from dialog buttons; only messages
	 * whose what is 10001 are acted on, with msg.obj cast to the XML reply string.
	 */
	EventHandler handler = new EventHandler() {
		@Override
		public void dispatchMessage(final Message msg) {
			if (this.getClassName(msg).equals(VerifyAuthIdEvent.class.getName()) ) {
				if (msg.what == 10001) {
					
				}
			}else if (this.getClassName(msg).equals(GetBannerEvent.class.getName()) ) {
				if (msg.what == 10001) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Entity references are left unexpanded in every parse in this handler.
						factory.setExpandEntityReferences(false);
						DocumentBuilder db = factory.newDocumentBuilder();
						// The reply string is encoded as UTF-8 bytes and parsed from an
						// InputSource over them.
						Document document = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						
						Element rootElement = document.getDocumentElement();
						// Only the first pic element counts; its first child's text is taken as
						// the image address and Picasso loads it into mCover asynchronously.
						NodeList nodeList = rootElement.getElementsByTagName("pic");
						
						if (nodeList.getLength() > 0) {
							Element picElement  = (Element)nodeList.item(0);
							String address = picElement.getFirstChild().getNodeValue();
							Picasso.with(mContext).load(address).into(mCover);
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
			// The second chain covers the e-mail check, member info, login and member module
			// replies.
			if (this.getClassName(msg).equals(CheckEmailEvent.class.getName()) ) {
				if(msg.what == 10001){
					try {
						DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
						df.setExpandEntityReferences(false);
						DocumentBuilder db = df.newDocumentBuilder();
						Document document = db.parse(new InputSource(new ByteArrayInputStream(
											((String)msg.obj).getBytes("utf-8"))));
						
						Element root = document.getDocumentElement();
						
						NodeList statusCodes = root.getElementsByTagName("statusCode");
						if (statusCodes.getLength() > 0) {
							Element statusCode = (Element) statusCodes.item(0);
							// Only the status text "N000" counts as success here; any other value
							// shows the server's message element instead.
							if (statusCode.getFirstChild().getNodeValue().toString().equals("N000")) {
								Intent intent = new Intent(LCRMActivity.this, RegiserActivity.class);
								// The e-mail and password are copied into the extras before the
								// fields are cleared below; clearing first would send empty
								// strings.
								intent.putExtra("email", mRegisterAccount.getText().toString());
								intent.putExtra("password", mRegisterPassword.getText().toString());
								// Started with 1001, so its RESULT_OK is also handled by
								// onActivityResult, which repeats this reset.
								startActivityForResult(intent, 1001);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								mBtnRegisterImg.setSelected(false);
				    			mBtnSignImg.setSelected(true);
				    			mBtnRegisterText.setTextColor(Color.WHITE);
				    			mBtnSignText.setTextColor(Color.BLACK);
				    			mRegisterLayout.setVisibility(View.GONE);
				    			mSignLayout.setVisibility(View.VISIBLE);
				    			
				    			mRegisterAccount.setText("");
				    			mRegisterPassword.setText("");
				    			mRegisterPasswordConfirm.setText("");
				    			mBtnCheck.setSelected(false);
							}else {
								NodeList info = root.getElementsByTagName("message");
								if (info.getLength() > 0) {
									Element infoMessage = (Element) info.item(0);
									// The listener is null, so closing this alert is left to
									// LCRMDialog's handling of a null listener.
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog,  0,
											infoMessage.getFirstChild().getNodeValue(), 
											mContext.getResources().getString(R.string.text_alert_ok), null);
								}
							}					
						}
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			else if(this.getClassName(msg).equals(GetMemberInfoEvent.class.getName()) ){
				if(msg.what == 10001){
					try {
						DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
						df.setExpandEntityReferences(false);
						DocumentBuilder db = df.newDocumentBuilder();
						Document document = db.parse(new InputSource(
							new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						
						Element root = document.getDocumentElement();
						
						NodeList nodeList = root.getElementsByTagName("statusCode");
						if (nodeList.getLength() > 0) {
							Element message = (Element) nodeList.item(0);
							// "P000" means the explain_link text, if present, opens in
							// WebviewActivity under the member info title.
							if(message.getFirstChild().getNodeValue().equals("P000")){
								nodeList = root.getElementsByTagName("explain_link");
								if (nodeList.getLength() > 0) {
									Element message_link = (Element) nodeList.item(0);
									Intent intent = new Intent(LCRMActivity.this, WebviewActivity.class);
									intent.putExtra("title", LCRMActivity.this.getResources().getString(R.string.btn_member_info));
									intent.putExtra("url", message_link.getFirstChild().getNodeValue());
									startActivity(intent);
									overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								}
							}
							else {
								// Any other status shows the first message element's text.
								nodeList = root.getElementsByTagName("message");
								if (nodeList.getLength() > 0) {
									Element message_s = (Element) nodeList.item(0);
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog,  0, 
											message_s.getFirstChild().getNodeValue(), 
											mContext.getResources().getString(R.string.text_alert_ok), null);
								}
							}
						}	
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			else if(this.getClassName(msg).equals(LoginEvent.class.getName()) )
			{
				if(msg.what == 10001){
					DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
					df.setExpandEntityReferences(false);
					DocumentBuilder db;
					Element account;
					AccountObject ac = new AccountObject();
					try {						
						db = df.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// The login element is taken before the status is checked; item(0) is null
						// when no such tag exists, but it is used only on the "G000" path.
						account = (Element) root.getElementsByTagName("login").item(0);
	
						
						NodeList nodeList = root.getElementsByTagName("statusCode");
						if (nodeList.getLength() > 0) {
							Element message = (Element) nodeList.item(0);
							// On "G000" the account is filled from the login element's children,
							// its account name replaced by mAccount, and stored through
							// LCRMUtility.setUserAccount before any screen decision.
							if(message.getFirstChild().getNodeValue().equals("G000")){
								
								ac.setDatas(account.getChildNodes());
								ac.account = mAccount;
								ac.setAccountDetailObject(account);
								
								LCRMUtility.setUserAccount(LCRMActivity.this, ac);		

									// Login completes only when cert_enable and field_check are
									// both "1"; otherwise an alert's button queues
									// GetMemberModuleEvent, whose reply can open the member edit
									// screen.
									if(ac.cert_enable.equals("1")){
										if (ac.field_check.equals("1")) {
											// In member mode the broadcast carries the account
											// read back from LCRMUtility, the result intent
											// carries the same extras, and MemberActivity opens
											// before this activity finishes.
											if (mLoginAction.equals(ACTION_MEMBER_AFTER_LOGIN)) {
												BelleRoLog.d("SEND BROADCAST");
												Intent in = new Intent();
												
												Bundle b = new Bundle();
												b.putSerializable(ACCOUNT_FIELD, LCRMUtility.getUserAccount(mContext));
												in.putExtras(b);
												in.setAction(LCRM.ACTION_LOGIN_COMPLETED);
												// setPackage limits delivery of the login-completed
												// broadcast to receivers in this app's package.
												in.setPackage(getPackageName());
												sendBroadcast(in);
												setResult(RESULT_OK, in);
												Intent i = new Intent(LCRMActivity.this,MemberActivity.class);
												i.putExtra("account", ac);
												startActivity(i);
												overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
												finish();
											} else {
												// In the default mode the broadcast carries the
												// just-built AccountObject directly, and the result
												// is set with no data intent.
												Intent in = new Intent();
												Bundle b = new Bundle();
												b.putSerializable(ACCOUNT_FIELD, ac);
												in.putExtras(b);
												in.setAction(LCRM.ACTION_LOGIN_COMPLETED);
												in.setPackage(getPackageName());
												sendBroadcast(in);
												setResult(RESULT_OK,null);
												finish();
												overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
											}
											
										}
										else {
											LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog,  0, 
													mContext.getResources().getString(R.string.text_login_need_verify), 
													mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
														
														@Override
														public void onClick(View v) {
															// The reply is handled in the GetMemberModuleEvent
															// branch, which finishes this activity when a module
															// with moid "2" is found.
															GetMemberModuleEvent e = new GetMemberModuleEvent(LCRMActivity.this);
															e.setHandler(handler);
															ConnectionService.getInstance().addAction(e);
														}
										 			});
										}
										
									}else{
										BelleRoLog.d("SHOW DIALOG");
										LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog,  0,
												mContext.getResources().getString(R.string.text_login_need_verify), 
												mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
													
													@Override
													public void onClick(View v) {
														BelleRoLog.d("Dialog onclick");
														GetMemberModuleEvent e = new GetMemberModuleEvent(LCRMActivity.this);
														e.setHandler(handler);
														ConnectionService.getInstance().addAction(e);
													}
									 			});
									}
							}else {
								// Declared final so the alert's click listener can read the code
								// after this method returns.
								final String errCode = message.getFirstChild().getNodeValue();
								NodeList nodeMessage = root.getElementsByTagName("message");
								
								if (nodeMessage.getLength() > 0) {
									Element messageElement = (Element) nodeMessage.item(0);
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog,  0,
											messageElement.getFirstChild().getNodeValue(), 
											mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// With "G001" the alert is dismissed and the screen
													// stays open; any other error code also finishes the
													// activity.
													if(!errCode.equals("G001")){
														LCRMActivity.this.finish();
														overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
													}
													mAlertDialog.dismiss();
												}
								 			});
								}
							}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// UnsupportedEncodingException from getBytes is a subclass of IOException,
						// so this catch covers it too.
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
				}
			}
			else if (this.getClassName(msg).equals(GetMemberModuleEvent.class.getName())) {
				if (msg.what == 10001) {
					try {
						DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
						df.setExpandEntityReferences(false);
						DocumentBuilder db = df.newDocumentBuilder();
						Document document = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						
						Element root = document.getDocumentElement();
						
						// Every list element is turned into a MemberModuleObject in document
						// order.
						NodeList nodeList = root.getElementsByTagName("list");
						if (nodeList.getLength() > 0) {
							for (int i=0;i<nodeList.getLength();i++) {
								Element element = (Element)nodeList.item(i);
								MemberModuleObject ac = new MemberModuleObject();	
								ac.setDatas(element.getChildNodes());
								// The first entry with moid "2" is stored, opens
								// MemberEditSelectActivity, finishes the activity and returns,
								// ending the loop; later entries are never read.
								if (ac.moid.equals("2")) {
									mMemberModuleObject = ac;
									
									
									Intent in = new Intent(mContext,MemberEditSelectActivity.class);
									in.putExtra("module", ac);
									startActivity(in);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									LCRMActivity.this.finish();
									return ;
								} else if (ac.moid.equals("5")) {
									// Kept only if it comes before the "2" entry: for moids 5 then
									// 2 both fields are set, for 2 then 5 only mMemberModuleObject
									// is.
									mMemberInfoObject = ac;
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
}
