/*
 * Implements a pull-out shopping cart panel: a SlidingDrawer whose pages take the user from the
 * item list to a buyer form, then a result page, and, when Utility.isCashFlow() is true, on to a
 * credit card payment. Every server call is an event object queued on ConnectionService with
 * mHandler as its handler. mHandler parses each XML reply, updates shared fields such as SG_TOTAL,
 * fb_id and the payment fields, and switches which order layout is visible. Nothing is fetched
 * until setCID has stored the cart IDs and set isReady_CID; after that, updateView, syncLCRM and
 * setCID lock or unlock the drawer by login state and request the order list with its freight
 * info. The card flow runs in a fixed order: submitting the form returns an order number, that
 * number fetches the payment parameters, and those parameters plus the card fields make up the
 * trade request.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.CommodityActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddCardOrderEvent;
import tw.dorlenor.com.a703.connection.event.AddCardOrderOverEvent;
import tw.dorlenor.com.a703.connection.event.AddOrderEvent;
import tw.dorlenor.com.a703.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a703.connection.event.CreditCardTradeEvent;
import tw.dorlenor.com.a703.connection.event.DelCardOrderEvent;
import tw.dorlenor.com.a703.connection.event.DelOrderEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetCardOderEvent;
import tw.dorlenor.com.a703.connection.event.GetCardOrderUserInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetOrderEvent;
import tw.dorlenor.com.a703.connection.event.GetOrderUserInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetShopcarCashInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartCardFreightEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartFreightEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.SendOrderEvent;
import tw.dorlenor.com.a703.object.OrderDataObject;
import tw.dorlenor.com.a703.object.OrderObject;
import tw.dorlenor.com.a703.object.TradeObject;
import tw.dorlenor.com.a703.object.WMIDObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * A LinearLayout that inflates its own drawer layout and is itself the listener for the drawer,
 * every button and its own touches, so onClick tells the buttons apart by view id.
 */
