/*
 * Shows the explanatory text of one member module. onCreate reads the "mid" string and a
 * serialized MemberModuleObject from the intent. Only when the module is present does it queue a
 * GetModuleContentEvent built from the module's apid and moid plus mid. mHandler parses the XML
 * reply and puts the text of the first explain_memo element into mMemberInfo; the back and close
 * buttons both leave the screen.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetModuleContentEvent;
import com.bellero.lcrm.object.MemberModuleObject;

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

public class MemberInfoActivity extends Activity implements OnClickListener{
	
	private TextView mMemberInfo;
	private RelativeLayout mBtnBack;
	private ImageView mBtnCloase;
	
	/**
	 * Replies from other events, or with a msg.what other than 10001, are ignored.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetModuleContentEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilderFactory factory = 
							DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource (
				                new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element root = document.getDocumentElement();  
				        // Only the first explain_memo is used, and only its first child node's
				        // value is shown. If the element is missing or empty, the text view keeps
				        // its layout value.
				        NodeList infoList = root.getElementsByTagName("explain_memo");
				        if(infoList.getLength()>0){
				        	Element info = (Element)infoList.item(0);
				        	if(info.getFirstChild()!=null){
				        		mMemberInfo.setText(info.getFirstChild().getNodeValue());
				        	}
				        }
					} catch (ParserConfigurationException e) { 
						// Parse failures are only logged and leave the text unchanged.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info);
		mMemberInfo = (TextView)findViewById(R.id.member_info);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnCloase = (ImageView)findViewById(R.id.btn_close);
		
		String mid = getIntent().getStringExtra("mid");
		
		// Without a "module" extra no request is made, and the screen stays at its layout text.
		if(getIntent().getSerializableExtra("module")!=null){
			MemberModuleObject object =  (MemberModuleObject) getIntent().getSerializableExtra("module");
			GetModuleContentEvent event = 
					new GetModuleContentEvent(this,object.apid,object.moid,mid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
		
		mBtnBack.setOnClickListener(this);
		mBtnCloase.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Back and close behave the same: finish, then the slide-right exit animation.
		if(v.getId() == R.id.btn_back
				||v.getId() == R.id.btn_close){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
