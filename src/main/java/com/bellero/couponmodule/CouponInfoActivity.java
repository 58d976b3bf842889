/*
 * Shows a text message for a coupon that is fetched from the server. onCreate reads the apid, cid
 * and moid extras and queues a GetCouponInfoEvent on the shared ConnectionService, with mHandler
 * as the event's handler. It also wires the back button. When mHandler gets a message for that
 * event class with code 10001, it parses msg.obj as an XML string. It then puts the text of the
 * first <message> element into the coupon_info TextView. Messages with any other code leave the
 * screen unchanged.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponInfoEvent;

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

public class CouponInfoActivity extends BaseActivity {
    private Context mContext = null;
    private RelativeLayout mBtnBack = null;
    private TextView mInfo = null;
    private String mCid = "";
    private String mMoid = "";
    private String mApid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_coupon_info);
        mInfo = (TextView) findViewById(R.id.coupon_info);
        mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
        mApid = getIntent().getStringExtra("apid");
        mCid = getIntent().getStringExtra("cid");
        mMoid = getIntent().getStringExtra("moid");
        // getStringExtra returns null for a missing extra, so these fields can be null rather than
        // "" and are passed to the event as they are.
        GetCouponInfoEvent event = new GetCouponInfoEvent(mContext, mApid, mMoid, mCid);
        event.setHandler(mHandler);
        // The request is queued before the back listener is attached. Its result arrives later
        // through mHandler.dispatchMessage, not as a return value.
        ConnectionService.getInstance().addAction(event);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The right-slide animation reverses the left-slide used when screens are opened
                // from CouponMoreActivity.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }
    EventHandler mHandler = new EventHandler(){
        @Override
        public void dispatchMessage(Message msg) {
            // One EventHandler may receive messages for several event classes, so only replies
            // from GetCouponInfoEvent are handled.
            if(getClassName(msg).equals(GetCouponInfoEvent.class.getName())){
                // Only code 10001 is parsed. Any other code is dropped without changing mInfo.
                if(msg.what == 10001){
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // With DOCTYPE declarations forbidden, a response that contains one makes
                        // parse throw SAXException. That exception is caught below and the text
                        // stays as it was.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // parser without this feature: keep its defaults
                    }
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        // msg.obj must be a String. It is encoded as UTF-8 bytes before parsing,
                        // and a non-String object would raise an uncaught ClassCastException here.
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                        Element params = doc.getDocumentElement();
                        NodeList list = params.getElementsByTagName("message");
                        if(list.getLength() > 0 && list.item(0).getFirstChild() != null){
                            // Only the first <message> element is shown; an empty <message/> has
                            // no first child and is skipped.
                            String ms = list.item(0).getFirstChild().getNodeValue();
                            mInfo.setText(ms);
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
}
