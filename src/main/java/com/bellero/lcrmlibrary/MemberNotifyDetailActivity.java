/*
 * Shows one notification in full. onCreate reads moid, apid and s_id from the intent, adds the
 * stored account's m_id, and queues a GetNotifyDetailEvent whose reply goes to mHandler. The
 * handler parses the XML reply and fills a NotifyDetailObject from the first get_module_content
 * element. It then renders the content as HTML in the WebView and writes the title and date into
 * the text views.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetNotifyDetailEvent;
import com.bellero.lcrm.object.NotifyDetailObject;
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

public class MemberNotifyDetailActivity extends Activity {
	private RelativeLayout mBtnBack;
	private WebView mContent;
	private TextView mDate;
	private TextView mTitle;
	
	private String mMoid;
	private String mApid;
	private String mSid;
	
	/**
	 * 功能描述：這個類主要是控管來自server的訊息。
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Only a GetNotifyDetailEvent reply with msg.what 10001 is handled; anything else is
			// dropped.
			if(getClassName(msg).equals(
					GetNotifyDetailEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilderFactory factory = 
							DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The reply is parsed from its UTF-8 bytes. The
						// UnsupportedEncodingException that getBytes may throw is a subclass of
						// IOException, so the IOException clause below catches it; every failure
						// is only logged.
						Document document = builder.parse(new InputSource (
				                new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element root = document.getDocumentElement();
				        NodeList list = root.getElementsByTagName("get_module_content");
				        // Without a get_module_content element nothing on screen changes.
				        if(list.getLength()>0){
				        	NotifyDetailObject object = new NotifyDetailObject();
				        	object.setDatas(list.item(0).getChildNodes());
				        	// The content is wrapped in a minimal HTML page and loaded with the
				        	// host from LCRMSession as base URL, so relative links and images
				        	// inside it resolve against that host.
				        	mContent.loadDataWithBaseURL(LCRMSession.getAPTHost(),
				                    "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" />" +
				                    "</head><body>"+object.content+"</body></html>", "text/html", "utf-8", null); 
				        	mTitle.setText(object.title);
				        	mDate.setText(object.date);
				        }
					} catch (SAXException e) {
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_notify_detail);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mContent = (WebView)findViewById(R.id.notify_content);
		mTitle = (TextView)findViewById(R.id.notify_title);
		mDate = (TextView)findViewById(R.id.notify_date);
		
		mMoid = getIntent().getStringExtra("moid");
		mApid = getIntent().getStringExtra("apid");
		mSid = getIntent().getStringExtra("s_id");
		
		// The member id comes from the stored account; moid, apid and s_id come from the caller's
		// intent extras.
		GetNotifyDetailEvent event = new GetNotifyDetailEvent
				(this,mMoid,mApid,mSid,LCRMUtility.getUserAccount(this).m_id);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		// Back finishes the screen with the slide-right exit animation.
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

	}
}
