/*
 * Fetches the privacy policy text from the server and shows it in a single text view. onCreate
 * queues a GetPrivacyEvent whose reply goes to mHandler, and the back and close controls both
 * finish the screen with a slide-out animation.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPrivacyEvent;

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

public class MemberPrivacyActivity extends Activity implements View.OnClickListener{
    private TextView mMemberInfo;
    private RelativeLayout mBtnBack;
    private ImageView mBtnCloase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_privacy);

        mMemberInfo = (TextView) findViewById(R.id.member_info);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
        mBtnCloase = (ImageView) findViewById(R.id.btn_close);
        // The request is queued before the click listeners are set, and the text is filled in only
        // when mHandler receives the reply.
        GetPrivacyEvent evt = new GetPrivacyEvent(this);
        evt.setHandler(mHandler);
        ConnectionService.getInstance().addAction(evt);

        mBtnBack.setOnClickListener(this);
        mBtnCloase.setOnClickListener(this);
    }

    /**
     * Only code 10001 for GetPrivacyEvent is handled. Other codes are ignored, and parse errors
     * just print a stack trace, leaving the text view unchanged.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(GetPrivacyEvent.class.getName())) {
                switch (msg.what) {
                    case 10001:
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();

                            Document doc = builder.parse(new InputSource(new ByteArrayInputStream((((String) msg.obj).getBytes("utf-8")))));
                            Element rootElm = doc.getDocumentElement();
                            // Only the first <policy_content> element is used, even if several are
                            // present.
                            NodeList resultCodeList = rootElm.getElementsByTagName("policy_content");
                            if (resultCodeList.getLength() > 0) {
                                Element resultElm = (Element) resultCodeList.item(0);
                                // Takes the value of the element's first child node, so only that
                                // leading text node is shown.
                                mMemberInfo.setText(resultElm.getFirstChild().getNodeValue());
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

    @Override
    public void onClick(View v) {
        // Back and close share one handler and end the screen the same way.
        if (v.getId() == R.id.btn_back || v.getId() == R.id.btn_close) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
