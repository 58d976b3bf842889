/*
 * Screen that shows the member's current password and submits a new one. On creation it reads moid
 * and apid from the serialized module extra and queues a GetShowPasswordEvent on
 * ConnectionService. The shared mHandler then fills the password view from the nowpsd element of
 * the XML reply. The send button queues a ChangePWEvent only when both new-password fields match;
 * the handler toasts the reply's message and closes the screen on status S204. Both requests also
 * need the stored account's m_id, read through LCRMUtility.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ChangePWEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetShowPasswordEvent;
import com.bellero.lcrm.object.MemberModuleObject;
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

public class ChangePWActivity extends Activity
{
	private ImageView mBack;
	private TextView mMyPW;
	private EditText mMyNewPW;
	private EditText mMyNewPWConfirm;
	private RelativeLayout mBtnSend;
	
	private String mMoid;
	private MemberModuleObject mModule;
	private String mApid;
	private Context mContext;
	
	/**
	 * Receives replies for both events this screen queues, telling them apart by the class name
	 * getClassName returns. Only what code 10001 is handled, and msg.obj must be the XML reply as
	 * a String, parsed from its UTF-8 bytes.
	 */
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(final Message msg) {
		if (getClassName(msg).equals(ChangePWEvent.class.getName())) {				
			if(msg.what == 10001) {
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
					// Only the first statusCode and the first message element are read, even if
					// the reply holds several.
					NodeList np = root.getElementsByTagName("statusCode");
					NodeList mg = root.getElementsByTagName("message");
					if (np.getLength() > 0) {
						Element statusCode = (Element) np.item(0);
						// The statusCode element must contain text, because getFirstChild would
						// otherwise be null. Any status other than S204 keeps the screen open so
						// the user can try again.
						if(statusCode.getFirstChild().getNodeValue().equals("S204")){
							finish();
							overridePendingTransition(R.anim.push_right_out,
									R.anim.push_right_in);
						}
						// Shown for any status, including S204, whenever the reply carries a
						// message element, so the toast also appears as the screen closes.
						if (mg.getLength() > 0) {
							Element message = (Element) mg.item(0);
							String errorMsg = message.getFirstChild().getNodeValue();	
							Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();					    	
						}

					}
				} catch (ParserConfigurationException e) {
					// Parse failures are only printed; no toast appears and the screen stays open.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (getClassName(msg).equals(GetShowPasswordEvent.class.getName())) {
			if(msg.what == 10001) {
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
					// Only the first nowpsd element is used. If it is absent, the password view
					// keeps whatever the layout gave it.
					NodeList np = root.getElementsByTagName("nowpsd");
					System.out.println("@@@@@@"+np.getLength());
					if (np.getLength() > 0) {
						Element statusCode = (Element) np.item(0);
						String pw = statusCode.getFirstChild().getNodeValue();
						mMyPW.setText(pw);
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
		} else if (getClassName(msg).equals(GetShowPasswordEvent.class.getName())) {
			if(msg.what == 10001) {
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = this;
		setContentView(R.layout.activity_change_password);
		
		mMyPW = (TextView) findViewById(R.id.my_pw);
		mMyNewPW = (EditText) findViewById(R.id.edit_my_pw);
		mMyNewPWConfirm = (EditText)findViewById(R.id.edit_my_pw_confirm);
		mBtnSend = (RelativeLayout) findViewById(R.id.btn_confirm_edit);
		mBack = (ImageView) findViewById(R.id.btn_back_img);
		
		// Without the module extra, mMoid and mApid stay null and are still passed to both events.
		if(getIntent().getSerializableExtra("module")!=null){
			mModule = (MemberModuleObject) getIntent().getSerializableExtra("module");
			mMoid = mModule.moid;
			mApid = mModule.apid;
		}
		// Fetched as soon as the screen is created; the reply arrives later through mHandler,
		// which fills mMyPW.
		GetShowPasswordEvent getShowPasswordEvent=new GetShowPasswordEvent(mContext, mMoid, mApid, "4", LCRMUtility.getUserAccount(mContext).m_id);
		getShowPasswordEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(getShowPasswordEvent);
		mBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mBtnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only equality is checked, so two empty fields match and an empty password is
				// sent.
				if(mMyNewPW.getText().toString().equals(mMyNewPWConfirm.getText().toString())){
					// The first field's text is sent. The reply comes back through the same
					// mHandler as the password fetch.
					ChangePWEvent changePWEvent=new ChangePWEvent(mContext, mMoid, mApid, "4", LCRMUtility.getUserAccount(mContext).m_id, mMyNewPW.getText().toString());
					changePWEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(changePWEvent);
				}else{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_pw), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
}
