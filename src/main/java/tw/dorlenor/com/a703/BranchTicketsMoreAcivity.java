/*
 * Shows the signed-in member's branch orders as a pull-to-refresh list, paging through them with
 * an offset kept in start_count. A stored account at start, or a login broadcast caught by
 * mLoginReceiver, leads to syncWithLCRM, which queues a member update and then the first order
 * query; pull-to-refresh queues the later pages. Replies to the order query reach mHttpHandler,
 * which parses the XML into mTickets, advances the offset and switches between the order layout
 * and the blank message. TicketAdapter draws mTickets and opens the detail screen for rows that
 * have an oid, and the login button either signs out and empties the list or opens a login screen.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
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
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchOrderInfoObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.RefreshListView;
import tw.dorlenor.com.a703.view.RefreshListView.OnRefreshListener;

public class BranchTicketsMoreAcivity extends BaseActivity implements OnClickListener{
	
	private RelativeLayout mBack;
	private RefreshListView mTicketList;
	private TicketAdapter mTicketAdapter;
	private Context mContext;
	/**
	 * Offset sent with each order query, kept as a decimal string; "0" also tells mHttpHandler
	 * that the next reply is a first page that replaces mTickets.
	 */
	private String start_count = "0";
	private int mViewType = 0;
	private boolean mBackFromDetail = false;
	private String moid, apid, cid, cps_id;
	private List<BranchOrderInfoObject> mTickets = new ArrayList<BranchOrderInfoObject>();
	private String mDelId;
	private TextView mTitle, mBlankMsg;
	private ProgressDialog payDialog;
	private String clientId = "";
	private RelativeLayout mLogin;
	/**
	 * 1 while an account is stored and the button reads as sign out, 0 otherwise; onClick branches
	 * on this value.
	 */
	private int mLoginStatus =0;
	private boolean isForceLogin = false;
	private RelativeLayout mTicketLayot;
	private RelativeLayout mBlankLayot;
	private TextView mLoginText;
	public static final int MORE_INFO  = 0;
	public static final int MORE_ORDER = 1;
	public static final int MORE_FAVOR = 2;
	public static final int MORE_QA    = 3;
	
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";	
	private boolean isConfirmLogin = true;
	/**
	 * Catches the login-completed broadcast; the account in the "account" extra is stored before
	 * syncWithLCRM runs, because that method reads it back from LCRMUtility.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
				AccountObject account = (AccountObject)(intent.getSerializableExtra("account"));
				if(account!=null){
					LCRMUtility.setUserAccount(context, account);
					mLoginStatus = 1;
					syncWithLCRM();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is not left registered after
		// the screen is gone.
		unregisterReceiver(mLoginReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_tickets_more_detail);
		mContext = this;
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid  = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		mTitle = (TextView) findViewById(R.id.shop_title);		
		mTicketList = (RefreshListView)findViewById(R.id.branch_order_list);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);	 
		mLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mLoginText = (TextView)findViewById(R.id.btn_login_text);
		mTicketLayot = (RelativeLayout)findViewById(R.id.order_layout);
		mBlankLayot = (RelativeLayout)findViewById(R.id.blank_layout);
		mBlankMsg = (TextView)findViewById(R.id.blank_msg);
		
		
		mLogin = (RelativeLayout) findViewById(R.id.btn_login);
		
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mTicketAdapter = new TicketAdapter(this);
		mTicketList.setAdapter(mTicketAdapter);
		payDialog = new ProgressDialog(mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		// From API 33 a receiver registered at runtime must say whether other apps may send to it;
		// this one is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, filter);
		}
		
		// Pull-to-refresh requests the next page from start_count. With no stored account, card_num
		// is sent as null.
		mTicketList.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchTicketsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext) != null ? LCRMUtility.getUserAccount(mContext).card_num : null, start_count,null,apid);
		    	event.setHandler(mHttpHandler);
		    	ConnectionService.getInstance().addAction(event);
			}
		});
		
		// Only when the login switch is on does the screen set its login button text and blank
		// message; a stored account starts loading orders at once.
		if(Utility.getLoginSwitch()){	
			if(LCRMUtility.getUserAccount(mContext)!=null){
				mLoginStatus = 1;
				mLoginText.setText(mContext.getResources().getString(R.string.shop2_more_logout));	
				mBlankMsg.setText(getResources().getString(R.string.no_order));
				syncWithLCRM();
			}else{
				mLoginStatus = 0;
				mLoginText.setText(mContext.getResources().getString(R.string.login_lcrm));
				mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
			}
		}
		
    }
	
	/**
	 * Needs a stored account, since card_num, name and photo are read from it. The member update
	 * is queued with no handler, so its reply is not read here; the order query's reply goes to
	 * mHttpHandler, which also dismisses the dialog shown between the two.
	 */
	void syncWithLCRM(){
		mLoginText.setText(mContext.getResources().getString(R.string.shop2_more_logout));	
		UpdateFBInfoEvent memberEvent = new UpdateFBInfoEvent(this, Utility.getAID(), Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null, null, LCRMUtility.getUserAccount(mContext).photo);
    	ConnectionService.getInstance().addAction(memberEvent);
    	
    	payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, true);
    	BreanchInquireOrderEvent event = new BreanchInquireOrderEvent(BranchTicketsMoreAcivity.this, Utility.getAID(), cid, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, start_count,null,apid);
    	event.setHandler(mHttpHandler);
    	ConnectionService.getInstance().addAction(event);
	}
	
	/**
	 * Returns the screen to its signed-out look: the offset goes back to "0" so the next reply is
	 * taken as a first page, the list is emptied and the blank layout shown.
	 */
	public void clearData(){
		start_count = "0";
		mBlankLayot.setVisibility(View.VISIBLE);
		mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
		mTickets.clear();
		mTicketAdapter.notifyDataSetChanged();
		mTicketLayot.setVisibility(View.GONE);
	}
	
	class TicketAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		public TicketAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return mTickets.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderOrder hold;
			// A null or TextView convertView gets a freshly inflated row; any other view is taken
			// as a row made here and reuses the holder stored in its tag.
			if(convertView == null || convertView instanceof TextView){
				hold = new ViewHolderOrder();
				convertView = mInflater.inflate(R.layout.view_branch_ticket_info_item, null);
				
				hold.date = (TextView) convertView.findViewById(R.id.order_date);
				hold.number = (TextView) convertView.findViewById(R.id.order_number);
				hold.status = (TextView) convertView.findViewById(R.id.order_status);
				hold.total = (TextView) convertView.findViewById(R.id.order_total);
				hold.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				
				convertView.setTag(hold);
			}else{
				hold = (ViewHolderOrder)convertView.getTag();
			}
			Calendar calendar = Calendar.getInstance();
			// rdt is read with Long.decode as seconds, shifted by Utility.getTimeDiff() and turned
			// into milliseconds: rdt "1000" with a diff of 100 gives 900000 ms.
			long toltic = (Long.decode(mTickets.get(position).rdt)-Utility.getTimeDiff())*1000;
			calendar.setTimeInMillis(toltic);
			int years = calendar.get(Calendar.YEAR);
			// Calendar months count from 0, hence the +1; no field is zero padded, so 9:05 shows
			// as "9:5".
			int months = calendar.get(Calendar.MONTH)+1;
			int days = calendar.get(Calendar.DAY_OF_MONTH);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			
			hold.date.setText( years+"."+months+"."+days+" "+hours+":"+minutes);
			hold.number.setText(mTickets.get(position).order_number);
			
			
			// checkno_status "0" gets the ticket_statu_s text on green; every other value gets
			// ticket_statu_n on gray.
			if(mTickets.get(position).checkno_status.equals("0")){
				hold.status.setText(mContext.getResources().getString(R.string.ticket_statu_s));
				hold.status.setBackgroundColor(Color.parseColor("#548412"));
			}else{
				hold.status.setText(mContext.getResources().getString(R.string.ticket_statu_n));
				hold.status.setBackgroundColor(Color.parseColor("#7d7d7d"));
			}
			
			hold.total.setText(getResources().getString(R.string.money_sign)+" "+mTickets.get(position).total);
			// Rows with an empty oid get no click listener and no arrow, so a recycled view does
			// not keep those from an earlier row.
			if(!mTickets.get(position).oid.equals("")){
				hold.arrow.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mBackFromDetail = true;
						Intent inner = new Intent(mContext, BranchInquireTicketActivity.class);
						inner.putExtra("oct_id", mTickets.get(position).oct_id);
						inner.putExtra("aid", Utility.getAID());
						inner.putExtra("moid", moid);
						inner.putExtra("cid", cid);
						inner.putExtra("apid", apid);
						inner.putExtra("fb_id", LCRMUtility.getUserAccount(mContext).card_num);
						inner.putExtra("oid", mTickets.get(position).oid);
						mContext.startActivity(inner);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				hold.arrow.setVisibility(View.INVISIBLE);
				convertView.setOnClickListener(null);
			}
			
			return convertView;
		}
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_login:
			// Signing out removes the account, resets offset and list the same way clearData does,
			// and turns the button text back to the login prompt.
			if(mLoginStatus == 1){
				LCRMUtility.setUserAccount(mContext, null);
				mLoginStatus = 0;
				start_count = "0";
				mBlankLayot.setVisibility(View.VISIBLE);
				mBlankMsg.setText(getResources().getString(R.string.shop2_more_login_msg));
				mTickets.clear();
				mTicketAdapter.notifyDataSetChanged();
				mTicketLayot.setVisibility(View.GONE);
				mLoginText.setText(mContext.getResources().getString(R.string.login_lcrm));		
			}else{
					Intent login;
	             	// app_sign_interface "1" picks IndexActivity as the login screen; any other
	             	// value picks ModeLoginActivity.
	             	if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
	             		login = new Intent(mContext, IndexActivity.class);		
	             	}else{
	             		login = new Intent(mContext, ModeLoginActivity.class);		
	             	}
					login.setAction("com.bellero.lcrm.backafterlogin");
					startActivityForResult(login, 1001);
					
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		default:
			break;
		}
	}
    
    
	/**
	 * Row views looked up once per inflated row and kept in its tag by getView.
	 */
	class ViewHolderOrder{
	    TextView date;
		TextView number;
		TextView status;
		TextView total;
		ImageView arrow;
	}

    
    class ViewHolder{
		PicImageView img1;
		TextView title;
		TextView price;
		ImageView deletel;
	}
    
    class ViewHolderSina{
    	PicImageView img1;
		TextView answer;
		TextView userQuestion;
		TextView userName;
		TextView questionTime;
		TextView answerTime;
		LinearLayout mAnswerLayout;
    }
    
    
    EventHandler mHttpHandler = new EventHandler(){
        @Override
        public void dispatchMessage(Message msg) {
        	// The dialog is dismissed for every message, before the class check.
        	if(payDialog.isShowing())
        		payDialog.dismiss();
        	if(getClassName(msg).equals(BreanchInquireOrderEvent.class.getName())){
        		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            	DocumentBuilder db;
    			try {
    				db = dbf.newDocumentBuilder();
    				// msg.obj holds the reply as a String; it is encoded as UTF-8 bytes for the
    				// parser.
    				InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
    				InputSource isrc = new InputSource(is);
    				Document doc = db.parse(isrc);
    				Element rootE = doc.getDocumentElement();
    				
    				NodeList mTicketsElements = rootE.getElementsByTagName("list");
    				BelleRoLog.e("in: ");
    				// An offset of "0" marks a first page, so rows from earlier loads are dropped
    				// and the reply replaces them; later pages append.
    				if(start_count.equals("0") && !mTickets.isEmpty()){
    					mTickets.clear();
    				}
    				mTicketList.onRefreshComplete();
    				if(mTicketsElements.getLength()>0){
    					mBlankLayot.setVisibility(View.GONE);
    					mTicketLayot.setVisibility(View.VISIBLE);
	    				for(int i = 0; i < mTicketsElements.getLength();i++){
	    					Element tmpE = (Element)mTicketsElements.item(i);
	    					BranchOrderInfoObject tmpTicket = new BranchOrderInfoObject();
	    					tmpTicket.setData(tmpE.getChildNodes());
	    					mTickets.add(tmpTicket);
	    					BelleRoLog.e("count: "+mTicketsElements.getLength());
	    				}
	    								    				
	    				// getElementsByTagName searches all descendants, so the first count and
	    				// page anywhere in the reply are used; a missing element counts as 0.
	    				Element mTiketsCount = (Element) rootE.getElementsByTagName("count").item(0);
	    				int t;
	    				if(mTiketsCount != null)
	    					t = Integer.valueOf(mTiketsCount.getFirstChild().getNodeValue());
	    				else
	    					t = 0;
	    				
	    				Element max_page = (Element) rootE.getElementsByTagName("page").item(0);
	    				int m;
	    				if(max_page != null)
	    					m = Integer.valueOf(max_page.getFirstChild().getNodeValue());
	    				else
	    					m = 0;
	    				// Fewer rows than page means the last page was reached and pull-to-refresh
	    				// is turned off: start_count "0", count 10, page 20 disables it and sets
	    				// start_count to "10"; count 20, page 20 keeps it on with "20".
	    				if(t < m)
	    					mTicketList.setRefreshable(false);
	    				else
	    					mTicketList.setRefreshable(true);
	    				
	    				start_count = Integer.toString(Integer.valueOf(start_count)+t);
	    				mTicketAdapter.notifyDataSetChanged();
    				}else if(mTicketsElements.getLength() == 0){
    					// A reply with no list elements also ends paging, without touching the
    					// offset.
    					mTicketList.setRefreshable(false);
    				}
	    			
    				// Runs after both branches, so an empty first page shows no_order, while an
    				// empty later page keeps the rows already shown.
    				if(mTickets.size()==0){
    					mBlankLayot.setVisibility(View.VISIBLE);
    					mTicketLayot.setVisibility(View.GONE);
    					mBlankMsg.setText(getResources().getString(R.string.no_order));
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
    };
}
