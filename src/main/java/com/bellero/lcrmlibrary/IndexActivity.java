/*
 * Shows a login screen that offers a Facebook button or a second social-login button (chosen by
 * LCRMUtility.GetLoginType), an LCRMActivity login and an optional looping video background.
 * Launched with LOGIN_FROM_INDEX false, it skips the screen: it either forwards a stored certified
 * account to MemberActivity or prompts for verification. A Facebook login fetches the profile with
 * a Graph "me" request and queues a LoginWithFacebookEvent on ConnectionService. The XML reply
 * comes back through mHandler, which saves the account, shows a result dialog, broadcasts
 * LCRM.ACTION_LOGIN_COMPLETED and then opens MemberActivity or finishes. The shared progress field
 * marks a login in flight; onResume and the reply handler clear it.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginWithFacebookEvent;
import com.bellero.lcrm.connection.event.LoginWithSinaEvent;
import com.bellero.lcrm.connection.event.LoginWithSinaTestEvent;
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
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IndexActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key read in onCreate. It defaults to true, so a caller must pass false to skip
	 * the button screen and take the stored-account path.
	 */
	public static final String LOGIN_FROM_INDEX = "isIndex";
	/**
	 * Intent extra key. When true, a successful login or a stored certified account leads on to
	 * MemberActivity instead of just closing this screen.
	 */
	public static final String GOTO_MEMBER = "isMember";

	private boolean mIsStartFromIndex;
	private boolean mIsGoToMember;

	private RelativeLayout mBtnFb;
	private RelativeLayout mBtnWC;
	private RelativeLayout mBtnMember;

	private ImageView mClose;

	private TextView mRule;

	private MyVideoView mVideoBG;

	/**
	 * Non-null while a Facebook login is under way; onClick ignores further taps on the Facebook
	 * button until onResume, the Graph callback or mHandler sets it back to null.
	 */
	ProgressDialog progress;

	/**
	 * One dialog instance reused by every LCRMDialog.buildAlertDialog call in this activity,
	 * including the ones built from mHandler.
	 */
	private Dialog mAlertDialog;

	CallbackManager callbackManager;
	/**
	 * Request code matched in onActivityResult so the result can be handed to callbackManager,
	 * which then calls the FacebookCallback registered in onClick.
	 */
	private static final int FACEBOOK_LOGIN = 64206;

	AccessTokenTracker accessTokenTracker;
	/**
	 * Kept current by accessTokenTracker and overwritten on a successful login; the Graph "me"
	 * request is built from it.
	 */
	AccessToken accessToken;

	/**
	 * Request code for the LCRMActivity login, and also the only msg.what value mHandler acts on
	 * for server replies.
	 */
	private static final int NORMAL_LOGIN = 10001;
	private static final int WECHAT_LOGIN = 10003;
	/**
	 * Matched in onActivityResult together with NORMAL_LOGIN, so a RESULT_OK for it also closes
	 * this screen.
	 */
	private static final int MEMBER_INFO = 10004;

	/**
	 * Read from the "isStart" extra; onBackPressed uses it to decide between an exit confirmation
	 * and a plain finish.
	 */
	private boolean mIsStart = false;

	/**
	 * Graph id from the last "me" response; the reply handler assigns it to AccountObject.account
	 * after setDatas, so it replaces whatever setDatas stored there.
	 */
	private String mFBID;

	private Context mContext;

	static {
		// Runs once when the class is initialised; if the library cannot be loaded, initialising
		// the class throws and the activity cannot start.
		System.loadLibrary("md5-lcrm-jni");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extras, the defaults give the full button screen (true), no member redirect
		// (false) and a plain back press (false).
		this.mIsStartFromIndex = this.getIntent().getBooleanExtra(LOGIN_FROM_INDEX, true);
		this.mIsGoToMember = this.getIntent().getBooleanExtra(GOTO_MEMBER, false);
		this.mIsStart = this.getIntent().getBooleanExtra("isStart", false);

		this.mContext = this;

		// Created before the branch because both the button screen and the redirect path build
		// alerts into it.
		this.mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);

		if (this.mIsStartFromIndex) {
			this.setContentView(R.layout.activity_index);

			this.mBtnFb = (RelativeLayout) this
					.findViewById(R.id.btn_fb_login);
			this.mBtnWC = (RelativeLayout) this
					.findViewById(R.id.btn_we_login);
			this.mBtnMember = (RelativeLayout) this
					.findViewById(R.id.btn_normal_login);
			this.mClose = (ImageView) this
					.findViewById(R.id.btn_close);

			this.mRule = (TextView) this.findViewById(R.id.rule);

			this.mVideoBG = (MyVideoView) this.findViewById(R.id.video_bg);

			// Only one of the two social buttons stays visible; a login type with no case here
			// leaves both at their layout visibility.
			switch (LCRMUtility.GetLoginType()) {
			case FACEBOOK:
				this.mBtnFb.setVisibility(View.VISIBLE);
				this.mBtnWC.setVisibility(View.GONE);
				break;
			case SINA:
				this.mBtnWC.setVisibility(View.VISIBLE);
				this.mBtnFb.setVisibility(View.GONE);
				break;
			}

			if (LCRMUtility.isLCRMLoginOn()) {
				this.mBtnMember.setVisibility(View.VISIBLE);
			} else {
				this.mBtnMember.setVisibility(View.GONE);
			}

			this.mBtnFb.setOnClickListener(this);
			this.mBtnWC.setOnClickListener(this);
			this.mBtnMember.setOnClickListener(this);
			this.mClose.setOnClickListener(this);
			this.mRule.setOnClickListener(this);
		} else {
			// No content view is set on this path; without a stored account, or when mIsGoToMember
			// is false, neither branch below runs.
			if (LCRMUtility.getUserAccount(this.mContext) != null
					&& this.mIsGoToMember) {
				// cert_enable "1" goes straight to MemberActivity with the stored account. Any
				// other value shows a verify prompt whose button requests the member modules.
				if (LCRMUtility.getUserAccount(this.mContext).cert_enable
						.equals("1")) {
					Intent intent = new Intent(this, MemberActivity.class);
					intent.putExtra("account",
							LCRMUtility.getUserAccount(this.mContext));

					this.startActivity(intent);
					this.overridePendingTransition(
							R.anim.push_up_in, R.anim.push_up_out);

					// Finished after starting MemberActivity so that pressing back there does not
					// return to this activity.
					this.finish();
				} else {
					LCRMDialog
							.buildAlertDialog(this, this.mAlertDialog, 0,
									this.mContext.getResources().getString(
											R.string.text_login_need_verify),
									this.mContext.getResources().getString(
											R.string.text_alert_ok),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											GetMemberModuleEvent event = new GetMemberModuleEvent(
													IndexActivity.this);
											event.setHandler(mHandler);
											// The reply is handled in the GetMemberModuleEvent
											// branch of mHandler, which may open
											// MemberEditSelectActivity.
											ConnectionService.getInstance()
													.addAction(event);
										}
									});
				}
			}
		}

		// Created on both paths because onActivityResult forwards Facebook results to it whatever
		// the layout.
		this.callbackManager = CallbackManager.Factory.create();

		// The tracker starts tracking when it is constructed and is stopped in onDestroy; it only
		// mirrors the current token into accessToken.
		this.accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				accessToken = currentAccessToken;
			}
		};
		accessToken = AccessToken.getCurrentAccessToken();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears any spinner left from a Facebook login when the activity comes back. The Graph
		// callback shows a new spinner later for the server call, so the server wait still shows
		// one.
		if (this.progress != null)
			this.progress.dismiss();
		this.progress = null;

		// mVideoBG is only looked up in the index layout, so the redirect path skips this block.
		// The else below pairs with the inner if.
		if (this.mVideoBG != null)
		if (LCRMUtility.isUsingBackground()) {
			this.mVideoBG.setVisibility(View.VISIBLE);

			String path = "android.resource://" + this.getPackageName() + "/"
					+ R.raw.video;

			this.mVideoBG.setVideoURI(Uri.parse(path));
			// Looping can only be set on the MediaPlayer, which the listener gets once the video
			// is prepared.
			this.mVideoBG.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					mp.setLooping(true);
				}
			});

			this.mVideoBG.start();
		} else {
			this.mVideoBG.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are dispatched; any other result code does nothing here.
		if (resultCode == RESULT_OK) {
			Log.d("@@@", "requestCode:" + requestCode);

			switch (requestCode) {
			// A completed LCRMActivity login or member step closes this screen too, sliding it
			// down.
			case NORMAL_LOGIN:
			case MEMBER_INFO:
				finish();
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
				break;

			case FACEBOOK_LOGIN:
				// Hands the result to the SDK, which in turn calls onSuccess, onCancel or onError
				// on the callback registered in onClick.
				callbackManager.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the tracking that started when accessTokenTracker was constructed in
		// onCreate.
		this.accessTokenTracker.stopTracking();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_fb_login) {
			// Prevents a second login flow while one is in progress.
			if (this.progress != null)
				return;

			this.progress = ProgressDialog.show(this, null, "Loading...", true);

			// Uses the installed Facebook app when present and falls back to the web login
			// otherwise.
			LoginManager.getInstance().setLoginBehavior(
					LoginBehavior.NATIVE_WITH_FALLBACK);
			List<String> permissionNeeds = Arrays.asList("public_profile",
					"email", "user_friends");
			LoginManager.getInstance().logInWithReadPermissions(this,
					permissionNeeds);

			// Registering after the login call still works, because the result only arrives later
			// through onActivityResult.
			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							accessToken = loginResult.getAccessToken();
							Log.d("FB", "access token got.");

							// The callback runs after executeAsync below. The fields parameter
							// limits the response to id, name, link and email.
							GraphRequest request = GraphRequest.newMeRequest(
									accessToken,
									new GraphRequest.GraphJSONObjectCallback() {
										@Override
										public void onCompleted(
												JSONObject object,
												GraphResponse response) {
											Log.d("FB", "complete");
											Log.d("FB", String.valueOf(object));

											// A null object means the profile could not be read:
											// the spinner is dropped and no server event is sent.
											if (object != null) {
												String email = object
														.optString("email");
												String name = object
														.optString("name");
												mFBID = object.optString("id");

												// The earlier spinner was usually dismissed in
												// onResume, so a new one covers the server call;
												// mHandler dismisses it when the reply arrives.
												progress = ProgressDialog.show(
														IndexActivity.this,
														null, "Loading...", true);
												// The server reply for this event comes back through
												// mHandler, where mFBID becomes the account id.
												LoginWithFacebookEvent event = new LoginWithFacebookEvent(
														mContext, object
																.optString("id"),
														email, name);
												event.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(event);
											} else {
												if (progress != null)
													progress.dismiss();
												progress = null;
											}
										}
									});

							Bundle param = new Bundle();
							param.putString("fields", "id,name,link,email");
							request.setParameters(param);
							request.executeAsync();
						}

						@Override
						public void onCancel() {
							// Cancel and error only log; the spinner from the click stays until
							// onResume clears it.
							Log.d("FB", "CANCEL");
						}

						@Override
						public void onError(FacebookException error) {
							Log.d("FB", error.toString());
						}
					});

		} else if (v.getId() == R.id.btn_we_login) {

		} else if (v.getId() == R.id.btn_normal_login) {
			Intent intent = new Intent(IndexActivity.this,
					LCRMActivity.class);

			if (mIsGoToMember) {// 判斷會員資料編輯後是否要回到會員資料頁
				intent.setAction("com.bellero.lcrm.memberafterlogin");
			} else {
				intent.setAction("com.bellero.lcrm.backafterlogin");
			}

			// When LCRMActivity returns RESULT_OK, onActivityResult closes this screen as well.
			IndexActivity.this.startActivityForResult(intent,
					NORMAL_LOGIN);
			overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.btn_close) {
			this.finish();

			this.overridePendingTransition(
					R.anim.push_bottom_in, R.anim.push_bottom_out);

		} else if (v.getId() == R.id.rule) {
			Intent intent = new Intent(this, MemberPrivacyActivity.class);
			this.startActivity(intent);

			this.overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void onBackPressed() {
		// Only when mIsStart is set does back ask for confirmation, again after each cancel.
		// Confirming broadcasts LOGIN_FAILED before finishing.
		if (mIsStart) {
			mIsStart = false;

			new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.dialog_title))
					.setMessage(
							getResources().getString(R.string.dialog_exit))
					.setPositiveButton(
							getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									Intent intent = new Intent();
									// The broadcast carries no extras, so receivers learn only
									// that the login was abandoned.
									intent.setAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
									sendBroadcast(intent);

									IndexActivity.this.finish();
								}
							})
					.setNegativeButton(
							getResources()
									.getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
								}
							})
					// A confirm closed without leaving asks again at the next back.
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mIsStart = true;
						}
					}).show();

		} else {
			finish();
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		}
	}

	public static native String md5DataFromJNI();

	/**
	 * Receives ConnectionService replies; getClassName(msg) names the event that produced the
	 * message, and msg.obj is read as the XML reply string.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The three login events share one parser and differ only in which element holds the
			// user data and in the connect_type they set.
			if (this.getClassName(msg).equals(
					LoginWithFacebookEvent.class.getName())
					|| this.getClassName(msg).equals(
							LoginWithSinaEvent.class.getName())
					|| this.getClassName(msg).equals(
							LoginWithSinaTestEvent.class.getName())) {
				// Any msg.what other than NORMAL_LOGIN is ignored.
				switch (msg.what) {
				case NORMAL_LOGIN:
					// Dismissed before parsing so that every outcome below, including a parse
					// exception, leaves no spinner.
					if (progress != null)
						progress.dismiss();

					progress = null;

					try {
						Document document = DocumentBuilderFactory
								.newInstance().newDocumentBuilder()
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element infoList = document.getDocumentElement();

						// Only the first statusCode element is read; if there is none, no dialog
						// is shown and nothing is stored.
						NodeList list = infoList
								.getElementsByTagName("statusCode");
						final AccountObject info = new AccountObject();

						NodeList fb = null;

						// fb_login for Facebook replies; for the other two events, sina_login_test
						// or sina_login depending on LCRMUtility.isSinaTesting.
						if (this.getClassName(msg).equals(
								LoginWithFacebookEvent.class.getName()))
							fb = infoList.getElementsByTagName("fb_login");
						else {
							if (LCRMUtility.isSinaTesting())
								fb = infoList
										.getElementsByTagName("sina_login_test");
							else
								fb = infoList.getElementsByTagName("sina_login");
						}

						// item(0) is null when that element is absent; userInfo is only used on
						// the H000 path.
						Element userInfo = (Element) fb.item(0);

						if (list.getLength() > 0) {
							Element node = (Element) list.item(0);
							if (node.getFirstChild().getNodeValue()
									.equals("H000")) {
								// Fills the account from the child nodes and then from the element
								// itself, with account taken from the Facebook id.
								info.setDatas(userInfo.getChildNodes());
								info.account = mFBID;

								info.setAccountDetailObject(userInfo);

								// connect_type is "0" for a Facebook reply and "1" for either of
								// the other two login events.
								if (this
										.getClassName(msg)
										.equals(LoginWithFacebookEvent.class.getName()))
									info.connect_type = "0";
								else
									info.connect_type = "1";

								// Stored before any dialog, so the account is saved even if the
								// user never taps OK.
								LCRMUtility.setUserAccount(mContext, info);

								// Only cert_enable "1" with field_check "1" shows the success
								// dialog. Either flag set to anything else shows the verify
								// prompt, which requests member modules.
								if (info.cert_enable.equals("1")) {
									if (info.field_check.equals("1")) {
										LCRMDialog
												.buildAlertDialog(
														IndexActivity.this,
														mAlertDialog,
														0,
														mContext.getResources()
																.getString(
																		R.string.text_login_success),
														mContext.getResources()
																.getString(
																		R.string.text_alert_ok),
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																if (mAlertDialog
																		.isShowing())
																	mAlertDialog
																			.dismiss();

																// With the member flag, the listener broadcasts the
																// account and then opens MemberActivity; otherwise
																// it broadcasts and returns RESULT_OK to the caller.
																if (mIsGoToMember) {
																	BelleRoLog.d("SEND BROADCAST");
																	Intent intent = new Intent();

																	Bundle bundle = new Bundle();
																	bundle.putSerializable(
																			"account",
																			info);
																	intent.putExtras(bundle);

																	intent.setAction(LCRM.ACTION_LOGIN_COMPLETED);
																	// Limits delivery of the completion broadcast to
																	// receivers in this app's package.
																	intent.setPackage(mContext.getPackageName());
																	sendBroadcast(intent);

																	Intent intent1 = new Intent(
																			mContext,
																			MemberActivity.class);
																	// Reads back the account saved by setUserAccount
																	// above instead of passing info directly.
																	intent1.putExtra(
																			"account",
																			LCRMUtility
																					.getUserAccount(mContext));

																	startActivity(intent1);
																	overridePendingTransition(
																			R.anim.push_left_in,
																			R.anim.push_left_out);

																	finish();
																} else {
																	Intent intent = new Intent();
																	Bundle bundle = new Bundle();

																	bundle.putSerializable(
																			"account",
																			info);
																	intent.putExtras(bundle);

																	intent.setAction(LCRM.ACTION_LOGIN_COMPLETED);
																	intent.setPackage(mContext.getPackageName());
																	sendBroadcast(intent);
																	// The result intent is null; the caller gets the
																	// account only through the broadcast.
																	setResult(
																			RESULT_OK,
																			null);
																	finish();
																	overridePendingTransition(
																			R.anim.push_bottom_in,
																			R.anim.push_bottom_out);
																}
															}
														});
									} else {
										LCRMDialog
												.buildAlertDialog(
														IndexActivity.this,
														mAlertDialog,
														0,
														mContext.getResources()
																.getString(
																		R.string.text_login_need_verify),
														mContext.getResources()
																.getString(
																		R.string.text_alert_ok),
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																GetMemberModuleEvent event = new GetMemberModuleEvent(
																		IndexActivity.this);
																event.setHandler(mHandler);
																ConnectionService
																		.getInstance()
																		.addAction(
																				event);
															}
														});
									}
								} else {
									LCRMDialog
											.buildAlertDialog(
													IndexActivity.this,
													mAlertDialog,
													0,
													mContext.getResources()
															.getString(
																	R.string.text_login_need_verify),
													mContext.getResources()
															.getString(
																	R.string.text_alert_ok),
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															GetMemberModuleEvent event = new GetMemberModuleEvent(
																	IndexActivity.this);
															event.setHandler(mHandler);
															ConnectionService
																	.getInstance()
																	.addAction(
																			event);
														}
													});
								}
							} else if (node
									.getFirstChild()
									.getNodeValue()
									.equals("H001")) {
								// H001 and G003 are handled the same way: the text of the first
								// message element is shown with an OK button. Any other status
								// code shows nothing.
								NodeList message = infoList
										.getElementsByTagName("message");

								if (message.getLength() > 0) {
									Element messageNode = (Element) message.item(0);

									LCRMDialog.buildAlertDialog(
													IndexActivity.this,
													mAlertDialog, 0,
													messageNode.getFirstChild()
															.getNodeValue(),
													mContext.getResources()
															.getString(
																	R.string.text_alert_ok),
													null);
								}
							} else if (node
									.getFirstChild()
									.getNodeValue()
									.equals("G003")) {
								NodeList message = infoList
										.getElementsByTagName("message");

								if (message.getLength() > 0) {
									Element messageNode = (Element) message.item(0);

									LCRMDialog.buildAlertDialog(
													IndexActivity.this,
													mAlertDialog, 0,
													messageNode.getFirstChild()
															.getNodeValue(),
													mContext.getResources()
															.getString(
																	R.string.text_alert_ok),
													null);
								}
							}
						}

					} catch (ParserConfigurationException e) {
						// Parse failures are only printed; the spinner is already gone and no
						// dialog appears.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				}
			} else if (this.getClassName(msg).equals(GetMemberModuleEvent.class.getName())) {
				switch (msg.what) {
				case NORMAL_LOGIN:
					try {
						Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes(
										"utf-8"))));

						Element infoList = document.getDocumentElement();
						// Each list element becomes a MemberModuleObject. The first one with moid
						// "2" opens MemberEditSelectActivity; if none has it, nothing happens.
						NodeList list = infoList.getElementsByTagName("list");

						if (list.getLength() > 0) {
							for (int i = 0; i < list.getLength(); i++) {
								Element moduleList = (Element) list.item(i);
								MemberModuleObject obj = new MemberModuleObject();
								obj.setDatas(moduleList.getChildNodes());
								
								if(obj.moid.equals("2")){
									Intent intent = new Intent(mContext, MemberEditSelectActivity.class);
									intent.putExtra("module", obj);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

									finish();
									// Leaves the for loop after the first match so that only one
									// edit screen opens; the switch break follows.
									break;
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
					break;
				}
			}
		}
	};

}
