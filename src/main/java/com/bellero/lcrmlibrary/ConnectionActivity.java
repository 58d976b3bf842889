/*
 * Screen for linking the member record to a Facebook account or unlinking it. It picks its layout
 * from the stored account's fb_id: empty shows the connect options, otherwise the linked id. The
 * Facebook button runs SDK login, fetches the user's id with a me request, then queues a
 * ConnectFacebookEvent with action "1". The disconnect button queues a ConnectFacebookEvent or
 * ConnectSinaEvent with action "2", chosen by connect_type. Replies reach mHandler, which maps
 * status codes to layout changes and saves fb_id back through LCRMUtility. mFBID carries the id
 * from the Graph callback to the handler.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.bellero.lcrm.connection.event.ConnectFacebookEvent;
import com.bellero.lcrm.connection.event.ConnectSinaEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.LoginWithFacebookEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConnectionActivity extends Activity implements View.OnClickListener{
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnFB;
	private RelativeLayout mBtnWeChat;
	private RelativeLayout mBtnDisconnect;
	private RelativeLayout mNoConnectLayout;
	private RelativeLayout mConnectLayout;
	private TextView mID;
	private Context mContext;
	private String mMoid;
	private String mApid;
	/**
	 * Facebook id from the last Graph me response. The handler saves it as fb_id on status S300 or
	 * "1"; it is null until a login on this screen completes.
	 */
	private String mFBID;
	CallbackManager callbackManager;
	AccessTokenTracker accessTokenTracker;
	AccessToken accessToken;
	/**
	 * Request code that onActivityResult compares before it hands the result to callbackManager.
	 */
	private static final int FACEBOOK_LOGIN = 0xface;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sns_connect);
		mContext = this;
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnDisconnect = (RelativeLayout) findViewById(R.id.btn_disconnect);
		mBtnFB = (RelativeLayout) findViewById(R.id.btn_fb);
		mBtnWeChat = (RelativeLayout) findViewById(R.id.btn_wc);
		mNoConnectLayout = (RelativeLayout) findViewById(R.id.no_connect_layout);
		mConnectLayout = (RelativeLayout) findViewById(R.id.sns_connect_layout);
		mID = (TextView) findViewById(R.id.connect_id);
		
		if(getIntent().getSerializableExtra("module")!=null){
			MemberModuleObject module = (MemberModuleObject) getIntent().getSerializableExtra("module");
			mMoid = module.moid;
			mApid = module.apid;
		}
		// fb_id is compared with equals, so the stored account must hold a non-null fb_id here.
		if(LCRMUtility.getUserAccount(mContext).fb_id.equals("")){
			mConnectLayout.setVisibility(View.GONE);
			mNoConnectLayout.setVisibility(View.VISIBLE);
			mBtnFB.setVisibility(View.VISIBLE);
		}else{
			mConnectLayout.setVisibility(View.VISIBLE);
			mNoConnectLayout.setVisibility(View.GONE);
			mBtnFB.setVisibility(View.GONE);
			mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
		}
		mBtnBack.setOnClickListener(this);
		mBtnDisconnect.setOnClickListener(this);
		mBtnFB.setOnClickListener(this);
		mBtnWeChat.setOnClickListener(this);
		callbackManager = CallbackManager.Factory.create();

        // Keeps accessToken current whenever the SDK token changes; onDestroy stops this tracker.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) 
            {
                accessToken = currentAccessToken;
            }
	    };
        
        // Seeds the field with any token the SDK already holds, since the tracker only reports
        // later changes.
        accessToken = AccessToken.getCurrentAccessToken();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		accessTokenTracker.stopTracking();
    }
	
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Link and unlink replies of both event types share one handler. Only what code 10001
			// with the XML reply as a String in msg.obj is processed.
			if (getClassName(msg).equals(ConnectFacebookEvent.class.getName())
					|| getClassName(msg).equals(ConnectSinaEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder;
					Document doc;
					try {
						dBuilder = dbFactory.newDocumentBuilder();
						doc = dBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList np = root.getElementsByTagName("statusCode");
						if (np.getLength() > 0) {
							Element statusCode = (Element) np.item(0);
							// S300 or "1" means linked: mFBID is stored as fb_id and saved, then
							// the linked layout shows it. The statusCode element must contain
							// text, because getFirstChild would otherwise be null.
							if (statusCode.getFirstChild().getNodeValue()
									.equals("S300") || statusCode.getFirstChild().getNodeValue()
									.equals("1")) {
								LCRMUtility.getUserAccount(mContext).fb_id = mFBID;
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
								mConnectLayout.setVisibility(View.VISIBLE);
								mNoConnectLayout.setVisibility(View.GONE);
								mBtnFB.setVisibility(View.GONE);
								mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
							} else if (statusCode.getFirstChild()
									.getNodeValue().equals("S301")) {
								mConnectLayout.setVisibility(View.VISIBLE);
								mNoConnectLayout.setVisibility(View.GONE);
								mBtnFB.setVisibility(View.GONE);
								mID.setText(LCRMUtility.getUserAccount(mContext).fb_id);
							} else if (statusCode.getFirstChild()
									.getNodeValue().equals("S302")) {
								mConnectLayout.setVisibility(View.GONE);
								mNoConnectLayout.setVisibility(View.VISIBLE);
								mBtnFB.setVisibility(View.VISIBLE);
								LCRMUtility.getUserAccount(mContext).fb_id= "" ;
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
							} else if (statusCode.getFirstChild()
									.getNodeValue().equals("S303")) {
								mConnectLayout.setVisibility(View.GONE);
								mNoConnectLayout.setVisibility(View.VISIBLE);
								mBtnFB.setVisibility(View.VISIBLE);
								LCRMUtility.getUserAccount(mContext).fb_id = "" ;
								LCRMUtility.setUserAccount(mContext, LCRMUtility.getUserAccount(mContext));
							}

						}
					} catch (SAXException e) {
						// Parse errors are only printed, and the layout stays as it was.
						e.printStackTrace();
					} catch (IOException e) {
						// This also catches the UnsupportedEncodingException from getBytes, which
						// is a subclass of IOException.
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);
	    // The result is forwarded to callbackManager only when it is RESULT_OK and the request
	    // code is FACEBOOK_LOGIN; other results are not passed to it.
	    if (resultCode == RESULT_OK && requestCode == FACEBOOK_LOGIN)
	    {
	        callbackManager.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_back){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_disconnect){
			// connect_type "0" sends the unlink through ConnectFacebookEvent and any other value
			// through ConnectSinaEvent. Both use action "2" and the stored fb_id.
			if(LCRMUtility.getUserAccount(mContext).connect_type.equals("0")){
				ConnectFacebookEvent cvent = new ConnectFacebookEvent(
						mContext, mMoid, mApid,
						"2", LCRMUtility.getUserAccount(mContext).m_id,LCRMUtility.getUserAccount(mContext).fb_id);
				cvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(cvent);
			}else{
				ConnectSinaEvent cvent = new ConnectSinaEvent(
						mContext, mMoid, mApid,
						"2", LCRMUtility.getUserAccount(mContext).m_id,LCRMUtility.getUserAccount(mContext).fb_id);
				cvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(cvent);
			}
		}else if(v.getId() ==  R.id.btn_fb){
			// Tries the native login first and falls back to another login flow when the native
			// one is unavailable.
			LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
			List<String> getPermission = new ArrayList<String>();
			getPermission.add("public_profile");
			getPermission.add("email");
			getPermission.add("user_friends");
			LoginManager.getInstance().logInWithReadPermissions(
			        this, getPermission);

			// Registered on each tap. It runs only when callbackManager receives the login result
			// from onActivityResult.
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			    @Override
			    public void onSuccess(LoginResult loginResult) 
			    {
			        accessToken = loginResult.getAccessToken();
			        Log.d("FB", "access token got.");

			        // The me request runs after login succeeds; its callback, not onSuccess,
			        // queues the link event.
			        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback()
			        {
			            @Override
			            public void onCompleted(JSONObject user, GraphResponse graphResponse) 
			            {
			                Log.d("FB", "complete");
			                
			                // A null user sends nothing and gives the user no feedback.
			                if ( user != null )
			                {
			                	Log.d("FB", user.optString("name"));
			                	Log.d("FB", user.optString("link"));
			                	Log.d("FB", user.optString("id"));
			                	String email = user.optString("email");
			                	String name = user.optString("name");
			                	// Stored for mHandler, which saves it as fb_id when the link reply
			                	// succeeds.
			                	mFBID = user.optString("id");
			                	// Action "1" links the account, using the Graph id just read as
			                	// the Facebook id.
			                	ConnectFacebookEvent loginEvent = new ConnectFacebookEvent(ConnectionActivity.this, mMoid, mApid, "1", LCRMUtility.getUserAccount(mContext).m_id, user.optString("id"));
								loginEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(loginEvent);
			                }
			            }
			        });

			        Bundle param = new Bundle();
			        // Only id, name and link are requested; the callback needs just the id for the
			        // link event.
			        param.putString("fields", "id,name,link");
			        request.setParameters(param);
			        request.executeAsync();
			    }

			    @Override
			    public void onCancel() 
			    {
			        Log.d("FB", "CANCEL");
			    }

			    @Override
			    public void onError(FacebookException e) 
			    {
			        Log.d("FB", e.toString());
			    }
			});
		}
	}
}
