/*
 * Shows one ticket order. On creation it reads the order keys from the launching Intent and queues
 * a ticket inquiry on ConnectionService; mHttpHandler then parses the XML reply. The order element
 * fills a BranchOrderInfoObject and the last list element becomes the ticket field, and
 * setOrderData writes both into the text views and QR image. Because setOrderData reads ticket, it
 * may run only after a list element has been parsed.
 */
package tw.dorlenor.com.a703;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BreanchInquireTicketEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.BranchOrderInfoObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class BranchInquireTicketActivity extends BaseActivity implements View.OnClickListener {
    // UI
    private RelativeLayout mBack;
    // Context
    private Context mContext;
    // Client ID
    private String clientId = "";
    private boolean isForceLogin = false;
    private boolean isConfirmLogin = true;
    // Views
    private TextView mTickName,mTicketNum,mTicketStatus,mTicketUseTime,mTicketMoney,mBuyDate,mExpirationDate,
            mQRTicketNum,mMessage,mPayMathod,mTicketName,mTicketPhone,mTicketMail,mTicketAdd,mTicketElse,
            mUniform,mAddress,mTel,mBoss,mPublisher;
    private PicImageView mQR;
    private ScrollView mScrollView;
    // ProgressDialog
    private ProgressDialog payDialog;
    // network argument
    private String start_count="0";
    /**
     * Read from Intent extras; oct_id travels in the request together with the order keys.
     */
    private String aid,cid,oid,apid,oct_id,fb_id;
    // sg_name
    private BranchOrderObject ticket;
    private int mode;

    /**
     * Values for the "mode" extra; when it is missing, MODE_NORMAL is used.
     */
    public static final int MODE_PUSH = 0;
    public static final int MODE_NORMAL = 1;


    /**
     * mBack is wired to this activity's onClick, which handles btn_back. payDialog is built before
     * the request is queued because the reply handler checks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_inquire_ticket);
        mContext=this;
        mBack=(RelativeLayout)findViewById(R.id.btn_back);
        mTickName=(TextView)findViewById(R.id.ticket_name);
        mTicketNum=(TextView)findViewById(R.id.ticket_num);
        mTicketStatus=(TextView)findViewById(R.id.ticket_status);
        mTicketUseTime=(TextView)findViewById(R.id.ticket_use_time);
        mTicketMoney=(TextView)findViewById(R.id.ticket_money);
        mBuyDate=(TextView)findViewById(R.id.order_deliver_time);
        mExpirationDate=(TextView)findViewById(R.id.order_use_date);
        mQRTicketNum=(TextView)findViewById(R.id.ticket_qr_num);
        mMessage=(TextView)findViewById(R.id.sale_msg);
        mPayMathod=(TextView)findViewById(R.id.order_pay_mathod);
        mTicketName=(TextView)findViewById(R.id.order_buyer_name);
        mTicketPhone=(TextView)findViewById(R.id.order_buyer_phone);
        mTicketMail=(TextView)findViewById(R.id.order_buyer_mail);
        mTicketAdd=(TextView)findViewById(R.id.order_buyer_add);
        mTicketElse=(TextView)findViewById(R.id.order_buyer_else);
        mUniform=(TextView)findViewById(R.id.ticket_unified_no);
        mAddress=(TextView)findViewById(R.id.ticket_add);
        mTel=(TextView)findViewById(R.id.ticket_tel);
        mBoss=(TextView)findViewById(R.id.ticket_boss);
        mPublisher=(TextView)findViewById(R.id.ticket_stroe);
        mQR=(PicImageView)findViewById(R.id.pic_qr);
        mScrollView=(ScrollView)findViewById(R.id.scroll);
        mBack.setOnClickListener(this);
        payDialog = new ProgressDialog(mContext);

        aid =getIntent().getStringExtra("aid");
        cid =getIntent().getStringExtra("cid");
        oid =getIntent().getStringExtra("oid");
        apid =getIntent().getStringExtra("apid");
        oct_id=getIntent().getStringExtra("oct_id");
        fb_id=getIntent().getStringExtra("fb_id");

        mode=getIntent().getIntExtra("mode", MODE_NORMAL);

        // mHttpHandler is registered before addAction, so the reply has a receiver; start_count
        // goes out as "0".
        BreanchInquireTicketEvent evt = new BreanchInquireTicketEvent(BranchInquireTicketActivity.this, Utility.getAID(), cid, fb_id,start_count,oid,apid,oct_id);
        evt.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(evt);
    }

    /**
     * "0" gives "-"; any other value is Unix seconds minus Utility's time difference, scaled to
     * milliseconds and printed unpadded as year.month.day hour:minute. For example, month index 11
     * and hour 8 print as "12" and "8". Non-numeric input throws NumberFormatException.
     */
    String getTime(String input){
        if (input.equals("0")){
            return "-";
        }else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis((Long.decode(input) - Utility.getTimeDiff()) * 1000);
            return cal.get(Calendar.YEAR)+"."+(cal.get(Calendar.MONTH)+1)+"."+cal.get(Calendar.DAY_OF_MONTH)+" "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
        }
    }


    /**
     * Acts only on replies tagged with BreanchInquireTicketEvent's class name, and parses only
     * those with what == 10001.
     */
    EventHandler mHttpHandler = new EventHandler(){
        public void dispatchMessage(Message msg) {
            if(getClassName(msg).equals(BreanchInquireTicketEvent.class.getName())){
                if (payDialog.isShowing())
                    payDialog.dismiss();
                if (msg.what == 10001) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Entity references in the reply are kept as nodes rather than expanded.
                    factory.setExpandEntityReferences(false);
                    try
                    {
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        String result=(String) msg.obj;
                        // The reply string is passed to the parser as UTF-8 bytes.
                        InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes("utf-8")));
                        Document document = builder.parse( inputSource );
                        Element topElm=document.getDocumentElement();
                        NodeList orderData=topElm.getElementsByTagName("get_content_shopcar3_order_find");
                        // "list" is matched at any depth below the root; of the order elements,
                        // only the first is used.
                        NodeList ticketList=topElm.getElementsByTagName("list");

                        BranchOrderInfoObject temp=new BranchOrderInfoObject();
                        if(orderData.getLength()>0){
                            Element info = (Element)orderData.item(0);
                            NodeList infoList = info.getChildNodes();
                            temp.setData(infoList);
                        }
                        if(ticketList.getLength()>0){
                            for(int i=0;i<ticketList.getLength();i++) {
                                Element info = (Element) ticketList.item(i);

                                // Each list element replaces ticket, so when there are several,
                                // only the last one is shown.
                                ticket=new BranchOrderObject();
                                ticket.setData(info.getChildNodes());
                            }
                        }

                        // A reply without a "list" element (only a message, when no order is
                        // found) carries no ticket and no order fields, so nothing is shown.
                        if (ticket == null)
                            return;
                        // Reached only when ticket is set, which setOrderData needs for
                        // ticket.sg_name.
                        setOrderData(temp);

                        Runnable run = new Runnable() {
                            public void run()
                            {
                                // scroll to the top of the ScrollView
                                mScrollView.scrollTo(0,0);
                            }
                        };
                        // Posting defers the scroll until this message has been handled.
                        mHandler.post(run);
                    } catch ( SAXException e)
                    {
                        // The three checked exceptions arise before this reply sets ticket or any
                        // view, so the screen keeps its earlier content.
                        e.printStackTrace();
                    } catch ( IOException e )
                    {
                        e.printStackTrace();
                    } catch ( ParserConfigurationException e )
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Bound to the main thread's looper when the activity is created, so posted work runs on the
     * UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * A checkno_status of "0" picks the ticket_statu_s text and any other value picks
     * ticket_statu_n, each with its own fixed background color. Both dates go through getTime and
     * are wrapped in parentheses, so a "0" time shows "(-)". The total gets the currency sign and
     * a space.
     */
    void setOrderData(BranchOrderInfoObject info){
        mTickName.setText(ticket.sg_name);
        mTicketNum.setText(info.BuysafeNo);
        if (info.checkno_status.equals("0")){
            mTicketStatus.setText(getResources().getString(R.string.ticket_statu_s));
            mTicketStatus.setBackgroundColor(0xFF518412);
        }else{
            mTicketStatus.setText(getResources().getString(R.string.ticket_statu_n));
            mTicketStatus.setBackgroundColor(0xFF7D7D7D);
        }
        mBuyDate.setText("("+getTime(info.rdt)+")");
        mTicketMoney.setText(getResources().getString(R.string.money_sign)+" "+info.total);
        mExpirationDate.setText("("+getTime(info.sdt)+")");
        mQRTicketNum.setText(info.checkno);
        mMessage.setText(info.use_intro);
        mPayMathod.setText(info.cpm_title);
        mTicketName.setText(info.name);
        mTicketPhone.setText(info.tel);
        mTicketMail.setText(info.email);
        mTicketAdd.setText(info.address);
        mTicketElse.setText(info.memo);
        mQR.setPic(info.qr_pic);
        mUniform.setText(info.uniform_number);
        mAddress.setText(info.company_address);
        mTel.setText(info.company_tel);
        mBoss.setText(info.person_charge);
        mPublisher.setText(info.tickets_publisher);
    }

    /**
     * Only btn_back is handled: it finishes the screen, and overridePendingTransition then sets
     * the slide-right exit, which has to be called right after finish to take effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                break;
        }
    }
}
