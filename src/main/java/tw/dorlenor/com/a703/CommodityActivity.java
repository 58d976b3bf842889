/*
 * Shows the detail page for one commodity and lets the user order a chosen quantity of it.
 * onCreate reads the identifying ids from the launching intent, wires the views and queues a
 * cart-info request and a commodity-content request on ConnectionService. Every reply comes back
 * to mHttpHandler, which tells events apart by class name, parses the XML string and fills the
 * views, the quantity spinner and the cart drawer. Buying queues a card or normal order event
 * carrying the stored account's card number. When login is required but no account is stored,
 * isBuyClick is set and the login screen opens; the pending order is then sent from mLoginReceiver
 * or from syncWithLCRM in onResume, whichever runs first.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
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

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a703.connection.event.AddOrderEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetCommodtityEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.CommodityObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.ShoppingCertSlidingDrawer;

public class CommodityActivity extends BaseActivity implements OnClickListener{

	private RelativeLayout mBack;
	private Button mMessage;
	private ImageView mBtnMember;
	
	RelativeLayout mSinaLogin, mSinaLayout;
	PicImageView mUserIcon;
	TextView mUserName;
	Button mLogout;
	private TextView mTitle;
	
	ShoppingCertSlidingDrawer mShoppingCert;
	Context mContext;
	/**
	 * Ids read once from intent extras in onCreate and passed unchanged into every order and query
	 * event built here.
	 */
	private String moid, aid, apid, cid, cst_id, sg_id, title;
	
	PicImageView view_pic;
	TextView view_title, view_price, view_sals_price;
	WebView view_web;
	Button view_buy;
	
	Spinner view_spinner;
	
	String start_count = "0";
	/**
	 * Quantity sent with an order: spinner position plus one. It stays 1 until the spinner is
	 * filled, and returns to 1 when nothing is selected.
	 */
	int buy_count = 1;
	/**
	 * Text of the last "message" element in a cart-info reply. The share dialog shows it, and it
	 * stays empty until that reply arrives.
	 */
	private String mCart_Message = "";
	private String clientId = "";
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;
	private final String url ="https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
    
	/**
	 * Set when buy is pressed while login is required and no account is stored; whichever login
	 * path runs next clears it and sends the order.
	 */
	boolean isBuyClick;

    public interface IRefreshWeiboCallback {
        /**
         * 刷新页面
         */
        void onRefreshView();
    }

	/**
	 * Unregisters the receiver that onCreate registers, so each instance registers and unregisters
	 * it exactly once.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}
	
	/**
	 * Handles a completed login: stores the account, reports it to the server, switches the header
	 * to member mode, syncs the drawer, then sends any purchase held in isBuyClick.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
				
				AccountObject account = (AccountObject) intent.getSerializableExtra("account");
				// A broadcast without an "account" extra is ignored entirely.
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					
					UpdateFBInfoEvent event = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num , "Test", null, null, null);
					ConnectionService.getInstance().addAction(event);
					
					mSinaLogin.setVisibility(View.GONE);
					mBtnMember.setVisibility(View.VISIBLE);
					
					mUserName.setText(account.name);
					mUserIcon.setPic(account.photo);
					mShoppingCert.syncLCRM(context, true);
					
					// Cleared before sending so the syncWithLCRM call in a later onResume does not
					// send the same order a second time.
					if(isBuyClick){
						isBuyClick = false;
						// Cash-flow apps send a card order, others a normal order. Both carry the
						// same ids and the quantity as text, e.g. buy_count 3 becomes "3".
						if(Utility.isCashFlow()){
							AddCardOrderEvent event1 = new AddCardOrderEvent(mContext, aid, 
								Utility.getWMID(), account.card_num,
								apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
							event1.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(event1);
						}else{
							AddOrderEvent event1 = new AddOrderEvent(mContext, aid, 
								Utility.getWMID(), account.card_num,
								apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
							event1.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(event1);
						}
					}
					
				}

				
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is used by listeners and events created below, so it is assigned before
		// anything else.
		mContext = this;
		setContentView(R.layout.activity_commodity);
		aid  = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cst_id = getIntent().getStringExtra("cst_id");
		sg_id = getIntent().getStringExtra("sg_id");
		title = getIntent().getStringExtra("title");
		
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		// The drawer needs these three ids to load the cart for this commodity.
		mShoppingCert.setCID(moid, apid, cid);
		
		IntentFilter i = new IntentFilter();
		i.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		// From API 33 a context-registered receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, i, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, i);
		}

		if (Utility.getAPPLayoutData().inside != null) {
			String url = Utility.getAPPLayoutData().inside;
			// Loads the background by the path from "/files" on, without the leading slash: a
			// value ending in "/img/files/bg.png" gives "files/bg.png". Without "/files",
			// lastIndexOf gives -1, so the whole value is used.
			ImageLoader.getPicBitmap(this, url.substring(url.lastIndexOf("/files")+1),
					new LoadCallback() {

						@Override
						public void result(int state, String path, Object obj) {
							// Only a successful load replaces the window background; failures keep
							// the theme background.
							if(state == LOAD_SUCCESS){
								BitmapDrawable b = new BitmapDrawable(getResources(), (Bitmap)obj);
								getWindow().setBackgroundDrawable(b);
							}
						}
					});
		}
		
		view_pic = (PicImageView) findViewById(R.id.commodity_module_pic);
		view_title = (TextView) findViewById(R.id.commodity_module_name);
		view_price = (TextView) findViewById(R.id.commodity_module_price);
		view_sals_price = (TextView) findViewById(R.id.commodity_module_sale_price);
		view_web = (WebView) findViewById(R.id.commodity_module_webview);
		
		view_buy = (Button) findViewById(R.id.commodity_module_buy);
		
		view_spinner = (Spinner) findViewById(R.id.commodity_module_count_spinner);
		
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mMessage = (Button) findViewById(R.id.btn_share);
		mBtnMember = (ImageView) findViewById(R.id.btn_member);
		
		
		mSinaLayout = (RelativeLayout) findViewById(R.id.sina_layout);
		mLogout = (Button) findViewById(R.id.sina_logout);
		mUserIcon = (PicImageView) findViewById(R.id.sina_pic);
		mUserName = (TextView) findViewById(R.id.sina_name);

		mSinaLogin = (RelativeLayout) findViewById(R.id.login_layout);
		mLogout.setOnClickListener(this);
		mSinaLogin.setOnClickListener(this);
		mBtnMember.setOnClickListener(this);
		
		mMessage.setOnClickListener(this);
		mBack.setOnClickListener(this);
		view_buy.setOnClickListener(this);
		view_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			  @Override
		      public void onItemSelected(AdapterView<?> parent, View view,
		          int position, long id) {
		    	 // Spinner positions start at 0 while the labels start at "1", so position 0 means
		    	 // one item.
		    	 buy_count = (position + 1);
		      }

		      @Override
		      public void onNothingSelected(AdapterView<?> parent) {
		    	  buy_count = 1;
		      }
		});
		
		//取購物車資訊
		super.onCreate(savedInstanceState);
		// Reply is handled in mHttpHandler; only the cash variant's reply also pushes the message
		// into the drawer.
		if(Utility.isCashFlow()){
			GetCashShoppingCartInfoEvent event = new GetCashShoppingCartInfoEvent(mContext,Utility.getAID()
					, cid, moid, apid);
			
			event.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(event);
		}else{
			GetShoppingCartInfoEvent event = new GetShoppingCartInfoEvent(mContext,Utility.getAID()
					, cid, moid, apid);
			
			event.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(event);
		}
		//取商品及內容
		GetCommodtityEvent event = new GetCommodtityEvent(this, aid, moid, apid, cid,
				cst_id, sg_id);
		// Reply fills the picture, prices, description and quantity choices.
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);

		// With the login switch off, the login entry, the account layout and the member button are
		// all hidden.
		if(Utility.getLoginSwitch()){
			mSinaLogin.setVisibility(View.VISIBLE);
			mSinaLayout.setVisibility(View.GONE);
		}else{
			mSinaLogin.setVisibility(View.GONE);
			mSinaLayout.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
		}
		
		// Runs after the switch check and overrides it: with a stored account the member button
		// shows, and without one the login entry becomes visible whatever the switch said.
		if(LCRMUtility.getUserAccount(this) != null){
			syncWithLCRM();
		}else{
			mSinaLayout.setVisibility(View.GONE);
			mSinaLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		}
		
		// The drawer is told whether a stored account exists so it loads the matching cart.
		if(LCRMUtility.getUserAccount(this) != null){
			mShoppingCert.syncLCRM(this, true);
		}else{
			mShoppingCert.syncLCRM(this, false);
		}
	}
	
	/**
	 * Requires a stored account, since every getUserAccount result is dereferenced. It shows
	 * member mode, reports the account without a reply handler, syncs the drawer and sends any
	 * pending order.
	 */
	void syncWithLCRM(){
		mBtnMember.setVisibility(View.VISIBLE);
		mSinaLogin.setVisibility(View.GONE);
		String iconUrl = LCRMUtility.getUserAccount(this).photo;
		mUserIcon.setPic(iconUrl);
		mUserName.setText(LCRMUtility.getUserAccount(this).name);
		UpdateFBInfoEvent event = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(), 
				LCRMUtility.getUserAccount(this).card_num ,
				LCRMUtility.getUserAccount(this).name,
				null, null, LCRMUtility.getUserAccount(this).photo);
		
		ConnectionService.getInstance().addAction(event);
		
		mShoppingCert.syncLCRM(mContext, true);
		
		// Same pending-order flush as in mLoginReceiver; clearing the flag first keeps one click
		// to one order.
		if(isBuyClick){
			isBuyClick = false;
			if(Utility.isCashFlow()){
				AddCardOrderEvent event1 = new AddCardOrderEvent(mContext, aid, 
				Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,
				apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
				event1.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event1);
			}else{
				AddOrderEvent event1 = new AddOrderEvent(mContext, aid, 
					Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,
					apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
				event1.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event1);
			}		
		}
	}
	
	/**
	 * Routes each reply by the class name of the event that produced it. msg.obj is the XML
	 * response as a string, encoded as UTF-8 and parsed with DOM. Parse errors are only printed,
	 * and the screen keeps its current state.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetCommodtityEvent.class.getName())) {
				DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder loader = db.newDocumentBuilder();

					Document doc = loader.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));

					NodeList commodity_l = doc.getDocumentElement()
							.getElementsByTagName("get_module_content");

					// Uses the first get_module_content element; its child nodes fill the
					// CommodityObject fields read below.
					Element commodity_E = (Element) commodity_l.item(0);

					CommodityObject commodityObject = new CommodityObject();
					commodityObject.setModuleContentData(commodity_E.getChildNodes());

					// count must be a decimal integer string. "3" gives the choices "1", "2", "3",
					// and "0" leaves the spinner empty.
					int count = Integer.valueOf(commodityObject.count);
					String[] array = new String[count];
					for (int i = 0; i < array.length; i++) {
						array[i] = String.valueOf(i+1);
						}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							CommodityActivity.this,
							android.R.layout.simple_spinner_item,
							array);

					// Drop down layout style - list view with radio button
					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					// attaching data adapter to spinner
					view_spinner.setAdapter(adapter);
					
					view_price.setText(commodityObject.old_price);
					view_pic.setPic(commodityObject.icon);
					view_title.setText(commodityObject.title);
					view_sals_price.setText(commodityObject.price);
					// intro is an HTML fragment wrapped into a full page. The API URL is the base,
					// so relative links and images resolve against it.
					view_web.loadDataWithBaseURL(Utility.getAPIURL(),"<html>"
							+ "<head>"
							+ "<meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" />"
							+ "</head>"
							+ "<body>"
							+ commodityObject.intro + "</body></html>", "text/html", "utf-8",
							null);

					// The header shows the title from the response, not the title extra.
					mTitle.setText(commodityObject.title);
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
				
			}else 
				if (getClassName(msg).equals(AddOrderEvent.class.getName())) {
				DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder loader = db.newDocumentBuilder();
					Document doc = loader.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					
					// Shows the text of the first "message" element as a toast; a reply without
					// one shows nothing.
					NodeList elements = doc.getDocumentElement().getElementsByTagName("message");
					if(elements.getLength() > 0){
						Element item = (Element) elements.item(0);
						Toast.makeText(CommodityActivity.this, item.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
						BelleRoLog.e("messages: " + item.getFirstChild().getNodeValue());
					}
					
					// Refreshes the cart after an order: account sync when the login switch is on,
					// a plain cart update otherwise.
					if(Utility.getLoginSwitch()){
						mShoppingCert.syncLCRM(mContext, true);
					}else{
						mShoppingCert.updateCert();
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
				
			}else 
				if (getClassName(msg).equals(AddCardOrderEvent.class.getName())) {
					// Card-order replies get exactly the same toast and cart refresh as normal
					// orders.
					DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder loader = db.newDocumentBuilder();
						Document doc = loader.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						
						NodeList elements = doc.getDocumentElement().getElementsByTagName("message");
						if(elements.getLength() > 0){
							Element item = (Element) elements.item(0);
							Toast.makeText(CommodityActivity.this, item.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
							BelleRoLog.e("messages: " + item.getFirstChild().getNodeValue());
						}
						
						if(Utility.getLoginSwitch()){
							mShoppingCert.syncLCRM(mContext, true);
						}else{
							mShoppingCert.updateCert();
						}
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
					
			}else 
				if (getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())) {
				DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder loader = db.newDocumentBuilder();
					Document doc = loader.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));
					
					// The normal cart-info reply only stores the message for the share dialog and
					// does not pass it to the drawer.
					NodeList elements = doc.getDocumentElement().getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if(elements.getLength() > 0){
						Element item = (Element) elements.item(0);
						BelleRoLog.e("message: " + item.getFirstChild().getNodeValue());
						mCart_Message = item.getFirstChild().getNodeValue();
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				
				
			}else 
				if (getClassName(msg).equals(GetCashShoppingCartInfoEvent.class.getName())) {
					DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder loader = db.newDocumentBuilder();
						Document doc = loader.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						
						NodeList elements = doc.getDocumentElement().getElementsByTagName("message");
						BelleRoLog.e("in: ");
						if(elements.getLength() > 0){
							Element item = (Element) elements.item(0);
							BelleRoLog.e("message: " + item.getFirstChild().getNodeValue());
							mCart_Message = item.getFirstChild().getNodeValue();
							// Unlike the normal variant, the cash variant also gives the message
							// to the drawer.
							mShoppingCert.setCertMessage(mCart_Message);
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
	
	/**
	 * Builds a new dialog on every message, so the text is mCart_Message as it stands when the
	 * message is handled.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout type_explain_layout = new RelativeLayout(CommodityActivity.this);
			LayoutInflater factory = (LayoutInflater) CommodityActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflates into a fresh RelativeLayout, which then becomes the dialog content at full
			// width and height.
			factory.inflate(R.layout.view_booking_explain, type_explain_layout,
					true);
			final TextView num_guide_title_text = (TextView) type_explain_layout
					.findViewById(R.id.booking_explain);
			ImageView close = (ImageView) type_explain_layout
					.findViewById(R.id.close);
			final Dialog dialog = new Dialog(CommodityActivity.this,
					R.style.CustomDialogTheme);
			dialog.setContentView(type_explain_layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dialog.show();
			// Text is set after show; before the cart reply arrives it is the empty initial value.
			num_guide_title_text.setText(mCart_Message);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
			case R.id.btn_share:
				// Posts an empty message so the dialog is built by mShowHandler on its looper.
				mShowHandler.sendEmptyMessage(0);
				break;
			case R.id.login_layout:
				// app_sign_interface "1" picks IndexActivity, anything else picks
				// ModeLoginActivity; the same choice appears in three branches.
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
					intent = new Intent(mContext, IndexActivity.class);
				}else{
					intent = new Intent(mContext, ModeLoginActivity.class);
				}
				
				// Login completion reaches this screen through mLoginReceiver, and onResume syncs
				// again when the screen returns.
				intent.setAction("com.bellero.lcrm.backafterlogin");
				((Activity)mContext).startActivityForResult(intent, 1001);
				((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			//登出
			case R.id.sina_logout:
				// Clearing the stored account makes later getUserAccount calls return null, so
				// onResume and buy treat the user as a guest.
				LCRMUtility.setUserAccount(mContext, null);
				mSinaLogin.setVisibility(View.VISIBLE);
				mSinaLayout.setVisibility(View.GONE);
				mShoppingCert.syncLCRM(mContext, false);
				break;
			case R.id.btn_member:
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
					intent = new Intent(mContext, IndexActivity.class);
				}else{
					intent = new Intent(mContext, ModeLoginActivity.class);
				}
				// These extras open the member page rather than the index page.
				intent.putExtra("isIndex", false);
				intent.putExtra("isMember", true);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			case R.id.commodity_module_buy:
				// Three paths: login required with an account orders now; login required without
				// an account defers the order until after login; login not required orders with no
				// card number.
				if(Utility.getLoginSwitch()){
					if(LCRMUtility.getUserAccount(this) != null){
						if(Utility.isCashFlow()){
							AddCardOrderEvent event1 = new AddCardOrderEvent(mContext, aid, 
									Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,
									apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
								event1.setHandler(mHttpHandler);
								ConnectionService.getInstance().addAction(event1);
						}else{
							AddOrderEvent event1 = new AddOrderEvent(mContext, aid, 
									Utility.getWMID(), LCRMUtility.getUserAccount(this).card_num,
									apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
							event1.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(event1);
						}
						
					}else{
						// Remembered here and consumed by mLoginReceiver or syncWithLCRM after
						// login.
						isBuyClick = true;
						if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
							intent = new Intent(mContext, IndexActivity.class);
						}else{
							intent = new Intent(mContext, ModeLoginActivity.class);
						}
						
						intent.setAction("com.bellero.lcrm.backafterlogin");
						((Activity)mContext).startActivityForResult(intent, 1001);
						((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}else{
					
				// Without login, a card order is sent only when cash flow and isTaiwan both hold;
				// every other case sends a normal order.
				if(Utility.isCashFlow() && Utility.isTaiwan()){
						AddCardOrderEvent event1 = new AddCardOrderEvent(mContext, aid, 
								Utility.getWMID(), null,
								apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
							event1.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(event1);
					}else{
						AddOrderEvent event1 = new AddOrderEvent(mContext, aid, 
								Utility.getWMID(), null,
								apid, moid, cid, cst_id, sg_id, String.valueOf(buy_count));
						event1.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(event1);
					}
				}
				break;
		
		
		}
		
	}

	@Override
	protected void onResume() {
		// Points ConnectionService error messages at this activity each time it comes to the
		// front.
		ConnectionService.getInstance().setErrorMsg(this);
		// Re-syncs on every resume, which covers the return from the login screen and sends an
		// order still held in isBuyClick.
		if(LCRMUtility.getUserAccount(this) != null){
			syncWithLCRM();
		}else{
			mSinaLayout.setVisibility(View.GONE);
			mSinaLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-right animation as the back button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}




}
