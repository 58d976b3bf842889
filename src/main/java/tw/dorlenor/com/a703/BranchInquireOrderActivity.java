/*
 * Shows one order's details. On creation it reads the order keys from the launching Intent, queues
 * an inquiry event on ConnectionService and waits for the reply in mHttpHandler. The reply is XML:
 * its order element fills a BranchOrderInfoObject that setOrderData writes into the text views and
 * QR image. Each list element becomes a BranchOrderObject, with its cpgs children as spec entries,
 * and is appended to mList. GoodsAdapter draws one row per mList entry, so mList has to be filled
 * before notifyDataSetChanged, and a posted runnable then scrolls the page back to the top.
 */
package tw.dorlenor.com.a703;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BreanchInquireOrderEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.BrachOrderSpecObject;
import tw.dorlenor.com.a703.object.BranchOrderInfoObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.MyListView;

public class BranchInquireOrderActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values for the "mode" Intent extra; when the extra is missing, MODE_NORMAL is used.
     */
    public static final int MODE_PUSH = 0;
    public static final int MODE_NORMAL = 1;

    private Context mContext;//context
    private TextView mOrderNum,mOrderTime,mOrderStatus,mPayTime,
            mDeliverStatus,mDeliverTime,mDeliverMsg,mOrderShip,mOrderTotal,mPayMathod,mOrderName
            ,mOrderPhone,mOrderMail,mOrderAdd,mOrderMoney,mOrderElse;
    private PicImageView mQR;
    private MyListView mOrderList;
    private GoodsAdapter mAdapter;
    private ScrollView mScrollView;
    /**
     * Shared by the reply handler, which appends each parsed item here in reply order, and by
     * GoodsAdapter, which reads it by position.
     */
    private List<BranchOrderObject> mList=new ArrayList<BranchOrderObject>();
    private String clientId 		= "";
    private boolean isForceLogin 	= false;
    private boolean isConfirmLogin 	= true;
    /**
     * start_count is passed to the request unchanged as "0".
     */
    private String aid,cid,oid,apid,start_count="0";
    private ProgressDialog payDialog;
    /**
     * Formats reservation times as yyyy-MM-dd HH:mm in the device's default time zone.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    private int mode;
    private String fb_id=null;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    /**
     * ButterKnife.bind must run before the toolbar setup, because toolbar and txtTitle are filled
     * in by it; the back arrow delegates to onBackPressed. The request is queued last, after
     * mAdapter and payDialog exist, because the reply handler uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_inquire_order);
        ButterKnife.bind(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.head_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtTitle.setText(getString(R.string.more_order));
        mContext=this;
        mOrderNum=(TextView)findViewById(R.id.order_num);
        mOrderTime=(TextView)findViewById(R.id.order_time);
        mOrderStatus=(TextView)findViewById(R.id.order_status);
        mPayTime=(TextView)findViewById(R.id.order_pay_time);
        mDeliverStatus=(TextView)findViewById(R.id.order_deliver_status);
        mDeliverTime=(TextView)findViewById(R.id.order_deliver_time);
        mDeliverMsg=(TextView)findViewById(R.id.order_saler_else);
        mOrderShip=(TextView)findViewById(R.id.order_ship);
        mOrderTotal=(TextView)findViewById(R.id.order_total);
        mPayMathod=(TextView)findViewById(R.id.order_pay_mathod);
        mOrderName=(TextView)findViewById(R.id.order_buyer_name);
        mOrderPhone=(TextView)findViewById(R.id.order_buyer_phone);
        mOrderMail=(TextView)findViewById(R.id.order_buyer_mail);
        mOrderAdd=(TextView)findViewById(R.id.order_buyer_add);
        mOrderMoney=(TextView)findViewById(R.id.order_order_money);
        mOrderElse=(TextView)findViewById(R.id.order_buyer_else);
        mOrderList=(MyListView)findViewById(R.id.order_good_list);
        mQR=(PicImageView)findViewById(R.id.pic_qr);
        mScrollView=(ScrollView)findViewById(R.id.scroll);
        mAdapter=new GoodsAdapter(this);
        payDialog = new ProgressDialog(mContext);
        mOrderList.setAdapter(mAdapter);

        // A missing string extra comes back as null and is passed on as null; cid, oid, apid and
        // fb_id go into the event exactly as read.
        aid =getIntent().getStringExtra("aid");
        cid =getIntent().getStringExtra("cid");
        oid =getIntent().getStringExtra("oid");
        apid =getIntent().getStringExtra("apid");
        fb_id=getIntent().getStringExtra("fb_id");

        mode=getIntent().getIntExtra("mode", MODE_NORMAL);

        // The event pairs the ids from Utility with the order keys; mHttpHandler is set before
        // addAction, so the reply has a receiver.
        BreanchInquireOrderEvent evt = new BreanchInquireOrderEvent(BranchInquireOrderActivity.this, Utility.getAID(), cid, Utility.getWMID(), fb_id,start_count,oid,apid);
        evt.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(evt);
    }

    /**
     * Kept in a row's tag, so that binding a recycled row skips the findViewById lookups.
     */
    class ViewHolder
    {
        TextView title;
        TextView price;
        TextView count;
        TextView reserveTitle;
        TextView reserveTime;
        TextView reserveMemo;
        LinearLayout detail;
    }

    /**
     * Binds mList entries by position; getItem and getItemId return fixed values, so they cannot
     * identify the item behind a row.
     */
    class GoodsAdapter extends BaseAdapter
    {
        LayoutInflater mInflater;
        Context mContext;
        int showType=0;

        public GoodsAdapter(Context context)
        {
            mContext=context;
            mInflater=LayoutInflater.from(context);
        }

        public void setShowType(int type){
            showType=type;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int positon) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null or TextView convertView gets a freshly inflated row; any other view is taken
            // to be a row built here, whose tag holds a ViewHolder.
            if(convertView==null||convertView instanceof TextView)
            {
                convertView = mInflater.inflate(R.layout.view_order_goods_info,null);
                holder=new ViewHolder();
                holder.title=(TextView)convertView.findViewById(R.id.goods_name);
                holder.price=(TextView)convertView.findViewById(R.id.goods_price);
                holder.count=(TextView)convertView.findViewById(R.id.goods_count);
                holder.reserveTitle=(TextView)convertView.findViewById(R.id.reserve_title);
                holder.reserveTime=(TextView)convertView.findViewById(R.id.reserve_time);
                holder.reserveMemo=(TextView)convertView.findViewById(R.id.reserve_memo);
                holder.detail=(LinearLayout)convertView.findViewById(R.id.good_detail_info);
                convertView.setTag(holder);
            }else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.title.setText(mList.get(position).sg_name);
            holder.price.setText(mList.get(position).sg_price);
            holder.count.setText(mList.get(position).sg_count);
            // An empty cstm_id means the item has no reservation; cstm_id must not be null, since
            // equals is called on it.
            if (mList.get(position).cstm_id.equals("")){
                // A recycled row keeps whatever visibility it had before. A row with a reservation
                // sets these views back to VISIBLE.
                holder.reserveTitle.setVisibility(View.GONE);
                holder.reserveTime.setVisibility(View.GONE);
                holder.reserveMemo.setVisibility(View.GONE);
            }else{
                holder.reserveTitle.setVisibility(View.VISIBLE);
                holder.reserveTime.setVisibility(View.VISIBLE);
                holder.reserveMemo.setVisibility(View.VISIBLE);
                holder.reserveTitle.setText(mList.get(position).cstm_name);
                // cstm_time is in Unix seconds; multiplying by 1000 gives the milliseconds Date
                // expects, so "60" becomes 60000 ms. Unlike getTime, no server time difference is
                // subtracted here, and a non-numeric value throws NumberFormatException.
                holder.reserveTime.setText(formatter.format(new Date(Long.parseLong(mList.get(position).cstm_time) *1000l)));
                holder.reserveMemo.setText(mList.get(position).cstm_memo);
            }
            // Spec lines are rebuilt on every bind. Clearing first stops a recycled row from
            // keeping the previous item's specs, and one detail view is inflated per spec entry,
            // so an item with two specs gets two name/value lines.
            holder.detail.removeAllViews();
            //將Layout 轉換成View物件
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View view;
            //將View 加至Layout上
            for(int i=0;i<mList.get(position).specList.size();i++){
                view = li.inflate(R.layout.view_order_goods_detail, null);
                TextView title = (TextView)view.findViewById(R.id.goods_info_title);
                TextView content = (TextView)view.findViewById(R.id.goods_info_content);
                title.setText(mList.get(position).specList.get(i).cpgs_name);
                content.setText(mList.get(position).specList.get(i).ccst_name);
                holder.detail.addView(view);
            }
            return convertView;
        }
    }

    /**
     * Turns a Unix-seconds string into "year.month.day hour:minute", with "0" meaning no time and
     * giving "-". Utility's time difference is subtracted in seconds before the value is scaled to
     * milliseconds. Calendar months start at 0, hence the +1, and no field is zero-padded, so
     * month index 0 and minute 5 print as "1" and "5". Long.decode throws NumberFormatException on
     * non-numeric input, and no caller here catches it.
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
     * Acts only on messages whose class name matches BreanchInquireOrderEvent. Any such message
     * closes the progress dialog if it is showing, but only what == 10001 leads to parsing.
     */
    EventHandler mHttpHandler = new EventHandler(){
        public void dispatchMessage(Message msg) {
            if(getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())){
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
                        // The reply string is turned into UTF-8 bytes for the parser.
                        InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes("utf-8")));
                        Document document = builder.parse( inputSource );
                        Element topElm=document.getDocumentElement();
                        // getElementsByTagName searches every descendant, so a "list" element at
                        // any depth counts as an item; of the order elements, only the first is
                        // read.
                        NodeList orderData=topElm.getElementsByTagName("get_content_shopcar3_order_find");
                        NodeList goodsList=topElm.getElementsByTagName("list");

                        BranchOrderInfoObject temp=new BranchOrderInfoObject();
                        if(orderData.getLength()>0){
                            Element info = (Element)orderData.item(0);
                            NodeList infoList = info.getChildNodes();
                            temp.setData(infoList);
                        }
                        if(goodsList.getLength()>0){
                            for(int i=0;i<goodsList.getLength();i++){
                                Element info = (Element)goodsList.item(i);
                                BranchOrderObject temp1=new BranchOrderObject();
                                temp1.setData(info.getChildNodes());

                                // The search for cpgs stays inside this list element, so each spec
                                // ends up under its own item.
                                NodeList tempList = info.getElementsByTagName("cpgs");
                                if (tempList.getLength()>0){
                                    for (int j=0;j<tempList.getLength();j++){
                                        BrachOrderSpecObject obj=new BrachOrderSpecObject();
                                        // Every cpgs must hold all four children. A missing tag
                                        // causes a NullPointerException, which none of the
                                        // catches below handle. An empty element reads as "".
                                        obj.cpgs_id=((Element)tempList.item(j)).getElementsByTagName("cpgs_id").item(0).getTextContent();
                                        obj.cpgs_name=((Element)tempList.item(j)).getElementsByTagName("cpgs_name").item(0).getTextContent();
                                        obj.ccst_id=((Element)tempList.item(j)).getElementsByTagName("ccst_id").item(0).getTextContent();
                                        obj.ccst_name=((Element)tempList.item(j)).getElementsByTagName("ccst_name").item(0).getTextContent();
                                        temp1.specList.add(obj);
                                    }
                                }
                                mList.add(temp1);
                            }
                        }

                        // If the reply had no order element, the views are filled from an object
                        // on which setData never ran.
                        setOrderData(temp);

                        // Called after mList has grown, so the list view picks up the new count.
                        mAdapter.notifyDataSetChanged();
                        Runnable run = new Runnable() {
                            public void run()
                            {
                                // scroll to the top of the ScrollView
                                mScrollView.scrollTo(0,0);
                            }
                        };
                        // Posting defers the scroll until the current message has been handled.
                        mHandler.post(run);
                    } catch ( SAXException e)
                    {
                        // The three checked exceptions can only arise before this reply sets any
                        // field or list item, so after one of them the views keep their earlier
                        // content.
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
     * Created together with the activity on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * A shipping value of "0" picks status string 0 and hides the delivery-time view; any other
     * value picks status string 1 and shows it. The delivery time is set through getTime in both
     * cases, so a hidden view still holds it. The money fields get the currency sign and a space
     * before the raw value.
     */
    void setOrderData(BranchOrderInfoObject info){
        mOrderNum.setText(info.order_number);
        mOrderStatus.setText(info.trade);
        mOrderTime.setText(getTime(info.rdt));
        if (info.shipping.equals("0")){
            mDeliverStatus.setText(getResources().getString(R.string.order_status_0));
            mDeliverTime.setVisibility(View.GONE);
        }else{
            mDeliverStatus.setText(getResources().getString(R.string.order_status_1));
            mDeliverTime.setVisibility(View.VISIBLE);
        }
        mDeliverTime.setText(getTime(info.sdt));
        mDeliverMsg.setText(info.sales_memo);
        mOrderShip.setText(getResources().getString(R.string.money_sign)+" "+info.price_shipping);
        mOrderTotal.setText(getResources().getString(R.string.money_sign)+" "+info.total);
        mPayMathod.setText(info.cpm_title);
        mOrderName.setText(info.name);
        mOrderPhone.setText(info.tel);
        mOrderMail.setText(info.email);
        mOrderAdd.setText(info.address);
        mOrderElse.setText(info.memo);
        mQR.setPic(info.qr_pic);
        mOrderMoney.setText(getResources().getString(R.string.money_sign)+" "+info.price);
    }

    /**
     * A click from a view with id btn_back closes the screen with a slide-right transition; clicks
     * from other ids are ignored.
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
