/*
 * Shows a login screen that sends the typed account and password to ConnectionService as a
 * LoginEvent and handles the XML replies in the shared handler. On status "G000", if both
 * cert_enable and field_check are "1", it broadcasts LCRM.ACTION_LOGIN_COMPLETED with the parsed
 * AccountObject and closes. Any other successful login shows a verify dialog whose OK queues a
 * GetMemberModuleEvent, and that reply opens MemberEditSelectActivity. The handler reads
 * mInputAccount, so a login click must set it before the reply arrives. When the screen is
 * launched with isStart, the back key asks for confirmation first.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.MyVideoView;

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

public class ModeLoginActivity extends Activity implements OnClickListener {
	private EditText mAccount;
	private EditText mPassword;
	private RelativeLayout mBtnLogin;
	private TextView mForgetPW;
	private MyVideoView mVideoBG;
	private ImageView mImgBg;
	private TextView mDatas;
	private TextView mRule;

	/**
	 * Holds the member module whose moid is "2", stored just before MemberEditSelectActivity is
	 * opened with it.
	 */
	private MemberModuleObject mMemberModuleObject;
	/**
	 * Holds the last module with moid "5" seen before any "2" module in the same reply.
	 */
	private MemberModuleObject mMemberInfoObject;
	
	
	private String mInputAccount;
	private String mInputPW;
	
	private String mLoginAction= "com.bellero.lcrm.backafterlogin";
	private Context mContext;
	private Dialog mAlertDialog;
	
    /**
     * Taken from the isStart extra and also cleared while the exit dialog is open, so it decides
     * whether the back key asks for confirmation or simply finishes.
     */
    private boolean mIsStart=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mode_two);
		
		mContext = this;
		
		mAccount = (EditText)this.findViewById(R.id.account);
		mPassword = (EditText)this.findViewById(R.id.pw);
		mBtnLogin = (RelativeLayout)this.findViewById(R.id.btn_login);
		mForgetPW = (TextView)this.findViewById(R.id.get_pw);
		mVideoBG = (MyVideoView)this.findViewById(R.id.video_bg);
		mImgBg = (ImageView)this.findViewById(R.id.img_bg);
		mRule = (TextView)this.findViewById(R.id.rule);
		mDatas = (TextView)this.findViewById(R.id.datas);
		
		mBtnLogin.setOnClickListener(this);
		mForgetPW.setOnClickListener(this);
		mRule.setOnClickListener(this);
		
		// An optional hint extra replaces the text of the datas view; without it the layout's own
		// text stays.
		if( getIntent().getStringExtra("hint")!=null )
			mDatas.setText(getIntent().getStringExtra("hint"));
		
		// One dialog instance is created here and handed to every LCRMDialog.buildAlertDialog
		// call, so each alert reuses it instead of building a new window.
		mAlertDialog = new Dialog(this,
				R.style.CustomDialogTheme);
		
		
		
		mIsStart =  getIntent().getBooleanExtra("isStart",false);
		if(getIntent().getAction()!=null){
			mLoginAction =getIntent().getAction();
		}
		
		 
	}
	
	@Override
	protected void onResume() {
			super.onResume();		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			
			// When this flag is true, a fixed account and password are queued and the text fields
			// are ignored.
			if(LCRMUtility.GetAmazionDebugStatus()){
				LoginEvent actionEvent = new LoginEvent(this, "a@a.a", "1234");
				actionEvent.setHandler(this.handler);
				ConnectionService.getInstance().addAction(actionEvent);
			}else {
				// The request is queued only when both fields are non-empty; otherwise the click
				// does nothing and shows no message.
				if( mAccount.getText().length() >0 && mPassword.getText().length()>0  )
				{
					// These are saved in fields because the reply arrives later in the handler,
					// which copies mInputAccount into the AccountObject.
					mInputAccount = mAccount.getText().toString();
					mInputPW = mPassword.getText().toString();
					
					LoginEvent actionEvent = new LoginEvent(this, mInputAccount, mInputPW);
					actionEvent.setHandler(this.handler);
					ConnectionService.getInstance().addAction(actionEvent);
					
				}
			}
			
		}else if(v.getId()==R.id.get_pw)
		{
			
			Intent intent = new Intent(this,GetPasswordActivity.class);
			// The mode extra is set to 0 for GetPasswordActivity.
			intent.putExtra("mode", 0);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}else if(v.getId()==R.id.rule)
		{
			this.startActivity(new Intent(this, MemberPrivacyActivity.class));
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}


	/**
	 * Receives replies for both event types on this one handler and routes them by the class name
	 * of the event that produced them. Only messages whose what equals 10001 are parsed, and
	 * msg.obj must be the XML response text.
	 */
	EventHandler handler = new EventHandler() {
		public void dispatchMessage(android.os.Message msg) {
			if (getClassName(msg).equals(LoginEvent.class.getName())) {
				if (msg.what == 10001) {
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;

					AccountObject myaAccountObject = new AccountObject();
					try {

						db = dbf.newDocumentBuilder();
						// The reply string is encoded as UTF-8 bytes and parsed into a DOM; parse
						// or I/O failures are only printed, so the screen stays unchanged.
						Document doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));

						Element rootElement = doc.getDocumentElement();

						// Only the first login element is used; its children fill the account
						// fields that are checked below.
						Element md = (Element) rootElement
								.getElementsByTagName("login").item(0);

						NodeList md_nodes = rootElement
								.getElementsByTagName("statusCode");
						if (md_nodes.getLength() > 0) {
							Element status = (Element) md_nodes.item(0);
							// Only the text of the first statusCode element is compared, and only
							// "G000" counts as success.
							if (status.getFirstChild().getNodeValue()
									.equals("G000")) {

								myaAccountObject.setDatas(md.getChildNodes());
								myaAccountObject.account = mInputAccount;
								
								myaAccountObject.setAccountDetailObject(md);
								// The account is stored through LCRMUtility before the flags are
								// checked, so it is saved even when verification is still
								// required.
								LCRMUtility.setUserAccount(mContext,myaAccountObject);
								
								
								if (myaAccountObject.cert_enable.equals("1")) {

									if (myaAccountObject.field_check
											.equals("1")) {

										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("account",
												myaAccountObject);
										intent.putExtras(bundle);
										intent.setAction(LCRM.ACTION_LOGIN_COMPLETED);
										// Limiting the broadcast to this app's package means only
										// receivers inside this app get the account.
										intent.setPackage(mContext.getPackageName());
										sendBroadcast(intent);
										finish();
										
										// Called after finish so that the bottom slide animation
										// plays as this screen closes.
										ModeLoginActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
										
									} else {
										
										// Here cert_enable is "1" but field_check is not. The OK
										// button queues a member module request on the same
										// handler, and the branch below reads that reply.
										LCRMDialog.buildAlertDialog(mContext,
												mAlertDialog, 0,
												mContext.getResources()
														.getString(
																R.string.text_login_need_verify),
																mContext.getResources()
																.getString(R.string.text_alert_ok),
												new OnClickListener() {
													public void onClick(
															View v) {
														
														GetMemberModuleEvent getMemberEvent = new GetMemberModuleEvent(
																mContext);
														getMemberEvent
																.setHandler(handler);
														ConnectionService
																.getInstance()
																.addAction(
																		getMemberEvent);

													}
												});
									}
								} else {
									
									BelleRoLog.d("SHOW DIALOG");
									// When cert_enable is not "1", the same verify dialog and
									// module request are used as when field_check fails.
									LCRMDialog.buildAlertDialog(mContext,
											mAlertDialog, 0,
											mContext.getResources()
													.getString(
															R.string.text_login_need_verify),
															mContext.getResources()
															.getString(R.string.text_alert_ok),
											new OnClickListener() {
												public void onClick(
														View v) {
													BelleRoLog.d("Dialog onclick");
													GetMemberModuleEvent getMemberEvent = new GetMemberModuleEvent(
															mContext);
													getMemberEvent
															.setHandler(handler);
													ConnectionService
															.getInstance()
															.addAction(
																	getMemberEvent);

												}
											});

								}

							} else {
								status.getFirstChild()
										.getNodeValue();
								
								// On a non-"G000" status, the first message element's text is
								// shown as the alert body; with no message element nothing is
								// shown.
								NodeList md_m_nodes = rootElement
										.getElementsByTagName("message");
								if (md_m_nodes.getLength() > 0) {
									Element msg_ele = (Element) md_m_nodes
											.item(0);
									
									LCRMDialog.buildAlertDialog(mContext,
											mAlertDialog, 0,
											msg_ele.getFirstChild()
													.getNodeValue(),
													mContext.getResources()
													.getString(R.string.text_alert_ok),
											new OnClickListener() {
												public void onClick(
														View v) {
													// This OK only closes the alert so the user can
													// correct the fields and try again.
													mAlertDialog.dismiss();
													

												}
											});

								}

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

			} else if (getClassName(msg).equals(
					GetMemberModuleEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));

						Element rootElement = doc.getDocumentElement();
						NodeList md_nodes = rootElement
								.getElementsByTagName("list");

						if (md_nodes.getLength() > 0) {
							// Modules are scanned in reply order, and the first one with moid "2"
							// ends the loop. For example, in the order 5, 2, 5, only the first "5"
							// is kept in mMemberInfoObject before the editor opens.
							for (int x = 0; x < md_nodes.getLength(); x++) {
								Element module = (Element) md_nodes.item(x);
								MemberModuleObject mdObject = new MemberModuleObject();
								mdObject.setDatas(module.getChildNodes());
								if (mdObject.moid.equals("2")) {
									mMemberModuleObject = mdObject;
									Intent intent = new Intent(mContext,
											MemberEditSelectActivity.class);
									// The whole module object goes into the intent, so
									// MemberEditSelectActivity gets the parsed data without
									// another request.
									intent.putExtra("module", mdObject);
									
									ModeLoginActivity.this.startActivity(intent);
									ModeLoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									
									// Finishing here removes the login screen from the back stack,
									// and the return stops any further list elements from being
									// processed.
									ModeLoginActivity.this.finish();
									return;
								}
								if (mdObject.moid.equals("5")) {
									
									mMemberInfoObject = mdObject;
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



	@Override
	public void onBackPressed() {
			// Clearing the flag before showing the dialog makes a back press that reaches the
			// activity while the dialog is up finish the screen directly.
			if(mIsStart)
			{
				mIsStart=false;
				new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_title)).setMessage(getResources().getString(R.string.dialog_exit))
				.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						
						Intent intent = new Intent();
						// This broadcast is sent without a package restriction, unlike the
						// login-completed broadcast.
						intent.setAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
		   	     		ModeLoginActivity.this.sendBroadcast(intent);
		   	     		ModeLoginActivity.this.finish();
					}
				}).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Every dismissal restores the flag, including cancel and OK, so the next
						// back press asks again.
						mIsStart = true;
					}
				}).show();
			}
			else { finish(); }
  
	}
	

}
