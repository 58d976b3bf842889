/*
 * Shows a verification-code screen: a non-empty code is sent with the app id as a VerifyEvent on
 * the ConnectionService queue, and mHandler gets the XML reply. On success the reply opens
 * MainActivity or a login screen, depending on the layout settings in Utility.getAPPLayoutData()
 * and on whether LCRMUtility already holds a user account. mLoginReceiver catches the later login
 * result: it stores the account, calls syncWithLCRM and opens MainActivity, or it closes the
 * screen when login fails. The receiver lives from onCreate to onDestroy, so it only catches
 * results that arrive while this activity exists.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellero.lcrm.object.AccountObject;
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

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.connection.event.VerifyEvent;
import tw.dorlenor.com.a703.tool.Utility;

public class VerifyActivity extends BaseActivity{
	private EditText mVerifyCode;
	private Button mSend;
	/**
	 * Created in onCreate, so mHandler's isShowing check never meets null; each send replaces it
	 * with the dialog that ProgressDialog.show returns.
	 */
	private ProgressDialog mVerifyDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		
	
		
		mVerifyCode = (EditText)findViewById(R.id.verify_code);
		mSend = (Button)findViewById(R.id.btn_send);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		filter.addAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
		// From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED limits it
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, filter);
		}

		mVerifyDialog = new ProgressDialog(VerifyActivity.this);
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty field sends nothing and shows no dialog.
				if(mVerifyCode.length() > 0){
				
				
				VerifyEvent event = new VerifyEvent(
						VerifyActivity.this, 
						Utility.getAID(), 
						mVerifyCode.getText().toString());
				event.setHandler(mHandler);
				
				// The reply comes back through mHandler, which also dismisses the progress dialog
				// shown next.
				ConnectionService.getInstance().addAction(event);
				
				mVerifyDialog = ProgressDialog.show(VerifyActivity.this, "", "檢查中...", true);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; skipping it would leak the receiver.
		unregisterReceiver(mLoginReceiver);
	}
	
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				
				// A broadcast without an "account" extra is ignored and the screen stays open.
				if (account != null) {
					// This must come before syncWithLCRM, which reads the stored account back.
					LCRMUtility.setUserAccount(context, account);
					syncWithLCRM();

					Intent i = new Intent(VerifyActivity.this,MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					finish();

				}
			}else if(intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_FAILED")){
				finish();
			}
		}
	};
	
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Any reply closes the progress dialog first, even one whose what is not handled
			// below.
			if (mVerifyDialog.isShowing()) {
				mVerifyDialog.dismiss();
			}
			switch (msg.what) {
				// Only this message code is handled; any other just dismisses the dialog.
				case 10001:
					DocumentBuilderFactory XMLfactory = DocumentBuilderFactory.newInstance(); 
		            DocumentBuilder builder;
		            String resCode;
		            String resMsg;
					try {
						builder = XMLfactory.newDocumentBuilder();
						Document document =  builder.parse(new InputSource(
				                        new ByteArrayInputStream(( ((String) msg.obj)).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
			            // Only the first "code" and "message" elements are used. Each must exist
			            // and have a text child; otherwise a NullPointerException is thrown, which
			            // the catches below don't cover.
			            NodeList nodeList = root.getElementsByTagName("code");
			            Element objElement = (Element)nodeList.item(0);  

			            resCode = objElement.getFirstChild().getNodeValue();
			            
			            nodeList = root.getElementsByTagName("message");
			            objElement = (Element)nodeList.item(0);  

			            resMsg = objElement.getFirstChild().getNodeValue();
			            
			            if(resCode.equals("1")){

							tw.dorlenor.com.a703.object.AccountObject obj = Utility.getAPPLayoutData();
							// A sign request of "0" means no login is needed, so the app goes
							// straight to the main screen.
							if(obj.app_sign_request.equals("0")){
								Intent i = new Intent(VerifyActivity.this, MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								finish();
							}else if(LCRMUtility.getUserAccount(VerifyActivity.this) == null){
								// An interface value of "1" (whitespace trimmed) picks
								// IndexActivity; any other value picks ModeLoginActivity with the
								// remark as its hint.
								if(obj.app_sign_interface.trim().equals("1")){
									Intent i = new Intent(VerifyActivity.this,IndexActivity.class);
									i.putExtra("isStart", true);
									startActivity(i);
									overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
								}else{
									Intent i = new Intent(VerifyActivity.this,ModeLoginActivity.class);
									i.putExtra("hint", obj.app_sign_remark);
									i.putExtra("isStart", true);
									startActivity(i);
									overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
								}
							}else{
								Intent i = new Intent(VerifyActivity.this,MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								finish();
							}
			            
			            }else{
			            	// A code other than "1" shows the server's message; OK only closes the
			            	// alert, so the user can enter the code again.
			            	new AlertDialog.Builder(VerifyActivity.this)
							.setTitle("")
							.setMessage(resMsg)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
			            }
					} catch (ParserConfigurationException e) {
						// Parse failures are only logged; the dialog is already gone and the
						// screen stays as it was.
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
	};
	
	/**
	 * Sends the stored account's card number, name and photo to the server together with the AID
	 * and WMID. It needs a stored account, because getUserAccount is read three times without a
	 * null check.
	 */
	void syncWithLCRM(){
		UpdateFBInfoEvent event = new UpdateFBInfoEvent(this, 
				Utility.getAID(), Utility.getWMID(),
				LCRMUtility.getUserAccount(this).card_num,
				LCRMUtility.getUserAccount(this).name, null, 
				null, LCRMUtility.getUserAccount(this).photo);
		ConnectionService.getInstance().addAction(event);
	};
	
}