public class ShoppingCertSlidingDrawer extends LinearLayout implements SlidingDrawer.OnDrawerOpenListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerScrollListener, View.OnTouchListener,
		View.OnClickListener {

	/**
	 * Set by updateView. setCID refreshes through updateView only once this is non-null, so a cart
	 * whose IDs arrive before any updateView call is not loaded on the login path.
	 */
	Activity mActivity;
	/**
	 * The constructor's context, which the login prompts cast to Activity to start the login
	 * screen; it is also the window for every AlertDialog and Toast here.
	 */
	Context mContext;
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;
	/**
	 * Shows the item count in the handle as "(n)". It is blanked when the drawer is locked and set
	 * to "(0)" by the step 3 OK button without asking the server.
	 */
	TextView mCert_Count;
	/**
	 * Pages shown one at a time: layout1 holds the item list, layout2 the buyer form, layout3
	 * appears after SendOrderEvent or once the payment parameters arrive, and layout4 (card mode
	 * only) after a trade reply or a cancelled payment.
	 */
	RelativeLayout mOrderlayout1;
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout3;

	Button mOrderClick1;

	ListView mOrderList;

	EditText mCert_Name;
	EditText mCert_Phone;
	EditText mCert_Email;
	EditText mCert_Address;
	EditText mCert_Memo;
	Button mPre;
	Button mSend;
	Button mClear;

	/**
	 * Only touched by clearWmid.
	 */
	WMIDObject mWmidObject = new WMIDObject();
	ImageView mArrow;
	TextView mCert_message;

	private CommodityActivity.IRefreshWeiboCallback mCallback;

	/**
	 * Created once in the constructor, then replaced by ProgressDialog.show when a quantity
	 * changes or a card payment starts. Reply branches dismiss it only when isShowing() is true,
	 * so the first, never-shown instance passes through those checks untouched.
	 */
	private ProgressDialog payDialog;

	/**
	 * Text placed under a successful card trade; it stays empty until setCertMessage is called.
	 */
	private String mCart_Message = "";

	Button mPre_CreditCard;
	Button mCreditCard_Send;
	EditText mCredit_Card_Name;
	EditText mCredit_Card_Number;
	EditText mCredit_Card_CVS;
	TextView mCredit_Total_Price;
	RelativeLayout mOrderlayout4;

	/**
	 * Two-digit months for the expiry spinner; the selected entry is copied into CARD_MONTH.
	 */
	private static final String[] month = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

	/**
	 * Filled in the constructor with ten two-digit years starting at the current one. Because it
	 * is static, every new instance refills the same array that all instances share.
	 */
	private static final String[] year = new String[10];

	private Spinner mMonth;
	private Spinner mYear;

	ImageView mCvsImg;

	TextView mCredit_Card_Trade_Status;
	TextView mCredit_Card_Success_Order;
	TextView mCredit_Card_Success_Price;

	RelativeLayout mTradeInfoLayout;
	TextView mCredit_Err_Msg;
	TextView mCredit_Cert_Msg;

	private String clientId = "";

	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;
	
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;

	/**
	 * Backing list for OrderAdapter. Every order list reply clears it and refills it in document
	 * order.
	 */
	ArrayList<OrderObject> mContentList = new ArrayList<OrderObject>();

	Button mOK;

	/**
	 * Footer row under the item list that holds the shipping hint, shipping, order total and grand
	 * total views.
	 */
	LinearLayout bottomView;

	TextView mShipping_Hint;
	TextView mShipping;
	TextView mOrder_Total;
	TextView mTotal;

	/**
	 * Cart identifiers stored by setCID. CID goes into every list, freight, user info and order
	 * request; MOID and APID go into quantity changes, the cart info request and the payment info
	 * request.
	 */
	String CID = "";
	String MOID = "";
	String APID = "";
	/**
	 * The logged-in account's card_num, copied here by updateView and by several handler branches.
	 * It stays empty while the login switch is off and is sent as the user id with the buyer form,
	 * the user info request and the card order.
	 */
	String fb_id = "";
	/**
	 * Grand total as text. It starts as "0" so the freight branches can parse it before any order
	 * reply. The order list reply sets it to items plus shipping, and the payment info reply
	 * overwrites it with TotalPrice.
	 */
	String SG_TOTAL = "0";
	/**
	 * Shipping from the latest order list reply that had one; while empty, nothing is added to the
	 * grand total.
	 */
	String SG_SHIP = "";

	/**
	 * False until setCID runs. Every refresh path checks it, so no list or freight request goes
	 * out without a CID.
	 */
	boolean isReady_CID = false;

	OrderAdapter adapter;

	/**
	 * Takes the place of all pages when a reply carries a message element and no sg_total.
	 */
	TextView mOrderMsgTextView;

	/**
	 * 付款相關參數
	 */

	// 信用卡付款的OID
	String OID = "";
	// 超商代碼付款Web No.
	String WEBNO = "";
	// order number
	String ORDERNO = "";
	// payment message
	String ORDERINFO = "";
	// Online Portal number
	String ECPLATFORM = "";
	// Confirmation Key
	String PASSCODE = "";

	/**
	 * Set only by the two spinner listeners. They hold the chosen expiry parts for the trade
	 * request and stay empty until a spinner reports a selection.
	 */
	String CARD_YEAR = "";
	String CARD_MONTH = "";

	// to generate trade password
	String TRADE_PASSCODE = "";

	/**
	 * Inflates the card or plain drawer layout according to Utility.isCashFlow(), binds the views
	 * and wires their listeners to this object. It then attaches the list footer and adapter and
	 * builds the arrow animations. The card-only fields stay null when cash flow is off.
	 */
	public ShoppingCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		BelleRoLog.d("ShoppingCertSlidingDrawer");

		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each entry is the current year plus i, taken modulo 1000 and padded to two digits. A
		// remainder of 5 gives "05" and a remainder of 31 gives "31", so the spinner lists ten
		// consecutive years in the short form printed on cards.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		for (int i = 0; i < year.length; i++)
			year[i] = String.format("%02d", (cal.get(Calendar.YEAR) + i) % 1000);

		// The two layouts must share the ids looked up below, because the lookups are the same for
		// both modes.
		if (Utility.isCashFlow()) {
			inflater.inflate(R.layout.view_shopping_cert_with_credit_card, this, true);
		} else {
			inflater.inflate(R.layout.view_shopping_cert, this, true);
		}

		mSlidingDrawer = (CustomSlidingDrawer) findViewById(R.id.SlidingDrawer);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);
		mSlidingHandle = (RelativeLayout) findViewById(R.id.handle);
		mCert_Count = (TextView) findViewById(R.id.cert_count);
		mOrderlayout1 = (RelativeLayout) findViewById(R.id.order_layout1);
		mOrderlayout2 = (RelativeLayout) findViewById(R.id.order_layout2);
		mOrderlayout3 = (RelativeLayout) findViewById(R.id.order_layout3);

		mOrderClick1 = (Button) findViewById(R.id.order_step_one_click);

		mOrderList = (ListView) findViewById(R.id.orderlistView);

		mCert_Name = (EditText) findViewById(R.id.mall_cert_editText1);
		mCert_Phone = (EditText) findViewById(R.id.mall_cert_editText2);
		mCert_Email = (EditText) findViewById(R.id.mall_cert_editText3);
		mCert_Address = (EditText) findViewById(R.id.mall_cert_editText4);
		mCert_Memo = (EditText) findViewById(R.id.mall_cert_editText5);
		mPre = (Button) findViewById(R.id.mall_step2_pre);
		mSend = (Button) findViewById(R.id.mall_step2_ok);

		mClear = (Button) findViewById(R.id.mall_clear_data_button);
		mArrow = (ImageView) findViewById(R.id.cert_arrow);
		mCert_message = (TextView) findViewById(R.id.mall_order_info);

		// Built here so the isShowing() checks in mHandler always have a dialog to test, even
		// before any progress dialog has been shown.
		payDialog = new ProgressDialog(mContext);
		
		// Card-only views, spinners and listeners. When cash flow is off these fields are never
		// assigned and stay null.
		if (Utility.isCashFlow()) {

			mPre_CreditCard = (Button) findViewById(R.id.mall_step3_pre);
			mCreditCard_Send = (Button) findViewById(R.id.mall_step3_credit_card_send);
			mCredit_Card_Name = (EditText) findViewById(R.id.view_shopping_cert_credit_card_name);
			mCredit_Card_Number = (EditText) findViewById(R.id.view_shopping_cert_credit_card_number);
			mCredit_Card_CVS = (EditText) findViewById(R.id.view_shopping_cert_credit_card_cvs);
			mCredit_Total_Price = (TextView) findViewById(R.id.view_shopping_cert_credit_card_sg_total);

			mOrderlayout4 = (RelativeLayout) findViewById(R.id.order_layout4);

			mMonth = (Spinner) findViewById(R.id.spinner1);
			mYear = (Spinner) findViewById(R.id.spinner2);
			mCvsImg = (ImageView) findViewById(R.id.view_shopping_cert_credit_card_cvs_img);

			mCredit_Card_Trade_Status = (TextView) findViewById(R.id.credit_status);
			mCredit_Card_Success_Order = (TextView) findViewById(R.id.credit_order_no);
			mCredit_Card_Success_Price = (TextView) findViewById(R.id.credit_order_price);

			mTradeInfoLayout = (RelativeLayout) findViewById(R.id.trade_info_layout);
			mCredit_Err_Msg = (TextView) findViewById(R.id.credit_err_msg);
			mCredit_Cert_Msg = (TextView)findViewById(R.id.cert_info_msg);

			/** Generate spinner for Expiration Date **/
			yearAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, year);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mYear.setAdapter(yearAdapter);
			// A Spinner reports its initial selection after layout, so CARD_YEAR normally holds
			// the first year even when the user never opens the spinner.
			mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					CARD_YEAR = year[position];
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			monthAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, month);
			monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mMonth.setAdapter(monthAdapter);
			mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					CARD_MONTH = month[position];
				}

				public void onNothingSelected(AdapterView<?> parent) {
					return;
				}
			});

			// These buttons share the onClick switch with the rest of the flow.
			mPre_CreditCard.setOnClickListener(this);
			mCreditCard_Send.setOnClickListener(this);
			mCvsImg.setOnClickListener(this);
		}

		mOK = (Button) findViewById(R.id.mall_step3_ok);
		mOK.setOnClickListener(this);

		mClear.setOnClickListener(this);

		// 返回鈕事件
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);

		// 列表顯示
		mOrderList.setDivider(null);

		mOrderClick1.setOnClickListener(this);

		// While the drawer is open, onTouch consumes every touch that reaches this layout.
		this.setOnTouchListener(this);

		/*************** 上層分頁列表資訊 *****************/

		// 跟底部帶入的元件有關
		if (Utility.isCashFlow()) {
			// Inflated without a parent, so it has no layout params until measureView fills in
			// defaults. The card and plain footers use the same ids, which lets the lookups after
			// this branch work for either one.
			bottomView = (LinearLayout) inflater.inflate(R.layout.view_cert_bottom_credit_card, null);
			mShipping_Hint = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
			mShipping = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping);
			mOrder_Total = (TextView) bottomView.findViewById(R.id.view_cert_bottom_order);
		} else {
			bottomView = (LinearLayout) inflater.inflate(R.layout.view_cert_bottom, null);
			mShipping_Hint = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
			mShipping = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping);
			mOrder_Total = (TextView) bottomView.findViewById(R.id.view_cert_bottom_order);
		}

		mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);
		measureView(bottomView);
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// The footer is added before setAdapter, which older ListView versions require. The false
		// flag makes it unselectable.
		mOrderList.addFooterView(bottomView, null, false);

		adapter = new OrderAdapter(context);

		mOrderList.setAdapter(adapter);

		/**
		 * 辨別購物流程內容及狀態
		 */
		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

		// The open animation turns the arrow half a turn about its centre in 250 ms. setFillAfter
		// keeps it at -180 degrees once it ends, so the arrow stays flipped until the close
		// animation runs.
		animation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// The close animation turns the arrow back from -180 to 0 degrees in 200 ms and also keeps
		// its end state.
		reverseAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

	}

	/**
	 * Applies a login result. If an account with a non-empty card_num is logged in, the drawer
	 * unlocks and, once setCID has run, the order list and its freight info are requested for that
	 * card_num in card or plain form. Otherwise the drawer locks, the count is blanked and the
	 * handle starts the login screen. Unlike updateView, this method does not copy card_num into
	 * fb_id.
	 */
	public void syncLCRM(Context context, boolean isLogin) {
		if (isLogin && !LCRMUtility.getUserAccount(context).card_num.equals("")) {

			mSlidingDrawer.setLocked(false);

			if (isReady_CID) {
				if (Utility.isCashFlow()) {
					GetCardOderEvent event = new GetCardOderEvent(this.mContext, Utility.getAID(), Utility.getWMID(),
							LCRMUtility.getUserAccount(context).card_num, CID);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);

					GetShoppingCartCardFreightEvent freightEvent = new GetShoppingCartCardFreightEvent(this.mContext,
							Utility.getAID(), CID);
					freightEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(freightEvent);
				} else {
					GetOrderEvent event = new GetOrderEvent(this.mContext, Utility.getAID(), Utility.getWMID(),
							LCRMUtility.getUserAccount(context).card_num, CID);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);

					GetShoppingCartFreightEvent freightEvent = new GetShoppingCartFreightEvent(this.mContext,
							Utility.getAID(), CID);
					freightEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(freightEvent);
				}
			}

		} else {
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			// The handle still takes taps while the drawer is locked. This listener shows a toast
			// and opens the login screen instead, and the result returns to the host Activity with
			// request code 1001.
			mSlidingHandle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg),
							Toast.LENGTH_SHORT).show();
					Intent intent;
					// An app_sign_interface equal to "1" selects IndexActivity; any other value
					// selects ModeLoginActivity.
					if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
						intent = new Intent(mContext, IndexActivity.class);
					} else {
						intent = new Intent(mContext, ModeLoginActivity.class);
					}
					intent.setAction("com.bellero.lcrm.backafterlogin");
					((Activity) mContext).startActivityForResult(intent, 1001);
					((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

				}
			});

		}
	}

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Clears the WMIDObject held here; no other code in this class reads that object.
	 */
	public void clearWmid() {
		this.mWmidObject.clear();

	}

	/**
	 * Stores the cart IDs, marks them ready, then loads the cart. With the login switch on, it
	 * loads only through updateView, and only if an Activity was already given and
	 * Utility.isTaiwan() is true; otherwise nothing is fetched until the next updateView. With the
	 * switch off, it requests the list and freight with a null user id.
	 */
	public void setCID(String MOID, String APID, String CID) {
		this.CID = CID;
		this.APID = APID;
		this.MOID = MOID;
		isReady_CID = true;

		/**
		 * 切換是否要登入功能
		 */

		if (Utility.getLoginSwitch()) {

			if (this.mActivity != null) {
				if (Utility.isTaiwan()) {
					updateView(mActivity);
				}
			}

		} else {
			// 不用登入的帳號還是跟現金流去吃
			if (Utility.isCashFlow()) {
				GetCardOderEvent event = new GetCardOderEvent(this.mContext, Utility.getAID(), Utility.getWMID(), null,
						CID);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);

				GetShoppingCartCardFreightEvent freightEvent = new GetShoppingCartCardFreightEvent(this.mContext,
						Utility.getAID(), CID);
				freightEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(freightEvent);
			} else {
				GetOrderEvent event = new GetOrderEvent(this.mContext, Utility.getAID(), Utility.getWMID(), null, CID);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);

				GetShoppingCartFreightEvent freightEvent = new GetShoppingCartFreightEvent(this.mContext,
						Utility.getAID(), CID);
				freightEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(freightEvent);
			}

		}

	}

	/**
	 * The stored text appears only on the success page of a card trade.
	 */
	public void setCertMessage(String Cart_Message) {
		// 送出按鈕後訊息提示，現金流帶入僅有訊息
		mCart_Message = Cart_Message;
	}

	/**
	 * Clears isOpen so onTouch stops consuming touches, then turns the arrow back. clearAnimation
	 * first stops a half-run open animation so the reverse starts from a known state.
	 */
	@Override
	public void onDrawerClosed() {
		isOpen = false;
		mArrow.clearAnimation();
		mArrow.startAnimation(reverseAnimation);

	}

	/**
	 * Built once in the constructor and reused for every open and close.
	 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Mirrors the drawer state for onTouch. The open and close callbacks set it; isOpened asks the
	 * drawer instead.
	 */
	boolean isOpen = false;

	@Override
	public void onDrawerOpened() {
		isOpen = true;
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
	}

	@Override
	public void onScrollEnded() {

	}

	@Override
	public void onScrollStarted() {

	}

	/**
	 * Stores the Activity and refreshes the drawer by login state. It acts only when the Activity
	 * is non-null and either the login switch is on or an account exists. With an account, it
	 * unlocks the drawer, copies card_num into fb_id and, once setCID has run, requests the list
	 * and freight. Without one, it locks the drawer and turns the handle into a login prompt.
	 */
	public void updateView(Activity context) {

		mActivity = context;

		// 判斷上方是否已登入FB
		if (mActivity != null && (Utility.getLoginSwitch() || LCRMUtility.getUserAccount(mActivity) != null)) {
			if (LCRMUtility.getUserAccount(mActivity) != null) {

				mSlidingDrawer.setLocked(false);
				fb_id = LCRMUtility.getUserAccount(mActivity).card_num;

				if (isReady_CID) {
					if (Utility.isCashFlow()) {
						GetCardOderEvent event = new GetCardOderEvent(this.mContext, Utility.getAID(), Utility.getWMID(),
								fb_id, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);

						GetShoppingCartCardFreightEvent freightEvent = new GetShoppingCartCardFreightEvent(
								this.mContext, Utility.getAID(), CID);
						freightEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(freightEvent);
					} else {
						GetOrderEvent event = new GetOrderEvent(this.mContext, Utility.getAID(), Utility.getWMID(),
								fb_id, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);

						GetShoppingCartFreightEvent freightEvent = new GetShoppingCartFreightEvent(this.mContext,
								Utility.getAID(), CID);
						freightEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(freightEvent);
					}
				}

				// Replaces any earlier login-prompt listener on the handle with one that does
				// nothing, so a logged-in user's tap no longer opens the login screen.
				mSlidingHandle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

			} else {
				mSlidingDrawer.setLocked(true);
				mCert_Count.setText("");
				mSlidingHandle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_fb),
								Toast.LENGTH_SHORT).show();
						Intent intent;
						if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
							intent = new Intent(mContext, IndexActivity.class);
						} else {
							intent = new Intent(mContext, ModeLoginActivity.class);
						}
						intent.setAction("com.bellero.lcrm.backafterlogin");
						((Activity) mContext).startActivityForResult(intent, 1001);
						((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

					}
				});
			}
		}

	}

	/**
	 * Unlocks the drawer without checking login and, once setCID has run, requests only the order
	 * list with a null user id. Freight is not fetched again, so the shipping hint keeps its last
	 * value.
	 */
	public void updateCert() {
		mSlidingDrawer.setLocked(false);

		if (isReady_CID) {
			if (Utility.isCashFlow()) {
				GetCardOderEvent event = new GetCardOderEvent(this.mContext, Utility.getAID(), Utility.getWMID(), null,
						CID);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			} else {
				GetOrderEvent event = new GetOrderEvent(this.mContext, Utility.getAID(), Utility.getWMID(), null, CID);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
	}

	/**
	 * Measures the view up front so the layout has a width later.
	 */
	private void measureView(View child) {
		// A footer inflated without a parent has no params, so a full-width, wrap-content default
		// is used instead.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (null == params) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is in unspecified mode. An exact width in the params therefore
		// becomes an exact spec, while MATCH_PARENT or WRAP_CONTENT give an unspecified width.
		int wSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int hSpec;
		// A positive height is measured exactly. A height of 0, MATCH_PARENT or WRAP_CONTENT lets
		// the view pick its own height.
		if (params.height > 0)
			hSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		else
			hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(wSpec, hSpec);
	}

	/**
	 * Holds a row's subviews in the row's tag, so getView skips findViewById when a row is
	 * recycled.
	 */
	class ViewHolder {
		public TextView title;
		public TextView price;
		public Spinner count;
		public Button del;
	}

	/**
	 * Turns mContentList into rows, each with a title, price, quantity spinner and delete button.
	 * Changes are never made to the list here: they go to the server, and the list is rebuilt from
	 * the reply in mHandler.
	 */
	class OrderAdapter extends BaseAdapter {

		/**
		 * Hides the outer class's mContext: inside the adapter, mContext means the context given
		 * to this constructor.
		 */
		Context mContext;
		LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		/**
		 * Rows read mContentList directly by position, so getItem returns null and getItemId
		 * returns 0 for every position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled view that is a TextView carries no ViewHolder tag, so a fresh row is
			// inflated instead of reading the tag.
			if (view == null || view instanceof TextView) {
				// 如果有其他ListView item layout，請重新查findViewById
				view = mInflater.inflate(R.layout.view_order_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.order_item_title);
				holder.price = (TextView) view.findViewById(R.id.order_item_price);
				holder.count = (Spinner) view.findViewById(R.id.order_item_count);
				holder.del = (Button) view.findViewById(R.id.order_item_delete);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Final so the delete and quantity listeners below refer to the item this row shows
			// now, not the one a recycled row held before.
			final OrderObject mOrderObject = mContentList.get(position);
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);

			// A new listener is set on every bind because rows are reused for other positions.
			holder.del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					new AlertDialog.Builder(mContext).setTitle(mOrderObject.title)

							.setMessage(mContext.getResources().getString(R.string.dialog_del_msg))
							.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											// The delete request goes out only after the dialog's
											// OK. Its reply branch in mHandler then asks for the
											// list again, which removes the row.
											if (Utility.isCashFlow()) {
												DelCardOrderEvent event = new DelCardOrderEvent(OrderAdapter.this.mContext,
														Utility.getAID(), mOrderObject.oc_id);
												event.setHandler(mHandler);
												ConnectionService.getInstance().addAction(event);
											} else {
												DelOrderEvent event = new DelOrderEvent(OrderAdapter.this.mContext,
														Utility.getAID(), mOrderObject.oc_id);
												event.setHandler(mHandler);
												ConnectionService.getInstance().addAction(event);
											}

										}
									})

							.show();

				}

			});

			// The spinner offers 1 through sg_count: sg_count "5" gives the entries "1" to "5",
			// and a negative count gives an empty spinner.
			int length = Math.max(0, Integer.parseInt(mOrderObject.sg_count));

			String[] data = new String[length];
			for (int i = 0; i < length; i++) {
				data[i] = String.valueOf(i + 1);
			}
			ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_spinner_item, data);
			mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			holder.count.setAdapter(mArrayAdapter);
			// Selects the current quantity by its zero-based index, so a user_count of "2" selects
			// index 1.
			holder.count.setSelection(Integer.parseInt(mOrderObject.user_count) - 1);
			holder.count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View itemView, int position, long id) {
					BelleRoLog.e("item selceted:" + position);

					// The spinner also reports the initial selection set above. An unchanged
					// quantity therefore returns here, and only a real change sends a request:
					// picking index 3 while user_count is "2" sends the count "4".
					if (!mOrderObject.user_count.equals(String.valueOf(position + 1))) {

						// Indeterminate and cancelable; a reply branch dismisses it when
						// isShowing() is true.
						payDialog = ProgressDialog.show(OrderAdapter.this.mContext, "",
								OrderAdapter.this.mContext.getResources().getString(R.string.waiting_zh), true, true);

						// With the login switch on, the change is sent only for Taiwan with a
						// logged-in account, and it carries that account's card_num.
						if (Utility.getLoginSwitch()) {
							if (Utility.isTaiwan()) {
								if (LCRMUtility.getUserAccount(mContext) != null) {
									if (Utility.isCashFlow()) {
										AddCardOrderEvent event = new AddCardOrderEvent(OrderAdapter.this.mContext,
												Utility.getAID(), Utility.getWMID(),
												LCRMUtility.getUserAccount(mContext).card_num, APID, MOID,
												mOrderObject.cid, mOrderObject.cst_id, mOrderObject.sg_id,
												String.valueOf(position + 1));
										event.setHandler(mHandler);
										ConnectionService.getInstance().addAction(event);
									} else {
										AddOrderEvent event = new AddOrderEvent(OrderAdapter.this.mContext,
												Utility.getAID(), Utility.getWMID(),
												LCRMUtility.getUserAccount(mContext).card_num, APID, MOID,
												mOrderObject.cid, mOrderObject.cst_id, mOrderObject.sg_id,
												String.valueOf(position + 1));
										event.setHandler(mHandler);
										ConnectionService.getInstance().addAction(event);
									}
								}
							}

						} else {
							// With the login switch off, AddCardOrderEvent is used only when both
							// cash flow and Taiwan hold; every other case sends AddOrderEvent.
							if (Utility.isCashFlow() && Utility.isTaiwan()) {
								AddCardOrderEvent event = new AddCardOrderEvent(OrderAdapter.this.mContext,
										Utility.getAID(), Utility.getWMID(), null, APID, MOID, mOrderObject.cid,
										mOrderObject.cst_id, mOrderObject.sg_id, String.valueOf(position + 1));
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							} else {
								AddOrderEvent event = new AddOrderEvent(OrderAdapter.this.mContext, Utility.getAID(),
										Utility.getWMID(), null, APID, MOID, mOrderObject.cid, mOrderObject.cst_id,
										mOrderObject.sg_id, String.valueOf(position + 1));
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
						}

					} else {
						return;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {

				}
			});
			return view;
		}

	}

	/**
	 * Receives the reply for every event queued in this class. It picks a branch by comparing the
	 * reply's class name with each event class in turn; the first match wins, so the order of the
	 * branches decides which one handles a name.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// After a quantity change, the list is loaded again. With the login switch on, this
			// needs Taiwan, reads card_num straight from the account and fetches only the list.
			// With the switch off, both the plain list and freight are fetched with a null user.
			if (getClassName(msg).equals(AddOrderEvent.class.getName())) {

				if (Utility.getLoginSwitch()) {
					if (Utility.isTaiwan()) {
						fb_id = LCRMUtility.getUserAccount(mContext).card_num;
						if (isReady_CID) {
							if (Utility.isCashFlow()) {
								GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							} else {
								GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
						}
					}
				} else {
					if (isReady_CID) {
						GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
								Utility.getAID(), Utility.getWMID(), null, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);

						GetShoppingCartFreightEvent freightEvent = new GetShoppingCartFreightEvent(
								ShoppingCertSlidingDrawer.this.mContext, Utility.getAID(), CID);
						freightEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(freightEvent);
					}
				}

			} else if (getClassName(msg).equals(AddCardOrderEvent.class.getName())) {

				// The card quantity reply dismisses the progress dialog itself. The reload then
				// follows the same login split as the plain branch, without the Taiwan check, and
				// it adds the card freight request only when the switch is off.
				if (payDialog.isShowing())
					payDialog.dismiss();

				if (Utility.getLoginSwitch()) {
					fb_id = LCRMUtility.getUserAccount(mContext).card_num;
					if (isReady_CID) {
						GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
								Utility.getAID(), Utility.getWMID(), fb_id, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				} else {
					if (isReady_CID) {
						GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
								Utility.getAID(), Utility.getWMID(), null, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);

						GetShoppingCartCardFreightEvent freightEvent = new GetShoppingCartCardFreightEvent(
								ShoppingCertSlidingDrawer.this.mContext, Utility.getAID(), CID);
						freightEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(freightEvent);
					}
				}

			} else if (getClassName(msg).equals(DelOrderEvent.class.getName())) {

				// A delete reply reloads only the list, in card or plain form according to the
				// current mode. With the login switch on, an account must exist for anything to be
				// sent.
				if (Utility.getLoginSwitch()) {
					if (LCRMUtility.getUserAccount(mContext) != null) {
						fb_id = LCRMUtility.getUserAccount(mContext).card_num;
						BelleRoLog.e("isReady_CID: " + isReady_CID);
						if (isReady_CID) {
							if (Utility.isCashFlow()) {
								GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							} else {
								GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
						}
					}
				} else {
					if (isReady_CID) {
						if (Utility.isCashFlow()) {
							GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
									Utility.getAID(), Utility.getWMID(), null, CID);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						} else {
							GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
									Utility.getAID(), Utility.getWMID(), null, CID);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}
					}
				}
			} else if (getClassName(msg).equals(DelCardOrderEvent.class.getName())) {

				// Handled exactly like the plain delete reply, including the card or plain choice
				// by current mode.
				if (Utility.getLoginSwitch()) {
					if (LCRMUtility.getUserAccount(mContext) != null) {
						fb_id = LCRMUtility.getUserAccount(mContext).card_num;
						BelleRoLog.e("isReady_CID: " + isReady_CID);
						if (isReady_CID) {
							if (Utility.isCashFlow()) {
								GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							} else {
								GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
										Utility.getAID(), Utility.getWMID(), fb_id, CID);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
						}
					}
				} else {
					if (isReady_CID) {
						if (Utility.isCashFlow()) {
							GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
									Utility.getAID(), Utility.getWMID(), null, CID);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						} else {
							GetOrderEvent event = new GetOrderEvent(ShoppingCertSlidingDrawer.this.mContext,
									Utility.getAID(), Utility.getWMID(), null, CID);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}
					}
				}
			} else if (getClassName(msg).equals(GetShoppingCartFreightEvent.class.getName())) {

				// Freight reply: fixed_freight is the fee, is_free says whether a free-shipping
				// threshold applies, and total_amount is that threshold. Any is_free text other
				// than "0" counts as free.
				if (payDialog.isShowing())
					payDialog.dismiss();

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList is_free = root.getElementsByTagName("is_free");
					String str_is_free = "";
					boolean free = false;
					if (is_free.getLength() > 0) {
						Element el = (Element) is_free.item(0);
						str_is_free = el.getFirstChild().getNodeValue();

						if (el.getFirstChild().getNodeValue().equals("0")) {
							free = false;
						} else {
							free = true;
						}
					}

					NodeList fixed_freight = root.getElementsByTagName("fixed_freight");
					float price1 = 0;
					String str_hint = "";
					if (fixed_freight.getLength() > 0) {
						Element el = (Element) fixed_freight.item(0);
						price1 = Float.parseFloat(el.getFirstChild().getNodeValue());
						String temp;
						// For Taiwan, the fee loses a trailing ".00" or ".0", so a fee parsed as
						// 80.0 appears in the hint as "80".
						if (Utility.isTaiwan()) {
							temp = String.valueOf(price1).replace(".00", "").replace(".0", "");
						} else {
							temp = String.valueOf(price1);
						}
						str_hint = String.format(getResources().getString(R.string.trade_shipping), temp);
					}
					NodeList total_amount = root.getElementsByTagName("total_amount");
					float price2 = 0;
					// The threshold is read and added to the hint only when free shipping applies;
					// otherwise price2 stays 0.
					if (total_amount.getLength() > 0 && free) {
						Element el = (Element) total_amount.item(0);
						price2 = Float.parseFloat(el.getFirstChild().getNodeValue());

						String str;
						if (Utility.isTaiwan()) {
							DecimalFormat df = new DecimalFormat("#");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						} else {
							DecimalFormat df = new DecimalFormat("#.##");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						}
						str_hint += String.format(getResources().getString(R.string.trade_shipping_free), str);
					}

					mShipping_Hint.setText(str_hint);

					// on campaign
					float tSum = Float.parseFloat(SG_TOTAL);

					// SG_TOTAL holds whatever the last order list reply left, or "0" if none has
					// arrived, because list and freight requests are queued together. With free
					// shipping, a total of 1200 against a threshold of 1000 shows shipping "0",
					// while a total of 900 shows the fixed fee.
					if (tSum > price2 && free) {
						mShipping.setText("0");
					} else {
						
						if(Utility.isTaiwan()){
							mShipping.setText(String.valueOf(price1).replace(".00", "").replace(".0", ""));
						}else{
							// Outside Taiwan the fee always shows two decimals, so 80 becomes
							// "80.00".
							DecimalFormat df = new DecimalFormat("0.00");
							mShipping.setText(df.format(price1));
						}
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetShoppingCartCardFreightEvent.class.getName())) {

				// Card-mode twin of the plain freight reply. It formats the fee in the hint with
				// DecimalFormat and does not dismiss the progress dialog.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList is_free = root.getElementsByTagName("is_free");
					String str_is_free = "";
					boolean free = false;
					if (is_free.getLength() > 0) {
						Element el = (Element) is_free.item(0);
						str_is_free = el.getFirstChild().getNodeValue();

						if (el.getFirstChild().getNodeValue().equals("0")) {
							free = false;
						} else {
							free = true;
						}
					}
					NodeList fixed_freight = root.getElementsByTagName("fixed_freight");
					float price1 = 0;
					String str_hint = "";
					if (fixed_freight.getLength() > 0) {
						Element el = (Element) fixed_freight.item(0);
						price1 = Float.parseFloat(el.getFirstChild().getNodeValue());

						String str;
						if (Utility.isTaiwan()) {
							// Pattern "#" rounds to a whole number for Taiwan. Pattern "#.##"
							// keeps up to two decimals and drops trailing zeros, so 80.5 prints as
							// "80.5" and 80 as "80".
							DecimalFormat df = new DecimalFormat("#");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						} else {
							DecimalFormat df = new DecimalFormat("#.##");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						}

						str_hint = String.format(getResources().getString(R.string.trade_shipping), str);
					}

					NodeList total_amount = root.getElementsByTagName("total_amount");
					float price2 = 0;

					if (total_amount.getLength() > 0 && free) {
						Element el = (Element) total_amount.item(0);
						price2 = Float.parseFloat(el.getFirstChild().getNodeValue());

						String str;
						if (Utility.isTaiwan()) {
							DecimalFormat df = new DecimalFormat("#");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						} else {
							DecimalFormat df = new DecimalFormat("#.##");
							str = df.format(Float.parseFloat(el.getFirstChild().getNodeValue()));
						}

						str_hint += String.format(getResources().getString(R.string.trade_shipping_free), str);

					}

					mShipping_Hint.setText(str_hint);

					// on campaign
					float tSum = Float.parseFloat(SG_TOTAL);

					if (tSum > price2 && free) {
						mShipping.setText("0");
					} else {
						if(Utility.isTaiwan()){
							mShipping.setText(String.valueOf(price1).replace(".00", "").replace(".0", ""));
						}else{
							DecimalFormat df = new DecimalFormat("0.00");
							mShipping.setText(df.format(price1));
						}
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetOrderEvent.class.getName())) {

				// Order list reply. The dialog is dismissed and the list emptied before parsing,
				// so items never pile up on top of an older list.
				if (payDialog.isShowing())
					payDialog.dismiss();

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				mContentList.clear();
				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					// A message element replaces the pages with its text. A later sg_total in the
					// same reply switches back to page 1, so the message shows only when sg_total
					// is missing.
					NodeList messgae = root.getElementsByTagName("message");
					if (messgae.getLength() > 0) {

						Element el = (Element) messgae.item(0);
						mOrderMsgTextView.setText(el.getFirstChild().getNodeValue());
						BelleRoLog.e("messages: " + el.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
					}

					// Each list element becomes one OrderObject built from its child nodes, kept
					// in document order.
					NodeList list = root.getElementsByTagName("list");

					for (int i = 0; i < list.getLength(); i++) {

						Element el = (Element) list.item(i);
						OrderObject mOrderObject = new OrderObject();
						mOrderObject.setData(el.getChildNodes());
						mContentList.add(mOrderObject);
					}

					// Count shown on the handle: three list elements give "(3)".
					mCert_Count.setText("(" + list.getLength() + ")");

					NodeList sg_shipping = root.getElementsByTagName("sg_shipping");
					if (sg_shipping.getLength() > 0) {
						Element el = (Element) sg_shipping.item(0);
						// Kept for the grand total below. If a reply has no sg_shipping, the value
						// from an earlier reply is reused.
						SG_SHIP = el.getFirstChild().getNodeValue();

						if (Utility.isTaiwan()) {
							mShipping.setText(el.getFirstChild().getNodeValue().replace(".00", "").replace(".0", ""));
						} else {
							mShipping.setText(el.getFirstChild().getNodeValue());
						}

					}

					NodeList sg_total = root.getElementsByTagName("sg_total");
					if (sg_total.getLength() > 0) {
						Element el = (Element) sg_total.item(0);
						SG_TOTAL = el.getFirstChild().getNodeValue();

						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);

						DecimalFormat df = new DecimalFormat("0.00");
						// Grand total is sg_total plus SG_SHIP, formatted with two decimals:
						// sg_total "1000" and SG_SHIP "60" give "1060.00", which Taiwan shortens
						// to "1060". mOrder_Total keeps the raw sg_total.
						SG_TOTAL = df.format(Float.parseFloat(SG_TOTAL) + (SG_SHIP.length() > 0 ? Float.parseFloat(SG_SHIP) : 0));
						if (Utility.isTaiwan()) {
							SG_TOTAL = SG_TOTAL.replace(".00", "");
						}

						mOrder_Total.setText(el.getFirstChild().getNodeValue());
						mTotal.setText(SG_TOTAL);
					}

					// Called only after a parse succeeds.
					adapter.notifyDataSetChanged();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetCardOderEvent.class.getName())) {

				// Card-mode twin of the order list reply; it also hides mOrderlayout4 whenever it
				// changes pages.
				if (payDialog.isShowing())
					payDialog.dismiss();

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				mContentList.clear();
				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList messgae = root.getElementsByTagName("message");
					if (messgae.getLength() > 0) {

						Element el = (Element) messgae.item(0);
						mOrderMsgTextView.setText(el.getFirstChild().getNodeValue());
						BelleRoLog.e("messages: " + el.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						mOrderlayout4.setVisibility(View.GONE);
					}

					NodeList list = root.getElementsByTagName("list");

					for (int i = 0; i < list.getLength(); i++) {

						Element el = (Element) list.item(i);
						OrderObject mOrderObject = new OrderObject();
						mOrderObject.setData(el.getChildNodes());
						mContentList.add(mOrderObject);
					}

					mCert_Count.setText("(" + list.getLength() + ")");

					NodeList sg_shipping = root.getElementsByTagName("sg_shipping");
					if (sg_shipping.getLength() > 0) {
						Element el = (Element) sg_shipping.item(0);
						SG_SHIP = el.getFirstChild().getNodeValue();

						if (Utility.isTaiwan()) {
							mShipping.setText(el.getFirstChild().getNodeValue().replace(".00", "").replace(".0", ""));
						} else {
							mShipping.setText(el.getFirstChild().getNodeValue());
						}

					}

					NodeList sg_total = root.getElementsByTagName("sg_total");
					if (sg_total.getLength() > 0) {
						Element el = (Element) sg_total.item(0);
						SG_TOTAL = el.getFirstChild().getNodeValue();
						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						mOrderlayout4.setVisibility(View.GONE);

						DecimalFormat df = new DecimalFormat("0.00");
						SG_TOTAL = df.format(Float.parseFloat(SG_TOTAL) + (SG_SHIP.length() > 0 ? Float.parseFloat(SG_SHIP) : 0));
						if (Utility.isTaiwan()) {
							SG_TOTAL = SG_TOTAL.replace(".00", "");
						}

						mOrder_Total.setText(el.getFirstChild().getNodeValue());
						mTotal.setText(SG_TOTAL);
					}

					adapter.notifyDataSetChanged();

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(GetOrderUserInfoEvent.class.getName())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					// Fills in the buyer form from the first get_shopcar_order_user_info element.
					// Name and phone are always copied; email, address and memo are skipped when
					// the server sends the literal text "null".
					NodeList list = root.getElementsByTagName("get_shopcar_order_user_info");

					Element el = (Element) list.item(0);
					OrderDataObject mOrderDataObject = new OrderDataObject();
					mOrderDataObject.setData(el.getChildNodes());

					mCert_Name.setText(mOrderDataObject.name);
					mCert_Phone.setText(mOrderDataObject.tel);

					if (!mOrderDataObject.email.equals("null"))
						mCert_Email.setText(mOrderDataObject.email);
					if (!mOrderDataObject.address.equals("null"))
						mCert_Address.setText(mOrderDataObject.address);
					if (!mOrderDataObject.memo.equals("null"))
						mCert_Memo.setText(mOrderDataObject.memo);

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(SendOrderEvent.class.getName())) {
				// A sent plain order switches to page 3. The text on that page comes from the
				// GetShoppingCartInfoEvent reply attached to the same send.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);
			} // 解析現金流回來的訊息，並餵資料到下一個頁面
			else if (getClassName(msg).equals(AddCardOrderOverEvent.class.getName())) {

				// Card order creation reply. oid and OrderNo are stored, and a non-empty OrderNo
				// triggers the request for the payment parameters.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList messgae = root.getElementsByTagName("oid");
					if (messgae.getLength() > 0) {
						Element el = (Element) messgae.item(0);
						BelleRoLog.e("oid: " + el.getFirstChild().getNodeValue());
						ShoppingCertSlidingDrawer.this.OID = el.getFirstChild().getNodeValue();

					}

					NodeList orderNo = root.getElementsByTagName("OrderNo");
					if (orderNo.getLength() > 0) {
						Element el = (Element) orderNo.item(0);
						BelleRoLog.e("orderno: " + el.getFirstChild().getNodeValue());
						ShoppingCertSlidingDrawer.this.ORDERNO = el.getFirstChild().getNodeValue();
					}

					// Without an OrderNo no payment info is requested, and the form page stays
					// visible because only the payment info reply changes pages.
					if (ShoppingCertSlidingDrawer.this.ORDERNO != null
							&& !ShoppingCertSlidingDrawer.this.ORDERNO.equals("")) {

						GetShopcarCashInfoEvent event = new GetShopcarCashInfoEvent(ShoppingCertSlidingDrawer.this.mContext,
								Utility.getAID(), MOID, APID, ShoppingCertSlidingDrawer.this.ORDERNO);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
					// Fills in the card holder field with the buyer name from the form.
					mCredit_Card_Name.setText(mCert_Name.getText().toString());
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			}
			// 解析付款訂單資訊
			else if (getClassName(msg).equals(GetShopcarCashInfoEvent.class.getName())) {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();

					// Each field is stored only when its element is present and has text. Missing
					// ones keep the value from an earlier order, because nothing in this class
					// resets these fields.
					NodeList messgae = root.getElementsByTagName("WebNo");
					if (messgae.getLength() > 0) {
						Element el = (Element) messgae.item(0);
						// 超商代碼有可能會沒有web no
						if (el.getFirstChild() != null) {
							BelleRoLog.e("WebNo: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.WEBNO = el.getFirstChild().getNodeValue();
						}
					}

					NodeList orderNo = root.getElementsByTagName("OrderNo");
					if (orderNo.getLength() > 0) {
						Element el = (Element) orderNo.item(0);
						if (el.getFirstChild() != null) {
							BelleRoLog.e("OrderNo: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.ORDERNO = el.getFirstChild().getNodeValue();
						}
					}

					NodeList ecPlatform = root.getElementsByTagName("ECPlatform");
					if (ecPlatform.getLength() > 0) {
						Element el = (Element) ecPlatform.item(0);
						if (el.getFirstChild() != null) {
							BelleRoLog.e("ECPlatform: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.ECPLATFORM = el.getFirstChild().getNodeValue();
						}
					}

					NodeList passCode = root.getElementsByTagName("PassCode");
					if (passCode.getLength() > 0) {
						Element el = (Element) passCode.item(0);
						if (el.getFirstChild() != null) {
							BelleRoLog.e("PassCode: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.PASSCODE = el.getFirstChild().getNodeValue();
						}
					}

					NodeList trade_passcode = root.getElementsByTagName("Tranword");
					if (trade_passcode.getLength() > 0) {
						Element el = (Element) trade_passcode.item(0);
						if (el.getFirstChild() != null) {
							BelleRoLog.e("Tranword: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.TRADE_PASSCODE = el.getFirstChild().getNodeValue();
						}
					}

					NodeList totalprice = root.getElementsByTagName("TotalPrice");
					if (totalprice.getLength() > 0) {
						Element el = (Element) totalprice.item(0);
						if (el.getFirstChild() != null) {
							BelleRoLog.e("totalprice: " + el.getFirstChild().getNodeValue());
							// TotalPrice replaces SG_TOTAL, so the amount sent with the trade and
							// the amount shown after it both come from this reply.
							ShoppingCertSlidingDrawer.this.SG_TOTAL = el.getFirstChild().getNodeValue();
							mCredit_Total_Price.setText(SG_TOTAL);
						}
					}

					NodeList orderinfo = root.getElementsByTagName("OrderInfo");
					if (orderinfo.getLength() > 0) {
						try {
							Element el = (Element) orderinfo.item(0);
							BelleRoLog.e("OrderInfo: " + el.getFirstChild().getNodeValue());
							ShoppingCertSlidingDrawer.this.ORDERINFO = el.getFirstChild().getNodeValue();

							// An OrderInfo of zero or one character, or one that cannot be read,
							// is replaced by the trade_content string.
							if (ShoppingCertSlidingDrawer.this.ORDERINFO.length() <= 1) {
								ShoppingCertSlidingDrawer.this.ORDERINFO = mContext.getResources()
										.getString(R.string.trade_content);
							}

						} catch (Exception e) {
							// OrderInfo 讀取失敗時改用預設內容
							ShoppingCertSlidingDrawer.this.ORDERINFO = mContext.getResources()
									.getString(R.string.trade_content);
						}
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

				// Runs after the try, so page 3 appears even when parsing failed.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);
				mOrderlayout4.setVisibility(View.GONE);

			}
			// 更新標題訊息
			else if (getClassName(msg).equals(GetShoppingCartInfoEvent.class.getName())) {
				// Sets the page 3 message text from the first message element of the reply.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList messgae = root.getElementsByTagName("message");

					BelleRoLog.e("in: ");
					if (messgae.getLength() > 0) {
						Element el = (Element) messgae.item(0);
						BelleRoLog.e("message: " + el.getFirstChild().getNodeValue());
						mCert_message.setText(el.getFirstChild().getNodeValue());
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(CreditCardTradeEvent.class.getName())) {

				// Trade reply. Whatever the outcome, the result page is shown and the buyer and
				// card fields are emptied, so no entered data remains on screen.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.GONE);
				mOrderlayout4.setVisibility(View.VISIBLE);

				mCert_Name.setText("");
				mCert_Phone.setText("");
				mCert_Email.setText("");
				mCert_Address.setText("");
				mCert_Memo.setText("");

				mCredit_Card_Name.setText("");
				mCredit_Card_Number.setText("");
				mCredit_Card_CVS.setText("");

				if (payDialog.isShowing())
					payDialog.dismiss();

				// A msg.what of 10001 takes the success path, which shows the BuySafeNo from
				// TradeObject and the charged SG_TOTAL.
				if (msg.what == 10001) {
					mCredit_Card_Trade_Status
							.setText(mContext.getResources().getString(R.string.dialog_trade_success));
					mCredit_Card_Trade_Status.setTextColor(Color.BLACK);

					mCredit_Card_Success_Order.setText(TradeObject.getInstance().BuySafeNo);
					mCredit_Card_Success_Price.setText(SG_TOTAL);

					mTradeInfoLayout.setVisibility(View.VISIBLE);
					mCredit_Err_Msg.setVisibility(View.GONE);
					mCredit_Cert_Msg.setText(mCart_Message);
				} else {
					mCredit_Card_Trade_Status.setTextSize(20);
					mCredit_Err_Msg.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.GONE);
					// A reply object equal to ConnectionPostEvent.E402 gets the network error
					// text. Any other failure shows TradeObject's ErrorMessage, or ResponseMSG
					// when ErrorMessage is empty, both on the page and in a dialog.
					if (msg.obj.equals(ConnectionPostEvent.E402)) {
						mCredit_Card_Trade_Status.setText(mContext.getResources()
								.getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_network_err));
					} else {

						String errMsg = "";
						if (TradeObject.getInstance().ErrorMessage.length() != 0) {
							errMsg = TradeObject.getInstance().ErrorMessage;
						} else {
							errMsg = TradeObject.getInstance().ResponseMSG;
						}

						mCredit_Card_Trade_Status
								.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg
								.setText(mContext.getResources().getString(R.string.dialog_trade_err_msg) + errMsg);

						new AlertDialog.Builder(mContext)
								.setTitle(mContext.getResources().getString(R.string.dialog_trade_faild))
								.setMessage(errMsg)
								.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
					}
				}

				// TradeObject is one shared instance, so it is cleared after every reply to keep
				// these values out of the next trade's result.
				TradeObject.getInstance().clear();

			} else if (getClassName(msg).equals(GetCardOrderUserInfoEvent.class.getName())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					// Card-mode user info, read from get_shopcar2_order_user_info with the same
					// "null" rules as the plain reply.
					NodeList list = root.getElementsByTagName("get_shopcar2_order_user_info");

					Element el = (Element) list.item(0);
					OrderDataObject mOrderDataObject = new OrderDataObject();
					mOrderDataObject.setData(el.getChildNodes());

					mCert_Name.setText(mOrderDataObject.name);
					mCert_Phone.setText(mOrderDataObject.tel);

					if (!mOrderDataObject.email.equals("null"))
						mCert_Email.setText(mOrderDataObject.email);
					if (!mOrderDataObject.address.equals("null"))
						mCert_Address.setText(mOrderDataObject.address);
					if (!mOrderDataObject.memo.equals("null"))
						mCert_Memo.setText(mOrderDataObject.memo);

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetOrderUserInfoEvent.class.getName())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				try {
					DocumentBuilder docB = dbf.newDocumentBuilder();

					Document doc = docB.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					NodeList list = root.getElementsByTagName("get_shopcar_order_user_info");

					Element el = (Element) list.item(0);
					OrderDataObject mOrderDataObject = new OrderDataObject();
					mOrderDataObject.setData(el.getChildNodes());

					mCert_Name.setText(mOrderDataObject.name);
					mCert_Phone.setText(mOrderDataObject.tel);

					if (!mOrderDataObject.email.equals("null"))
						mCert_Email.setText(mOrderDataObject.email);
					if (!mOrderDataObject.address.equals("null"))
						mCert_Address.setText(mOrderDataObject.address);
					if (!mOrderDataObject.memo.equals("null"))
						mCert_Memo.setText(mOrderDataObject.memo);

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
	 * Returns true while the drawer is open, so every touch on this layout is treated as consumed;
	 * when closed, false leaves the touch to normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isOpen)
			return true;
		else
			return false;
	}

	/**
	 * Asks the drawer itself, unlike isOpen, which follows the open and close callbacks.
	 */
	public boolean isOpened() {
		return mSlidingDrawer.isOpened();
	}

	public void close() {
		mSlidingDrawer.animateClose();
	}

	/**
	 * One click handler for every button wired in the constructor. Each case either moves between
	 * pages or queues a request whose reply changes pages in mHandler.
	 */
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		// Empties only the buyer form; the card fields keep their contents.
		case R.id.mall_clear_data_button:
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
		// Goes back from the form to the item list without any request.
		case R.id.mall_step2_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		case R.id.mall_step2_ok:

			final String name = mCert_Name.getText().toString();
			final String phone = mCert_Phone.getText().toString();
			final String email = mCert_Email.getText().toString();
			final String address = mCert_Address.getText().toString();
			final String memo = mCert_Memo.getText().toString();

			Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher matcher = pattern.matcher(name);

			/* pre-check error status */
			if (!LCRMUtility.isEmail(mCert_Email.getText().toString())) {

				// An invalid email only shows this dialog. Whether the order goes ahead is decided
				// by the check below.
				String emailErr = "";
				if (!LCRMUtility.isEmail(mCert_Email.getText().toString()))
					emailErr = mContext.getResources().getString(R.string.dialog_mail_err) + "\n";

				new AlertDialog.Builder(mContext).setMessage(emailErr)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
			}

			// Needs a name, a phone and an email that Linkify recognises. Linkify.addLinks returns
			// true only when it finds an address, and it also adds a link span to the field's
			// text.
			if (name.length() > 0 && phone.length() > 0 && Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {

				if (Utility.isCashFlow()) {

					new AlertDialog.Builder(mContext)
							.setMessage(mContext.getResources().getString(R.string.dialog_check_msg))
							.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Card mode creates the order from the form values and
											// SG_TOTAL; its reply leads to the payment info
											// request.
											AddCardOrderOverEvent event = new AddCardOrderOverEvent(mContext,
													Utility.getAID(), Utility.getWMID(), CID, fb_id, name, phone, email,
													address, memo, SG_TOTAL);
											event.setHandler(mHandler);
											ConnectionService.getInstance().addAction(event);
										}
									})

							.show();

				} else {
					new AlertDialog.Builder(mContext)
							.setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
							.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
							.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											// Plain mode sends the order with the cart info
											// request attached as a sub event, and both replies
											// come back through mHandler.
											SendOrderEvent event = new SendOrderEvent(mContext, Utility.getAID(),
													Utility.getWMID(), fb_id, CID, name, phone, email, address, memo,
													SG_TOTAL);

											GetShoppingCartInfoEvent event_msg = new GetShoppingCartInfoEvent(mContext,
													Utility.getAID(), CID, MOID, APID);

											event.addSubEvent(event_msg);
											event.setHandler(mHandler);
											ConnectionService.getInstance().addAction(event);

										}
									})

							.show();
				}
			} else {
				// Only an empty name or phone gets a toast and focus. A failed email check has
				// already shown its own dialog.
				if (name.length() == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
							Toast.LENGTH_SHORT).show();
					mCert_Name.requestFocus();
				} else if (phone.length() == 0) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data),
							Toast.LENGTH_SHORT).show();
					mCert_Phone.requestFocus();
				}
			}

			break;
		// Finishing shows the message view, closes the drawer and sets the count to "(0)" without
		// asking the server.
		case R.id.mall_step3_ok:
			// 更新購物車狀態 & 關閉
			mOrderMsgTextView.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;

		// Moves to the form page and asks the server to fill it in for CID and fb_id.
		case R.id.order_step_one_click:

			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);

			// The card and plain user info replies read different root element names, so the
			// request must match the current mode.
			if (Utility.isCashFlow()) {
				GetCardOrderUserInfoEvent event = new GetCardOrderUserInfoEvent(mContext, Utility.getAID(), CID,
						Utility.getWMID(), fb_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			} else {
				GetOrderUserInfoEvent event = new GetOrderUserInfoEvent(mContext, Utility.getAID(), CID,
						Utility.getWMID(), fb_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}

			break;
		/*
		 * 
		 * 信用卡結帳程序
		 */
		case R.id.mall_step3_credit_card_send:

			// según becomes true only when every card check passes, so the error dialog and the
			// trade request never both happen on one click.
			boolean según = false;
			String name_credit_card = mCredit_Card_Name.getText().toString();
			String number_credit_card = mCredit_Card_Number.getText().toString();
			String card_cvs = mCredit_Card_CVS.getText().toString();

			// The holder name must consist only of characters from U+4E00 to U+9FA5, because
			// matches() tests the whole string. A name containing any Latin letter or space fails.
			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m = p.matcher(name_credit_card);

			// The card number must be exactly 16 characters and the CVC exactly 3; only length is
			// checked. Each failing check adds its own line, so a 15-character number with a
			// 4-character CVC produces two lines.
			if (!m.matches() || name_credit_card.length() == 0 || number_credit_card.length() == 0
					|| number_credit_card.length() != 16 || card_cvs.length() != 3) {

				String dialog_content = "";
				if (!m.matches() || name_credit_card.length() == 0)
					dialog_content = mContext.getResources().getString(R.string.dialog_card_name_err) + "\n";
				if (number_credit_card.length() == 0 || number_credit_card.length() != 16)
					dialog_content += mContext.getResources().getString(R.string.dialog_card_number_err) + "\n";
				if (card_cvs.length() != 3)
					dialog_content += mContext.getResources().getString(R.string.dialog_cvc_err) + "\n";

				new AlertDialog.Builder(mContext).setMessage(dialog_content)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();

			} else {
				según = true;
			}

			if (según) {
				// Stays up until the trade reply dismisses it.
				payDialog = ProgressDialog.show(mContext, "",
						mContext.getResources().getString(R.string.trade_paying), true, true);

				// sending oid to trade
				CreditCardTradeEvent creditCardEvent = new CreditCardTradeEvent(OID, WEBNO, name_credit_card,
						mCert_Phone.getText().toString(), mCert_Email.getText().toString(), ORDERNO, ORDERINFO, ECPLATFORM,
						PASSCODE, number_credit_card + card_cvs + CARD_MONTH + "/" + CARD_YEAR, SG_TOTAL, TRADE_PASSCODE, mContext);

				// The card data goes in as one argument: the 16-character number, then the
				// 3-character CVC, then CARD_MONTH, a slash and CARD_YEAR. OID, WEBNO, ORDERNO,
				// ORDERINFO, ECPLATFORM, PASSCODE and TRADE_PASSCODE come from the two earlier
				// replies.
				creditCardEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(creditCardEvent);
			}

			break;
		// Cancelling payment asks for confirmation first. On OK it reloads the card list and
		// freight with a null user, shows page 4, clears the buyer and card fields and closes the
		// drawer.
		case R.id.mall_step3_pre:

			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getResources().getString(R.string.dialog_title))
					.setMessage(mContext.getResources().getString(R.string.shop_cancel_pay))
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									GetCardOderEvent event = new GetCardOderEvent(ShoppingCertSlidingDrawer.this.mContext,
											Utility.getAID(), Utility.getWMID(), null, CID);
									event.setHandler(mHandler);
									ConnectionService.getInstance().addAction(event);

									GetShoppingCartCardFreightEvent freightEvent = new GetShoppingCartCardFreightEvent(
											ShoppingCertSlidingDrawer.this.mContext, Utility.getAID(), CID);
									freightEvent.setHandler(mHandler);
									ConnectionService.getInstance().addAction(freightEvent);

									mOrderMsgTextView.setVisibility(View.GONE);
									mOrderlayout1.setVisibility(View.GONE);
									mOrderlayout2.setVisibility(View.GONE);
									mOrderlayout3.setVisibility(View.GONE);
									mOrderlayout4.setVisibility(View.VISIBLE);

									mCert_Name.setText("");
									mCert_Phone.setText("");
									mCert_Email.setText("");
									mCert_Address.setText("");
									mCert_Memo.setText("");

									mCredit_Card_Name.setText("");
									mCredit_Card_Number.setText("");
									mCredit_Card_CVS.setText("");

									if (isOpened())
										close();
								}
							})
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null).show();
			break;

		// Shows the CVC help picture in a plain dialog.
		case R.id.view_shopping_cert_credit_card_cvs_img:
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.cvc_img);
			new AlertDialog.Builder(mContext).setView(img)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
			break;
		}

	}
}
