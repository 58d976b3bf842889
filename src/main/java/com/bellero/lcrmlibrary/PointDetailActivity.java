/*
 * Shows one point detail item. onCreate reads moid, apid and p_id from the intent and queues a
 * GetPointDetailEvent with them and the stored user's m_id. mHandler fills the title, the date and
 * a WebView from the XML reply. The content HTML is wrapped in a page shell and loaded with the
 * host from LCRMSession.getAPTHost() as its base URL. The back button finishes with a slide-right
 * exit.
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
import com.bellero.lcrm.connection.event.GetPointDetailEvent;
import com.bellero.lcrm.object.PointDetailObject;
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

public class PointDetailActivity extends Activity {
	private RelativeLayout mBtnBack;
	private WebView mContent;
	/**
	 * Request keys taken from the intent extras; each one is null when its extra is missing.
	 */
	private String mApid;
	private String mMoid;
	private String mPid;
	private TextView mTitle;
	private TextView mDate;
	
	/**
	 * Only GetPointDetailEvent replies whose what equals 10001 are read; all other messages are
	 * ignored.
	 */
	EventHandler mHandler = new EventHandler() {
        public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetPointDetailEvent.class.getName()))
			{ 
               	 if( msg.what==10001 )
                     {
               		 DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
					 DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						
						 Element rootElement = doc.getDocumentElement();
						 // Only the first get_module_content element is used. Without one, the
						 // title, date and web views stay as laid out.
						 NodeList md_nodes = rootElement.getElementsByTagName("get_module_content");
						 if( md_nodes.getLength() > 0 )
						 {	
								Element stroe_n = (Element)md_nodes.item(0);
								PointDetailObject dpointObject = new PointDetailObject();
								dpointObject.setDatas(stroe_n.getChildNodes());
								// The base URL lets relative links and images in the content
								// resolve against the APT host. The content string is inserted
								// into the body as it is.
								mContent.loadDataWithBaseURL(LCRMSession.getAPTHost(),"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+
										dpointObject.content+"</body></html>", "text/html", "utf-8", null);
								mTitle.setText(dpointObject.content_title);
								mDate.setText(dpointObject.date);
								
							
						 }
						
					} catch (SAXException e) {
						// Parse and I/O failures are only printed. UnsupportedEncodingException
						// from getBytes is a kind of IOException, so it is caught here too.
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
		setContentView(R.layout.activity_point_detail);
		
		mBtnBack = (RelativeLayout)this.findViewById(R.id.btn_back);
		// The views are found before the request is queued, so the handler has them when the reply
		// arrives.
		mContent = (WebView)this.findViewById(R.id.point_content);
		mTitle = (TextView)this.findViewById(R.id.point_title);
		mDate = (TextView)this.findViewById(R.id.point_date);
		
		mMoid = this.getIntent().getStringExtra("moid");
		mApid = this.getIntent().getStringExtra("apid");
		mPid = this.getIntent().getStringExtra("p_id");
		
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PointDetailActivity.this.finish();
				PointDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
		// The member id comes from LCRMUtility.getUserAccount(this).m_id, read once when the
		// screen opens.
		GetPointDetailEvent action = new GetPointDetailEvent(this,mMoid,mApid,LCRMUtility.getUserAccount(this).m_id,mPid);
		action.setHandler(mHandler);
		ConnectionService.getInstance().addAction(action);
		
	}

	
	
}
