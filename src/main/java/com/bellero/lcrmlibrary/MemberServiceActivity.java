/*
 * Shows a text fetched from the server on one screen. onCreate binds the views, queues a
 * GetServicePrivacyEvent on the shared ConnectionService and gives it mHandler. When the reply
 * arrives, the handler parses it as XML and puts the text of the first service_content element
 * into mMemberInfo. The back and close controls both finish the activity with a slide-right exit
 * animation.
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
import com.bellero.lcrm.connection.event.GetServicePrivacyEvent;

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

public class MemberServiceActivity extends Activity implements OnClickListener {
	private TextView mMemberInfo;
	private RelativeLayout mBtnBack;
	private ImageView mBtnCloase;
	   /**
	    * Receives replies for queued events. Only GetServicePrivacyEvent replies whose what equals
	    * 10001 are read; every other message is ignored.
	    */
	   EventHandler mHandler = new EventHandler() {
	    	public void dispatchMessage(Message msg) {
				if(getClassName(msg).equals(GetServicePrivacyEvent.class.getName()))
				{
	           	 if( msg.what==10001 )
	                	{
	           	 			// Any configuration, encoding, parse or I/O failure is only printed to
	           	 			// the stack trace, so the screen keeps its layout text.
	           	 			try {
								DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
								DocumentBuilder db;
								db = dbf.newDocumentBuilder();
								// msg.obj is cast to a String holding the XML body and encoded as
								// UTF-8 bytes, so the parser reads it in that charset.
								Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
								
								 Element rootElement = doc.getDocumentElement();
								 NodeList md_nodes = rootElement.getElementsByTagName("service_content");
								 // Only the first service_content element is used; with none, the
								 // text view keeps whatever the layout gave it.
								 if( md_nodes.getLength() > 0 )
								 {	
									Element module = (Element)md_nodes.item(0);
									mMemberInfo.setText(module.getFirstChild().getNodeValue());									 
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_service);
		
		// The views are looked up before the event is queued, so mMemberInfo is already set by the
		// time the handler can write to it.
		mMemberInfo = (TextView)this.findViewById(R.id.member_info);
		mBtnBack = (RelativeLayout)this.findViewById(R.id.btn_back);
		mBtnCloase = (ImageView)this.findViewById(R.id.btn_close);
		
		GetServicePrivacyEvent action = new GetServicePrivacyEvent(this);
		action.setHandler(mHandler);
		ConnectionService.getInstance().addAction(action);
		
		mBtnBack.setOnClickListener(this);
		mBtnCloase.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Back and close share this listener and do the same thing; clicks from any other view id
		// are ignored.
		if(v.getId()==R.id.btn_back || v.getId()==R.id.btn_close)
		{
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}

}
