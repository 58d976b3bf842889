/*
 * Implements a shopping-cart drawer that walks a logged-in user from the cart list, through the
 * order form and payment choice, to an optional card-payment or express-checkout step and a result
 * screen. Each server call is queued on ConnectionService as an event with mHandler attached.
 * mHandler's dispatchMessage picks a branch by the event's class name, parses the XML response
 * with DOM, stores values in fields and toggles which order panel is visible. The steps depend on
 * earlier state: setCID must set isReady_CID before any cart or count request is sent. The
 * add-order response stores OID and ORDERNO, which the cash-info and card-trade requests reuse,
 * and it reads the payment selection that was set when a method row was clicked. Two adapters
 * render the cart rows and a shared pick list that serves both payment methods and order memos.
 */
package tw.dorlenor.com.a703.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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
import tw.dorlenor.com.a703.connection.event.AddPaypalOrderEvent;
import tw.dorlenor.com.a703.connection.event.BranchAddOrderOverEvent;
import tw.dorlenor.com.a703.connection.event.BranchCreditCardTradeEvent;
import tw.dorlenor.com.a703.connection.event.BranchDelCartEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetCashInfoEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetPayMathodEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetSystemPayEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetUserInfoEvent;
import tw.dorlenor.com.a703.connection.event.BranchReturnPayResultEcent;
import tw.dorlenor.com.a703.connection.event.ConnectionPostEvent;
import tw.dorlenor.com.a703.connection.event.DoExpressCheckoutPaymentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchFreightEvent;
import tw.dorlenor.com.a703.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a703.connection.event.GetCertCountEvent;
import tw.dorlenor.com.a703.connection.event.GetExpressCheckoutDetailEvent;
import tw.dorlenor.com.a703.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a703.connection.event.SetExpressCheckoutEvent;
import tw.dorlenor.com.a703.object.BrachOrderSpecObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.object.BranchPayMathodObject;
import tw.dorlenor.com.a703.object.OrderDataObject;
import tw.dorlenor.com.a703.object.OrderMemoObject;
import tw.dorlenor.com.a703.object.PaypalDetailObject;
import tw.dorlenor.com.a703.object.PaypalResultObject;
import tw.dorlenor.com.a703.object.SystemPayMathodObject;
import tw.dorlenor.com.a703.object.TradeObject;
import tw.dorlenor.com.a703.object.WMIDObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * The view extends LinearLayout, inflates its own layout, and acts as its own listener for drawer
 * open, close and scroll, for touches and for button clicks.
 */
@SuppressLint("HandlerLeak")
public class BranchCertSlidingDrawer extends LinearLayout implements OnDrawerOpenListener, OnDrawerCloseListener,  OnDrawerScrollListener, OnTouchListener, OnClickListener{
	// data
	private static final String[] month = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	/**
	 * Filled in the constructor with one label per year, starting at the current year; the expiry
	 * year spinner shows these labels.
	 */
	private static final String[] year = new String[10];
	/**
	 * Cart rows from the latest GetBranchOrderEvent response. The list is static, so every
	 * instance of this view fills and clears the same list, and OrderAdapter reads its size
	 * directly.
	 */
	private static ArrayList<BranchOrderObject> mContentList = new ArrayList<BranchOrderObject>();
	/**
	 * Set from the freight response's is_free value. It is false only when the text is exactly
	 * "0", and when true, total_amount is read as the free-shipping threshold.
	 */
	static boolean mFree;
	/**
	 * fixed_freight formatted for display; the freight branch later re-parses it as a float
	 * outside Taiwan.
	 */
	static String mFreightStr;
	/**
	 * Free-shipping threshold formatted for the hint text.
	 */
	static String mFreightStr2;

	// view
	Context mContext;
	Activity mActivity;
	TextView mCredit_Card_Order;
	Button mPayBaw;
	Button mPayCard;
	Button mPayCustom_1;
	Button mPayCustom_2;
	Button mPayCustom_3;
	Button mPaypal;
	/**
	 * Parsed result of DoExpressCheckoutPaymentEvent; the BranchReturnPayResultEcent branch reads
	 * ACK and AMT from it, so that response has to come after this is assigned.
	 */
	PaypalResultObject result;
	TextView mOrderMsgTextView;
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle;	
	TextView mCert_Count;
	TextView mCreditHint;

	// layout
	RelativeLayout mOrderlayout1;
	/**
	 * Step panels toggled by visibility: 1 holds the cart, 2 the order form, 4 is shown after a
	 * home, ATM or custom order is placed, 5 after a METHOD_PAYNOW order, and 6 holds the trade
	 * result.
	 */
	RelativeLayout mOrderlayout2;
	RelativeLayout mOrderlayout4;
	RelativeLayout mOrderlayout5;
	RelativeLayout mOrderlayout6;
	/**
	 * Blank panel, shown when the cart response carries a message, and shown again when the flow
	 * is finished.
	 */
	RelativeLayout mNoOrderLayout;
	RelativeLayout mSecMemoLayout;
	TextView mSecMemoTextView;
	/**
	 * Button that posts message 1 to mInfoHandler, which opens the memo pick dialog.
	 */
	Button mSecMemoSpiner;	
	TextView mMathodText;
	/**
	 * Button that posts message 0 to mInfoHandler, which opens the payment method pick dialog.
	 */
	Button mMathodSpiner;
	
	// layout 1
	Button mOrderClick1;
	
	// layout 2	
	ListView mOrderList;
	TextView mSelectPayMathod;
	EditText mCert_Name;
	EditText mCert_Phone;
	EditText mCert_Email;
	EditText mCert_Address;
	EditText mCert_Memo;
	Button mPre;
	Button mSend;
	Button mClear;
	Button mPayCardPre;
	Button mPayCardNext;
	Button mPayMathodPre;
	Button mPayMathodNext;
	EditText mCredit_Card_Name;
	EditText mCredit_Card_Number;
	EditText mCredit_Card_CVS;
	TextView mCredit_Total_Price;
	LinearLayout mPaynowNumberLayout;
	ImageView mCvsImg;
	ImageView mArrow;
	TextView mCert_message;
	/**
	 * Inline list that is given mPayAdapter in the constructor.
	 */
	MyListView mPayMethods;
	private Spinner mMonth;
	private Spinner mYear;

	TextView mCredit_Card_Trade_Status;
	TextView mCredit_Card_Success_Order;
	TextView mCredit_Card_Success_Price;
	RelativeLayout mTradeInfoLayout;
	TextView mCredit_Err_Msg;
	TextView mCredit_Cert_Msg;
	Button mCredit_Pay_Done;
	
	
	private ProgressBar mProgressBar;
	private RelativeLayout mOrderLayout;	
	/**
	 * Replaced through ProgressDialog.show whenever an order or card payment is sent. The response
	 * branches dismiss it, checking isShowing first.
	 */
	private ProgressDialog payDialog;
	
	//Pay Method	
	private Dialog mSelectDialog;
	/**
	 * A single adapter instance is shared by the inline mPayMethods list and the pop-up dialog.
	 * mInfoHandler swaps its list before each show, so both lists change together.
	 */
	PayMethodAdapter mPayAdapter;
	
	//step3
	Button mOK;
	
	// class
	class PayMethodAdapter extends BaseAdapter{
		/**
		 * Fields of PayMethodAdapter, a list adapter that renders either BranchPayMathodObject or
		 * OrderMemoObject items and decides each row's kind by the element's runtime class.
		 */
		Context mContext;
		LayoutInflater mInflater;
		/**
		 * The element type is left open so one adapter can hold either list. getCount reads its
		 * size, so a list must be set before the adapter is attached to a view.
		 */
		ArrayList<?> mList;
		
		public void setList(ArrayList<?> list){
			mList = list;
		}
		
		public PayMethodAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns no item and id 0; rows carry their own click handlers and do not rely on item
		 * lookups.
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
		public View getView(final int pos, View v, ViewGroup arg2) {
			SelectItemViewHolder holder;
			
			// Inflates a new row when there is no view to recycle or the recycled view is a bare
			// TextView, since only inflated rows carry a SelectItemViewHolder tag.
			if (v == null || v instanceof TextView) {
				v = mInflater.inflate(R.layout.view_pay_method_item, null);
				holder = new SelectItemViewHolder();
				holder.method = (TextView) v.findViewById(R.id.pay_method);
				holder.pay = (ImageView) v.findViewById(R.id.pay_btn);
				v.setTag(holder);
			} else {
				holder = (SelectItemViewHolder) v.getTag();
			}
			
			// An exact class comparison chooses the row kind. A payment method row stores its ids
			// and cash flag on click, and any other element is cast to OrderMemoObject.
			if(mList.get(pos).getClass().equals(BranchPayMathodObject.class)){
				holder.method.setText(((BranchPayMathodObject)mList.get(pos)).title);
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// cpmc_id becomes the index sent as the payment argument of
						// BranchAddOrderOverEvent and BranchGetCashInfoEvent. cpm_id becomes the
						// type compared with the METHOD_ constants. Both go through
						// Integer.parseInt, so a non-numeric id throws NumberFormatException here.
						mSelectPayMathodIndex = Integer.parseInt(((BranchPayMathodObject)mList.get(pos)).cpmc_id);
						mSelectPayMathodCpmid = Integer.parseInt(((BranchPayMathodObject)mList.get(pos)).cpm_id);
						// Cash flag that the mall_pay_mathod_next path passes to the add-order
						// event through setIsCash.
						mIsCash = ((BranchPayMathodObject)mList.get(pos)).is_cash;
						// The label shows the chosen method; a later BranchGetPayMathodEvent
						// response resets it to the default text.
						mMathodText.setText(((BranchPayMathodObject)mList.get(pos)).title);
						if(mSelectDialog.isShowing())
							mSelectDialog.dismiss();
					}
				});
			}else {
				holder.method.setText(((OrderMemoObject)mList.get(pos)).order_memo);
				v.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Picking a memo only sets the label text. onClick later sends that text
						// as the second memo and rejects it while it still equals the placeholder
						// title.
						mSecMemoTextView.setText(((OrderMemoObject)mList.get(pos)).order_memo);
						if(mSelectDialog.isShowing())
							mSelectDialog.dismiss();
					}
				});
			}
			return v;
		}		
	}
	
	class SelectItemViewHolder {
		ImageView pay;
		TextView method;
	}

	/**
	 * Child views of one cart row, cached as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder{
		TextView title;
		TextView price;
		TextView count;
		TextView reserveTitle;
		TextView reserveTime;
		TextView deliverTime;
		LinearLayout specLayout;
		LinearLayout reserveLayout;
		Button del;
	}
	
	/**
	 * Builds and shows the pick dialog on the main thread. Message 0 lists the payment methods
	 * loaded by BranchGetPayMathodEvent, and message 1 lists the memo options from
	 * Utility.getOrderMemoList. A new content view is inflated for each message and set on the
	 * single mSelectDialog.
	 */
	Handler mInfoHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 0){
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = layoutInflater.inflate(R.layout.view_branch_dialog, null);
				ListView list = (ListView) v.findViewById(R.id.branch_list);
				// Setting the list on the shared adapter also changes what the inline mPayMethods
				// list shows.
				mPayAdapter.setList(mPayMathodList);
				list.setAdapter(mPayAdapter);
				if(v != null){
					mSelectDialog.setContentView(v);				
					mSelectDialog.show();
				}
			}else if(msg.what == 1){
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = layoutInflater.inflate(R.layout.view_branch_dialog, null);
				ListView list = (ListView) v.findViewById(R.id.branch_list);				
				mPayAdapter.setList(Utility.getOrderMemoList());
				list.setAdapter(mPayAdapter);
				if(v != null){
					mSelectDialog.setContentView(v);				
					mSelectDialog.show();
				}
			}				
		}
	};

 	/**
 	 * Adapter for mOrderList, created in the constructor after the footer is added.
 	 */
 	OrderAdapter adapter;
	/**
	 * Renders cart rows from the static mContentList. Each row shows the title, price, quantity,
	 * reservation and remarks text, up to ten spec lines and a delete button.
	 */
	class OrderAdapter extends BaseAdapter{
		Context mContext;
    	LayoutInflater mInflater;
    	
		public OrderAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			ViewHolder holder;
			// The item is captured as final so the delete listener created below uses this row's
			// oc_id and title.
			final BranchOrderObject mOrderObject = mContentList.get(position);
						
			// Same recycling rule as PayMethodAdapter: a missing view or a bare TextView gets a
			// freshly inflated row with a new ViewHolder.
			if (v == null || v instanceof TextView) {
                v = mInflater.inflate(R.layout.view_branch_order_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) v.findViewById(R.id.order_item_title);
                holder.price = (TextView) v.findViewById(R.id.order_item_price);
                holder.count = (TextView) v.findViewById(R.id.order_item_count);
                holder.reserveTime = (TextView) v.findViewById(R.id.reserve_date);
                holder.deliverTime = (TextView) v.findViewById(R.id.deliver_time);
                holder.specLayout = (LinearLayout) v.findViewById(R.id.spec_layout);
                holder.reserveLayout = (LinearLayout) v.findViewById(R.id.reserve_layout);
                holder.del = (Button) v.findViewById(R.id.order_item_delete);
                holder.reserveTitle = (TextView) v.findViewById(R.id.reserve_title);

                // Ten hidden spec rows are added once per inflated row and reused on every bind,
                // so an item can show at most ten specs.
                for(int i=0 ; i<10 ; i++){
                	View child = mInflater.inflate(R.layout.view_order_list_spec_item, null);
                	child.setVisibility(View.GONE);
                	holder.specLayout.addView(child);
            	}
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
			
			// Hides all ten rows first so a recycled row keeps no spec lines from its previous
			// item. For example, a row reused after showing 3 specs, now bound to an item with 1
			// spec, ends with only its first spec row visible.
			for(int i=0 ; i<10 ; i++){
            	View child = holder.specLayout.getChildAt(i);
            	child.setVisibility(View.GONE);
        	}
			
			if(mOrderObject.specList.size() > 0){
				for(int i=0 ; i<mOrderObject.specList.size() ; i++){
					View child = holder.specLayout.getChildAt(i);
					TextView specTitle = (TextView) child.findViewById(R.id.order_item_spec_title);
					TextView specName = (TextView) child.findViewById(R.id.order_spec_name);
					// The label is the spec group name followed by a full-width colon, and the
					// value is the chosen option name.
					specTitle.setText(mOrderObject.specList.get(i).cpgs_name + "：");
					specName.setText(mOrderObject.specList.get(i).ccst_name);
					child.setVisibility(View.VISIBLE);
				}				
			}
			
			// The reservation block is shown only when the item has a cstm_id.
			if(mOrderObject.cstm_id != null){
				holder.reserveLayout.setVisibility(View.VISIBLE);
			}else {
				holder.reserveLayout.setVisibility(View.GONE);
			}

			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			holder.count.setText(mOrderObject.user_count);
			holder.reserveTitle.setText(mOrderObject.cstm_name);
			holder.reserveTime.setText(mOrderObject.cstm_time);
			holder.deliverTime.setText(mOrderObject.order_remarks);
			// A new listener is set on each bind, replacing the one left from the row's previous
			// item.
			holder.del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mContext).setTitle(mOrderObject.title).setMessage(mContext.getResources().getString(R.string.dialog_del_msg))
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the cart entry by oc_id; the BranchDelCartEvent branch of
							// mHandler then reloads the cart.
							BranchDelCartEvent event = new BranchDelCartEvent(mContext, Utility.getAID(), mOrderObject.oc_id);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}
					}).show();
				}
			});
			
			return v;
		}
	}

	//Variable
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	
	private String clientId = "";
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;
	
	WMIDObject mWmidObject = new WMIDObject();
	/**
	 * -1 means no payment method has been chosen. Both submit paths refuse to go on while it is
	 * -1, and the add-order response and the user info response reset it to -1.
	 */
	int mSelectPayMathodIndex = -1;
	
	String mCertMsg = "";//paypal 
	int mSelectPayMathodCpmid = -1; //selected payment type
	/**
	 * Cash flag kept as a string; it stays "0" until a method row is clicked.
	 */
	String mIsCash = "0";
	String mCPMC_ID = "";
	
	/**
	 * Filled from the BranchGetSystemPayEvent response requested in the constructor; entries are
	 * only appended.
	 */
	List<SystemPayMathodObject> mSystemPayMathodList = new ArrayList<SystemPayMathodObject>();
	
	/**
	 * Refilled from each BranchGetPayMathodEvent response and shown through mPayAdapter.
	 */
	ArrayList<BranchPayMathodObject> mPayMathodList = new ArrayList<BranchPayMathodObject>();
	
	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	private CommodityActivity.IRefreshWeiboCallback mCallback;
	
	/**
	 * Text set through setCertMessage and shown on the message and result screens.
	 */
	private String mCart_Message = "";
	String CID = "";
	String MOID = "";
	String APID = "";
	/**
	 * Cart total as text. The cart response sets it to sg_total plus shipping, and the cash-info
	 * response overwrites it with TotalPrice. The freight branch parses it with Float.parseFloat,
	 * so it must stay numeric text.
	 */
	String SG_TOTAL = "0";
	String SG_SHIP = "";

	/**
	 * Set to true only by setCID; cart, freight and count requests are skipped until then.
	 */
	boolean isReady_CID = false;
	
	//For Credit Card
	String OID = "";
	/**
	 * These values and OID come from the add-order and cash-info responses, and CARD_YEAR and
	 * CARD_MONTH come from the expiry spinners. All of them are forwarded to
	 * BranchCreditCardTradeEvent.
	 */
	String WEBNO = "";
	String ORDERNO = "";
	String ORDERINFO = "";
	String ECPLATFORM = "";
	String PASSCODE = "";
	/**
	 * Stays null unless a cash-info response carries a non-empty TotalTickets element.
	 */
	String TICKETCOUNT = null;
	String CARD_YEAR = "";
	String CARD_MONTH = "";
	String TRADE_PASSCODE = "";
	// payment method types
	private static final int METHOD_PAYNOW = 1;
	/**
	 * These constants are compared with the chosen method's cpm_id, held in mSelectPayMathodCpmid,
	 * to choose the flow after submit and after the add-order response.
	 */
	private static final int METHOD_PAYPAL = 2;
	private static final int METHOD_ALIPAY = 3;
	private static final int METHOD_ATM = 4;
	
	private static final int METHOD_HOME = 5;
	private static final int METHOD_CUSTOM = 6;
	
	/**
	 * Inflates the layout into this view, fills the expiry year labels, looks up the child views,
	 * and wires the listeners, adapters, list footer and arrow animations. It then requests the
	 * system payment methods. It reads Utility's layout and memo settings, so those must be
	 * available when the view is inflated.
	 */
	public BranchCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);		
		BelleRoLog.d("BranchCertSlidingDrawer");
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_branch_shopping_cert, this, true);
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		for(int i=0 ; i<year.length ; i++){
			// The modulo keeps the last three digits and %02d pads to two, so a year ending in 031
			// gives "31" and a year ending in 105 gives "105". The static array is rewritten by
			// every new instance.
			year[i] = String.format("%02d", (c.get(Calendar.YEAR) + i) % 1000);
		}
		
		mSlidingDrawer = (CustomSlidingDrawer) findViewById(R.id.SlidingDrawer);
		mProgressBar = (ProgressBar) findViewById(R.id.wait_progress);
		mOrderLayout = (RelativeLayout) findViewById(R.id.order_list);
		
		// The drawer reports open, close and scroll to this view; opening triggers the cart
		// reload.
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);
		mSlidingHandle = (RelativeLayout) findViewById(R.id.handle);
		mCert_Count = (TextView) findViewById(R.id.cert_count);
		mCreditHint = (TextView) findViewById(R.id.textview_3);
		
		// layout
		mOrderlayout1 = (RelativeLayout) findViewById(R.id.order_layout1);
		mOrderlayout2 = (RelativeLayout) findViewById(R.id.order_layout2);
		mOrderlayout4 = (RelativeLayout) findViewById(R.id.order_layout4);
		mOrderlayout5 = (RelativeLayout) findViewById(R.id.order_layout5);
		mOrderlayout6 = (RelativeLayout) findViewById(R.id.order_layout6);
		
		mSecMemoLayout = (RelativeLayout) findViewById(R.id.layout_sec_memo);
		mSecMemoTextView = (TextView) findViewById(R.id.sec_memo_title);
		mSecMemoSpiner = (Button) findViewById(R.id.btn_select_sec_memo);
		
		mMathodText = (TextView) findViewById(R.id.pay_mathod);
		mMathodSpiner = (Button) findViewById(R.id.btn_select_pay_mathod);
		
		// layout 1
		mOrderClick1 = (Button) findViewById(R.id.order_step_one_click);
		
		// layout 2
		mOrderList = (ListView) findViewById(R.id.orderlistView);
		mSelectPayMathod = (TextView) findViewById(R.id.select_pay_mathod);
		mCert_Name = (EditText) findViewById(R.id.mall_cert_editText1);
		mCert_Phone = (EditText) findViewById(R.id.mall_cert_editText2);
		mCert_Email = (EditText) findViewById(R.id.mall_cert_editText3);
		mCert_Address = (EditText) findViewById(R.id.mall_cert_editText4);
		mCert_Memo = (EditText) findViewById(R.id.mall_cert_editText5);
		mPre = (Button) findViewById(R.id.mall_step2_pre);
		mSend = (Button) findViewById(R.id.mall_step2_ok);
		mClear = (Button) findViewById(R.id.mall_clear_data_button);
		mPayCardPre = (Button) findViewById(R.id.mall_credit_card_pre);
		mPayCardNext = (Button) findViewById(R.id.mall_credit_card_next);
		mPayMathodPre = (Button) findViewById(R.id.mall_pay_mathod_pre);
		mPayMathodNext = (Button) findViewById(R.id.mall_pay_mathod_next);
		mCredit_Card_Name = (EditText) findViewById(R.id.view_shopping_cert_credit_card_name);
		mCredit_Card_Number = (EditText) findViewById(R.id.view_shopping_cert_credit_card_number);
		mCredit_Card_CVS = (EditText) findViewById(R.id.view_shopping_cert_credit_card_cvs);
		mCredit_Total_Price = (TextView) findViewById(R.id.view_shopping_cert_credit_card_sg_total);
		mPaynowNumberLayout = (LinearLayout) findViewById(R.id.credit_order_number_layout);
		mCvsImg = (ImageView) findViewById(R.id.view_shopping_cert_credit_card_cvs_img);
		mArrow = (ImageView) findViewById(R.id.cert_arrow);
		mCert_message = (TextView) findViewById(R.id.mall_order_info);
		mPayMethods = (MyListView) findViewById(R.id.pay_mathod_list);
		
		mMonth = (Spinner) findViewById(R.id.spinner1);
		mYear = (Spinner) findViewById(R.id.spinner2);
		mCredit_Card_Trade_Status = (TextView) findViewById(R.id.credit_status);
		mCredit_Card_Success_Order = (TextView) findViewById(R.id.credit_order_no);
		mCredit_Card_Success_Price = (TextView) findViewById(R.id.credit_order_price);
		mTradeInfoLayout = (RelativeLayout) findViewById(R.id.trade_info_layout);
		mCredit_Err_Msg = (TextView) findViewById(R.id.credit_err_msg);
		mCredit_Cert_Msg = (TextView) findViewById(R.id.cert_info_msg);
		mCredit_Pay_Done = (Button) findViewById(R.id.mall_credit_done);
		
		//Pay Method
		payDialog = new ProgressDialog(mContext);
		// A single pick dialog is reused for both payment methods and memos; mInfoHandler replaces
		// its content before each show.
		mSelectDialog = new Dialog(mContext, R.style.CustomDialogTheme);
		mPayAdapter = new PayMethodAdapter(mContext);
		// The shared adapter starts out pointing at the static cart list. mInfoHandler later swaps
		// in the payment list or the memo list.
		mPayAdapter.setList(mContentList);
		mPayMethods.setAdapter(mPayAdapter);
		mPayMethods.setDivider(null);
		
		//step3
		mOK = (Button) findViewById(R.id.mall_step3_ok);
		mOK.setOnClickListener(this);
		mCvsImg.setOnClickListener(this);
		mClear.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mCredit_Pay_Done.setOnClickListener(this);
		mOrderClick1.setOnClickListener(this);
		mSecMemoSpiner.setOnClickListener(this);
		mMathodSpiner.setOnClickListener(this);
		mPayMathodPre.setOnClickListener(this);
		mPayMathodNext.setOnClickListener(this);
		mPayCardPre.setOnClickListener(this);
		mPayCardNext.setOnClickListener(this);
		// Touches on this layout go to onTouch, which consumes them while the drawer is open.
		setOnTouchListener(this);
		
		// When the setting is 1, the label starts as the placeholder title, which onClick treats
		// as "no memo chosen". Otherwise the label is cleared and its empty text is sent as the
		// second memo.
		if(Utility.getSecOrderMemo() == 1){
			mSecMemoLayout.setVisibility(View.VISIBLE);	
			mSecMemoTextView.setText(Utility.getSecOrderMemoTitle());
		}else {
			mSecMemoTextView.setText("");
		}
		
		// A lock value of "1" disables editing of the four contact fields and hides the clear
		// button, so those values come only from the user info response.
		if(Utility.getAPPLayoutData().app_shocpar3_lock.equals("1")){
			mCert_Name.setEnabled(false);
			mCert_Phone.setEnabled(false);
			mCert_Email.setEnabled(false);
			mCert_Address.setEnabled(false);
			mClear.setVisibility(View.INVISIBLE);	
		}
		
		// The totals footer is inflated on its own, measured up front and added as a
		// non-selectable footer, so it scrolls below the last cart row.
		bottomView = (LinearLayout)layoutInflater.inflate(R.layout.view_cert_bottom, null);
		mShipping_Hint = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
		mShipping = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping);
		mOrder_Total = (TextView) bottomView.findViewById(R.id.view_cert_bottom_order);
		mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);
        measureView(bottomView);
        bottomView.setPadding(0, 0, 0, 0);
        bottomView.invalidate();
        mOrderList.addFooterView(bottomView, null, false);		
		
		adapter = new OrderAdapter(mContext);
		mOrderList.setAdapter(adapter);
		
		yearAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, year);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);
		// Expiry selections are stored as label text; they are later joined as CARD_MONTH + "/" +
		// CARD_YEAR in the card string.
		mYear.setOnItemSelectedListener(new OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				CARD_YEAR = year[pos];
			}			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		monthAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, month);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);
		mMonth.setOnItemSelectedListener(new OnItemSelectedListener() {	
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long arg3) {
				CARD_MONTH = month[pos];
			}			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);
		mNoOrderLayout = (RelativeLayout) findViewById(R.id.blank_layout);
		// The arrow turns half a turn counter-clockwise in 250 ms when the drawer opens, and back
		// in 200 ms when it closes. fillAfter keeps the end angle until the next animation starts.
		animation = new RotateAnimation(0, -180f ,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0f ,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		
		// Requested once per view; its response only appends to mSystemPayMathodList.
		BranchGetSystemPayEvent event = new BranchGetSystemPayEvent(mContext);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	/**
	 * Creates the tracker lazily under the instance lock. It is built from sAnalytics, so every
	 * caller assigns sAnalytics just before calling this method.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (sTracker == null)
			sTracker = sAnalytics.newTracker(R.string.ga_trackingId);
		return sTracker;
	}

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback){
		mCallback = callback;
	}
	
	public void clearDrawer(){
		mCert_Count.setText("");
	}
	
	/**
	 * Shows the count in parentheses with a leading space, so "3" becomes " (3)". The count and
	 * cart branches of mHandler write the count without the space.
	 */
	public void updateCertCount(String certCount){
		BelleRoLog.d("Branch mCert_Count updateCertCount:" + certCount);
		mCert_Count.setText(" ("+certCount+")");
	}

	public void clearWmid(){
		mWmidObject.clear();
	}
	
	/**
	 * The parameter order is MOID, APID, CID. These ids feed every cart, freight, count, order and
	 * cash-info request, and setting them marks the ids ready.
	 */
	public void setCID(String MOID, String APID, String CID){
		this.CID = CID;
		this.APID = APID;
		this.MOID = MOID;
		isReady_CID = true;
	}
	
	public void setCertMessage(String msg){
		mCart_Message = msg;
	}
	
	@Override
	public void onDrawerClosed() {
		isOpen= false;
		mArrow.clearAnimation();
		mArrow.startAnimation(reverseAnimation);
	}

	@Override
	public void onDrawerOpened() {
		isOpen = true;
		mArrow.clearAnimation();
		mArrow.startAnimation(animation);
		mProgressBar.setVisibility(View.VISIBLE);
		mOrderLayout.setVisibility(View.GONE);
		updateCert();
	}
	
	/**
	 * Unlocks the drawer. When the ids are ready and a user account exists, it queues the cart
	 * request and then the freight request.
	 */
	public void updateCert(){
		mSlidingDrawer.setLocked(false);
		if(isReady_CID){
			if(LCRMUtility.getUserAccount(mContext) != null){
				GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				GetBranchFreightEvent event2 = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
				event2.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event2);
			}
		}
	}
	
	/**
	 * When logged in, this unlocks the drawer and, once the ids are set, fetches only the cart
	 * count. When logged out, it locks the drawer, clears the count and makes the handle start the
	 * login flow.
	 */
	public void syncCertCountLCRM(Context ctx, boolean isLogined){
		if(isLogined){
			mSlidingDrawer.setLocked(false);
			if(isReady_CID){
				// Count requests use APID and read the account from the passed context, while cart
				// requests use Utility.getAID.
				GetCertCountEvent event = new GetCertCountEvent(mContext, APID, CID, LCRMUtility.getUserAccount(ctx).card_num);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}else {
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			// Replaces any earlier handle listener each time the user is logged out. The login
			// screen that opens depends on whether app_sign_interface is "1".
			mSlidingHandle.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
					Intent intent = null;
					if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
						intent = new Intent(mContext,IndexActivity.class);
					}else{
						intent = new Intent(mContext,ModeLoginActivity.class);
					}
					// The login activity starts for a result with request code 1001, so its result
					// returns to the hosting activity; mContext must be an Activity for these
					// casts.
					intent.setAction("com.bellero.lcrm.backafterlogin");
					((Activity)mContext).startActivityForResult(intent, 1001); 
					((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out );
				}
			});
		}
	}
	
	/**
	 * Uses the same locking as syncCertCountLCRM, but when logged in it reloads the full cart and
	 * freight instead of only the count.
	 */
	public void syncLCRM(Context ctx, boolean isLogined){
		if(isLogined){
			mSlidingDrawer.setLocked(false);
			if(isReady_CID){
				GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(ctx).card_num);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				
				GetBranchFreightEvent event2 = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
				event2.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event2);
			}
		}else {
			mSlidingDrawer.setLocked(true);
			mCert_Count.setText("");
			mSlidingHandle.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
					Intent intent = null;
					if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
						intent = new Intent(mContext,IndexActivity.class);
					}else{
						intent = new Intent(mContext,ModeLoginActivity.class);
					}					
					intent.setAction("com.bellero.lcrm.backafterlogin");
					((Activity)mContext).startActivityForResult(intent, 1001); 
					((Activity)mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out );
				}
			});
		}		
	}
	
	String AMT = "";
	String paypalResult = "";
	String paypalStatus = "";
	/**
	 * Mirrors the drawer state through the open and close callbacks; onTouch reads it.
	 */
	boolean isOpen = false;

	/**
	 * Footer views showing the shipping hint, shipping fee, order subtotal and grand total below
	 * the cart rows.
	 */
	LinearLayout bottomView;
	TextView mShipping_Hint;
	TextView mShipping;
	TextView mOrder_Total;
	TextView mTotal;
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	
	/**
	 * Measures the list footer before it is added.
	 */
	private void measureView(View v) {
		// Uses the view's own layout params, or match-parent width and wrap-content height when
		// none are set, as after inflating with no parent.
		ViewGroup.LayoutParams p = v.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Derives the width spec from a zero parent spec, so no parent size constrains the width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly. Match-parent (-1), wrap-content (-2) or 0
        // fall through to an unconstrained height, which lets the view report its natural size.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        v.measure(childWidthSpec, childHeightSpec);
	}
	/**
	 * Returns true while the drawer is open, so touches that reach this layout are consumed and
	 * not passed on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isOpen)
			return true;
		return false;
	}
	
	public boolean isOpened(){
		return mSlidingDrawer.isOpened();
	}
	
	public void close(){
		mSlidingDrawer.animateClose();
	}

	@Override
	public void onScrollEnded() {
	}

	@Override
	public void onScrollStarted() {
	}
	
	
	//Event
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			String response = "";
			
			// Reloads after this order event returns. With the login switch on, it reloads only
			// the cart, and only for a logged-in account with ids set. With the switch off, it
			// reloads the cart without a card number and then the freight.
			if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())){
				if(payDialog.isShowing()){
					payDialog.dismiss();
				}
				
				if(Utility.getLoginSwitch()){
					if(LCRMUtility.getUserAccount(mContext) != null && isReady_CID){
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				}else {
					if(isReady_CID){
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), null);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						
						GetBranchFreightEvent event2 = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
						event2.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event2);
					}
				}
			}else if (getClassName(msg).equals(BranchDelCartEvent.class.getName())){
				if(Utility.getLoginSwitch()){
					if(LCRMUtility.getUserAccount(mContext) != null){
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				}else {
					if(isReady_CID){
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), null);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				}
			} else if (getClassName(msg).equals(GetCertCountEvent.class.getName())){
				// Takes the text of the first count element, so <count>4</count> sets "(4)"; a
				// missing element leaves the badge unchanged.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = null;
					try {
						response = (String)msg.obj;
						InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(is);
						Element root = doc.getDocumentElement();
						
						NodeList countList = root.getElementsByTagName("count");
						if (countList.getLength() > 0) {
							Element c = (Element)countList.item(0);
							mCert_Count.setText("("+c.getFirstChild().getNodeValue()+")");
						}
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
				} 
			} else if (getClassName(msg).equals(GetBranchFreightEvent.class.getName())) {
				// Builds the shipping hint and fee from the freight response, then decides whether
				// the fee is waived against the current SG_TOTAL.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = null;
					try {
						response = (String)msg.obj;
						InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(is);
						Element root = doc.getDocumentElement();
						
						NodeList List;
						
						// is_free "0" turns the threshold off; any other text turns it on.
						List = root.getElementsByTagName("is_free");
						if(List.getLength() > 0){
							Element clear = (Element)List.item(0);
							String clearStr = clear.getFirstChild().getNodeValue();
							if(clear.getFirstChild().getNodeValue().equals("0"))
								mFree = false;
							else
								mFree = true;
						}
						
						// Taiwan formats the fee with no decimals and elsewhere with up to two, so
						// 60.4 becomes "60" or "60.4". The hint string is formatted with that
						// text.
						List = root.getElementsByTagName("fixed_freight");
						String shiphint = "";
						if(List.getLength() > 0){
							Element fee = (Element)List.item(0);
							float freightF = Float.parseFloat(fee.getFirstChild().getNodeValue());
							if(Utility.isTaiwan()){
								DecimalFormat df = new DecimalFormat("#");
								mFreightStr = String.valueOf(df.format(Float.parseFloat(fee.getFirstChild().getNodeValue())));
							}else {
								DecimalFormat df = new DecimalFormat("#.##");//or to two digital.
								mFreightStr = String.valueOf(df.format(Float.parseFloat(fee.getFirstChild().getNodeValue())));
							}
							shiphint = String.format(getResources().getString(R.string.trade_shipping), mFreightStr);
						}
						
						// The threshold is read only when free shipping is on. Otherwise totalF
						// stays 0 and no free-shipping hint is appended.
						List = root.getElementsByTagName("total_amount");
						float totalF = 0;
						if(List.getLength() > 0 && mFree){
							Element fee = (Element)List.item(0);
							totalF = Float.parseFloat(fee.getFirstChild().getNodeValue());
							if(Utility.isTaiwan()){
								DecimalFormat df = new DecimalFormat("#");
								mFreightStr2 = String.valueOf(df.format(Float.parseFloat(fee.getFirstChild().getNodeValue())));
							}else {
								DecimalFormat df = new DecimalFormat("#.##");//or to two digital.
								mFreightStr2 = String.valueOf(df.format(Float.parseFloat(fee.getFirstChild().getNodeValue())));
							}
							shiphint = shiphint + String.format(getResources().getString(R.string.trade_shipping_free), mFreightStr2);
						}
						
						mShipping_Hint.setText(shiphint);

						// Shipping shows 0 when free shipping is on and SG_TOTAL exceeds the
						// threshold: a threshold of 1000 with SG_TOTAL 1200 gives 0, while 800
						// shows the fee. Outside Taiwan the fee is shown with two decimals, so 60
						// becomes "60.00".
						if(Float.parseFloat(SG_TOTAL) > totalF && mFree){
							mShipping.setText(String.valueOf("0"));
						}else {
							if(Utility.isTaiwan()){
								mShipping.setText(String.valueOf(mFreightStr).replace(".00", "").replace(".0",""));
							}else {
								DecimalFormat df = new DecimalFormat("0.00");
								mShipping.setText(String.valueOf(df.format(Float.parseFloat(mFreightStr))));
							}							
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
				}  
			}else if(getClassName(msg).equals(GetBranchOrderEvent.class.getName())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;
				
				mContentList.clear();

				mNoOrderLayout.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mOrderLayout.setVisibility(View.VISIBLE);
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					
					// A message element carries text in place of items. A non-empty message goes
					// to the blank panel and is shown, an empty one hides that panel, and both
					// step panels are hidden.
					NodeList messageList = root.getElementsByTagName("message");
					if(messageList.getLength() > 0){
						Element message = (Element) messageList.item(0);
						if(message.getFirstChild() != null){
							mOrderMsgTextView.setText(message.getFirstChild().getNodeValue());
							BelleRoLog.e("messages: " + message.getFirstChild().getNodeValue());
							mNoOrderLayout.setVisibility(View.VISIBLE);
						}else {
							mNoOrderLayout.setVisibility(View.GONE);
						}
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
					}
					
					// Each list element becomes a BranchOrderObject. Each cpgs entry must carry
					// non-empty cpgs_id, cpgs_name, ccst_id and ccst_name, since each is read
					// through item(0).getFirstChild() with no null check.
					NodeList List = root.getElementsByTagName("list");
					for (int i=0 ; i<List.getLength() ; i++) {
						Element entry = (Element)List.item(i);
						BranchOrderObject mOrderObject = new BranchOrderObject();
						mOrderObject.setData(entry.getChildNodes());
					
						NodeList cpgsList = entry.getElementsByTagName("cpgs");
						if(cpgsList.getLength() > 0){
							//has spec
							for(int j=0 ; j<cpgsList.getLength() ; j++){
								BrachOrderSpecObject specObject = new BrachOrderSpecObject();
								specObject.cpgs_id = ((Element)cpgsList.item(j)).getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
								specObject.cpgs_name = ((Element)cpgsList.item(j)).getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
								specObject.ccst_id = ((Element)cpgsList.item(j)).getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
								specObject.ccst_name = ((Element)cpgsList.item(j)).getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();										
								mOrderObject.specList.add(specObject);
							}
						}
						
						mContentList.add(mOrderObject);
					}
					// The badge equals the number of list elements, so 3 rows give "(3)", and a
					// message-only response gives "(0)".
					mCert_Count.setText("("+List.getLength()+")");
					
					// SG_SHIP keeps the raw text for the grand total below; only the displayed
					// value drops a trailing ".00" or ".0" for Taiwan.
					NodeList shipingList = root.getElementsByTagName("sg_shipping");
					if(shipingList.getLength() > 0){
						Element shiping = (Element)shipingList.item(0);
						SG_SHIP = shiping.getFirstChild().getNodeValue();
						if(Utility.isTaiwan()){							
							mShipping.setText(String.valueOf(shiping.getFirstChild().getNodeValue()).replace(".00", "").replace(".0",""));
						}else {
							mShipping.setText(String.valueOf(shiping.getFirstChild().getNodeValue()));							
						}
					}
					
					NodeList totalList = root.getElementsByTagName("sg_total");
					if(totalList.getLength() > 0){
						Element toatl = (Element)totalList.item(0);
						SG_TOTAL = toatl.getFirstChild().getNodeValue();
						mNoOrderLayout.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);

						DecimalFormat df = new DecimalFormat("0.00");//or to two digital.
						
						// The grand total is sg_total plus the sg_shipping value stored just
						// above, formatted with two decimals. For example, 300 + 60 gives
						// "360.00", which becomes "360" for Taiwan. An empty SG_SHIP counts as 0.
						SG_TOTAL = String.valueOf(df.format( Float.parseFloat(SG_TOTAL) + (SG_SHIP.length() > 0 ? Float.parseFloat(SG_SHIP) : 0)));
						if(Utility.isTaiwan()){
							SG_TOTAL = SG_TOTAL.replace(".00", "").replace(".0","");
						}
						// The subtotal label shows the raw sg_total text, while mTotal shows the
						// computed grand total that express checkout later charges.
						mOrder_Total.setText(toatl.getFirstChild().getNodeValue());
						
						mTotal.setText(SG_TOTAL);
					}
					// Refreshes the rows after the static list has been refilled.
					adapter.notifyDataSetChanged();
					
					// Records a screen view for each step: EC-Step2 here, EC-Step3 after the
					// payment methods load, and EC-Step4 after an order is added.
					sAnalytics = GoogleAnalytics.getInstance(mContext);
					sTracker = getDefaultTracker();
					sTracker.setScreenName("EC-Step2");
					sTracker.send(new HitBuilders.ScreenViewBuilder().build());

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
			} else if(getClassName(msg).equals(BranchGetUserInfoEvent.class.getName())) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;
				
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					
					Element temp = (Element) root.getElementsByTagName("get_content_shopcar3_order_user_info").item(0);
					OrderDataObject mOrderDataObject = new OrderDataObject();
					mOrderDataObject.setData(temp.getChildNodes());
					mCert_Name.setText(mOrderDataObject.name);
					mCert_Phone.setText(mOrderDataObject.tel);
					if(!mOrderDataObject.email.equals("null"))
						mCert_Email.setText(mOrderDataObject.email);
					if(!mOrderDataObject.address.equals("null"))
						mCert_Address.setText(mOrderDataObject.address);
					if(!mOrderDataObject.memo.equals("null"))
						mCert_Memo.setText(mOrderDataObject.memo);
					
					mSelectPayMathodIndex = -1;
					if(Utility.getSecOrderMemo() == 1)
						mSecMemoTextView.setText(Utility.getSecOrderMemoTitle());
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
				
			} else if(getClassName(msg).equals(BranchGetPayMathodEvent.class.getName())) {
				// Replaces the payment list with the response's list elements and resets the
				// method label to the default text.
				if(!mPayMathodList.isEmpty())
					mPayMathodList.clear();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;				
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					NodeList List = root.getElementsByTagName("list");
					for (int i=0 ; i<List.getLength() ; i++) {

						Element entry = (Element)List.item(i);
						BranchPayMathodObject mpmo = new BranchPayMathodObject();
						mpmo.setData(entry.getChildNodes());
						mPayMathodList.add(mpmo);
					}
					
					mMathodText.setText(mContext.getResources().getString(R.string.shop2_pay_default));
					mPayAdapter.notifyDataSetChanged();
					
					sAnalytics = GoogleAnalytics.getInstance(mContext);
					sTracker = getDefaultTracker();
					sTracker.setScreenName("EC-Step3");
					sTracker.send(new HitBuilders.ScreenViewBuilder().build());
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
			} else if(getClassName(msg).equals(BranchGetSystemPayEvent.class.getName())) {
				// Appends the system payment methods; no other code in this view clears the list.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;			
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					NodeList List = root.getElementsByTagName("list");
					BelleRoLog.e("in: ");
					if(List.getLength() > 0){
						for (int i=0 ; i<List.getLength() ; i++) {
	
							Element entry = (Element)List.item(i);
							SystemPayMathodObject mSystemPayMathodObject = new SystemPayMathodObject();
							mSystemPayMathodObject.setSystemPayMathod(entry.getChildNodes());
							mSystemPayMathodList.add(mSystemPayMathodObject);
						}
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
			} else if(getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {
				// Only the presence of a message element matters here. The label and mCertMsg take
				// mCart_Message, and the server text is only logged.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;			
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					NodeList List = root.getElementsByTagName("message");
					BelleRoLog.e("in: ");
					if(List.getLength() > 0){
						Element entry = (Element)List.item(0);
						BelleRoLog.e("message: " + entry.getFirstChild().getNodeValue());
						mCert_message.setText(mCart_Message);
						mCertMsg = mCart_Message;
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
			} else if(getClassName(msg).equals(BranchAddOrderOverEvent.class.getName())) {
				// On 10001 this stores OID and ORDERNO, then moves on by the chosen method type.
				// Home, ATM and custom go to panel 4. METHOD_PAYPAL reports the stored result
				// through BranchReturnPayResultEcent. METHOD_PAYNOW opens panel 5 and fetches the
				// card-payment fields.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = null;
					try {
						response = (String)msg.obj;
						InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(is);
						Element root = doc.getDocumentElement();
						
						NodeList List;
						
						List = root.getElementsByTagName("message");
						BelleRoLog.e("BranchAddOrderOverEvent in: ");
						if(List.getLength() > 0){
							Element entry = (Element)List.item(0);
							BelleRoLog.e("message: " + entry.getFirstChild().getNodeValue());
							// Shows the locally stored cart message, not the server's message
							// text.
							mCert_message.setText(mCart_Message);
						}
													
						List = root.getElementsByTagName("oid");
						if(List.getLength() > 0){
							Element entry = (Element) List.item(0);
							BelleRoLog.e("oid: " + entry.getFirstChild().getNodeValue());
							OID = entry.getFirstChild().getNodeValue();
						}
						
						List = root.getElementsByTagName("order_number");
						if(List.getLength() > 0){
							Element entry = (Element) List.item(0);
							BelleRoLog.e("orderno: " + entry.getFirstChild().getNodeValue());
							ORDERNO = entry.getFirstChild().getNodeValue();
						}

						if(mSelectPayMathodCpmid == METHOD_HOME || mSelectPayMathodCpmid == METHOD_ATM || mSelectPayMathodCpmid == METHOD_CUSTOM){							
							//HOME, ATM, CUSTOM
							mOrderlayout2.setVisibility(View.GONE);
							mOrderlayout4.setVisibility(View.VISIBLE);
						}else if(mSelectPayMathodCpmid == METHOD_PAYPAL){
							//paypal
							BranchReturnPayResultEcent event = new BranchReturnPayResultEcent(mContext, OID, paypalResult);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}else if(mSelectPayMathodCpmid == METHOD_PAYNOW){
							//PAYNOW
							mOrderlayout2.setVisibility(View.GONE);
							mOrderlayout5.setVisibility(View.VISIBLE);
														
							// Must be sent before the selection is reset below, since it passes
							// mSelectPayMathodIndex.
							BranchGetCashInfoEvent event = new BranchGetCashInfoEvent(mContext, MOID, APID, ORDERNO, Integer.toString(mSelectPayMathodIndex));
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}
						// Reset after the dispatch, so each new order needs a fresh method pick.
						mSelectPayMathodCpmid = -1;
						mSelectPayMathodIndex = -1;
						
						sAnalytics = GoogleAnalytics.getInstance(mContext);
						sTracker = getDefaultTracker();
						sTracker.setScreenName("EC-Step4");
						if(LCRMUtility.getUserAccount(mContext) != null){
							// Tags the hit with the account's card number when a user is logged
							// in.
							sTracker.set("userId", LCRMUtility.getUserAccount(mContext).card_num);
						}
						sTracker.set("aid", "703");
						sTracker.send(new HitBuilders.ScreenViewBuilder().build());
						
						if(payDialog.isShowing()){
							payDialog.dismiss();
						}
						BelleRoLog.d("HIDE");
					} catch (SAXException e) {
						if(payDialog.isShowing()){
							payDialog.dismiss();
						}
						e.printStackTrace();
					} catch (IOException e) {
						if(payDialog.isShowing()){
							payDialog.dismiss();
						}
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						if(payDialog.isShowing()){
							payDialog.dismiss();
						}
						e.printStackTrace();
					}
				} else {
					// A result other than 10001 still moves to panel 4, with an error toast in
					// place of any parsed data.
					mOrderlayout2.setVisibility(View.GONE);
					mOrderlayout4.setVisibility(View.VISIBLE);
					if(payDialog.isShowing()){
						payDialog.dismiss();
					}
					Toast.makeText(mContext, getResources().getString(R.string.add_order_error), Toast.LENGTH_SHORT).show();
				}
			} else if(getClassName(msg).equals(BranchGetCashInfoEvent.class.getName())) {
				// Copies each present, non-empty tag into the card-payment fields, and missing
				// tags keep their earlier values. TotalPrice overwrites SG_TOTAL and the amount
				// shown on the card panel.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = null;
				try {
					response = (String)msg.obj;
					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes("utf-8")));
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(is);
					Element root = doc.getDocumentElement();
					
					NodeList List;
					
					List = root.getElementsByTagName("WebNo");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("WebNo: " + entry.getFirstChild().getNodeValue());
							WEBNO = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("OrderNo");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("OrderNo: " + entry.getFirstChild().getNodeValue());
							ORDERNO = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("ECPlatform");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("ECPlatform: " + entry.getFirstChild().getNodeValue());
							ECPLATFORM = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("PassCode");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("PassCode: " + entry.getFirstChild().getNodeValue());
							PASSCODE = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("TotalTickets");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("TICKETCOUNT: " + entry.getFirstChild().getNodeValue());
							TICKETCOUNT = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("Tranword");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("Tranword: " + entry.getFirstChild().getNodeValue());
							TRADE_PASSCODE = entry.getFirstChild().getNodeValue();
						}
					}
					
					List = root.getElementsByTagName("TotalPrice");
					if(List.getLength() > 0){
						Element entry = (Element) List.item(0);
						if(entry.getFirstChild() != null){
							BelleRoLog.e("totalprice: " + entry.getFirstChild().getNodeValue());
							SG_TOTAL = entry.getFirstChild().getNodeValue();
							mCredit_Total_Price.setText(SG_TOTAL);
						}
					}
					
					// An OrderInfo of one character or less, or an empty element whose
					// getFirstChild is null, falls back to the trade_content string.
					List = root.getElementsByTagName("OrderInfo");
					if(List.getLength() > 0){
						try {
							Element entry = (Element) List.item(0);
							BelleRoLog.e("OrderInfo: " + entry.getFirstChild().getNodeValue());
							ORDERINFO = entry.getFirstChild().getNodeValue();
							if(ORDERINFO.length() <= 1)
								ORDERINFO = mContext.getResources().getString(R.string.trade_content);
						} catch (Exception e) {
							ORDERINFO = mContext.getResources().getString(R.string.trade_content);
						}
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} 
			} else if(getClassName(msg).equals(BranchCreditCardTradeEvent.class.getName())) {				
				// Switches to result panel 6 and clears the contact and card fields whatever the
				// outcome, then fills either the success view or the failure view.
				mNoOrderLayout.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout4.setVisibility(View.GONE);
				mOrderlayout5.setVisibility(View.GONE);
				mOrderlayout6.setVisibility(View.VISIBLE);
				
				mCert_Name.setText("");
				mCert_Phone.setText("");
				mCert_Email.setText("");
				mCert_Address.setText("");
				mCert_Memo.setText("");
				mCredit_Card_Name.setText("");
				mCredit_Card_Number.setText("");
				mCredit_Card_CVS.setText("");
				
				mCreditHint.setVisibility(View.VISIBLE);
				if(payDialog.isShowing())
					payDialog.dismiss();
				
				// 10001 shows the success text with TradeObject's BuySafeNo and the current
				// SG_TOTAL as the paid amount.
				if(msg.what == 10001){					
					mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_success));
					mCredit_Card_Trade_Status.setTextColor(android.graphics.Color.BLACK);
					mCredit_Card_Success_Order.setText(TradeObject.getInstance().BuySafeNo);
					mCredit_Card_Success_Price.setText(SG_TOTAL);
					mPaynowNumberLayout.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.VISIBLE);
					mCredit_Err_Msg.setVisibility(View.GONE);
					mCredit_Cert_Msg.setText(mCart_Message);
				}else {
					mCredit_Card_Trade_Status.setTextSize(20);
					mCredit_Err_Msg.setVisibility(View.VISIBLE);
					mTradeInfoLayout.setVisibility(View.GONE);
					// msg.obj equal to E402 is treated as a network failure. Otherwise
					// ErrorMessage is preferred and ResponseMSG is used when ErrorMessage is
					// empty, and an alert also shows the message.
					if(msg.obj.equals(ConnectionPostEvent.E402)){
						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_network_err));
					}else {
						String ErrMsg = "";
						if(TradeObject.getInstance().ErrorMessage.length() != 0){
							ErrMsg = TradeObject.getInstance().ErrorMessage;
						}else {
							ErrMsg = TradeObject.getInstance().ResponseMSG;
						}
						mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_faild));
						mCredit_Err_Msg.setText(mContext.getResources().getString(R.string.dialog_trade_err_msg) + ErrMsg);
						
						new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.dialog_trade_faild))
						.setMessage(ErrMsg)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
						
					}
				}
				
				// TradeObject is cleared after use, so the next trade starts from empty values.
				TradeObject.getInstance();
				TradeObject.clear();
				
			}else if(getClassName(msg).equals(SetExpressCheckoutEvent.class.getName())){
				// Stores the token from msg.obj and closes the progress dialog; the login URL is
				// built by appending the stored token.
				Utility.setPaypalToken((String) msg.obj);
				
				if(payDialog.isShowing())
					payDialog.dismiss();
								
				String uriString = Utility.getPaypalLoginUrl() + Utility.getPaypalToken();
			}else if(getClassName(msg).equals(GetExpressCheckoutDetailEvent.class.getName())){
				// Stores the payer id, then charges the amount currently shown in mTotal, using
				// the payer id held by PaypalDetailObject.
				Utility.setPayerID((String) msg.obj);
				PaypalDetailObject po = PaypalDetailObject.getInstance();
				DoExpressCheckoutPaymentEvent ev = new DoExpressCheckoutPaymentEvent(mContext, po.PAYERID, mTotal.getText().toString());
				ev.setHandler(mHandler);
				ConnectionService.getInstance().addAction(ev);
			}else if(getClassName(msg).equals(DoExpressCheckoutPaymentEvent.class.getName())){
				// Reads the form fields at response time and keeps the raw result both parsed and
				// wrapped as a {msg:...} string. It then places the order with the current
				// selection, and the add-order response sends the wrapped string back with OID.
				String name = mCert_Name.getText().toString();
				String phone = mCert_Phone.getText().toString();
				String email = mCert_Email.getText().toString();
				String addr = mCert_Address.getText().toString();
				String memo = mCert_Memo.getText().toString();
				String secondMemo = mSecMemoTextView.getText().toString();

				result = new PaypalResultObject();
				result.setPaypalResult((String) msg.obj);
				paypalResult = "{msg:" + (String) msg.obj + "}";
				
				Float.parseFloat(SG_TOTAL);
				Float.parseFloat(mShipping.getText().toString());

				BranchAddOrderOverEvent ev = new BranchAddOrderOverEvent(mContext, Utility.getAID(),
						APID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, CID, name, phone, email, addr, memo, SG_TOTAL, Integer.toString(mSelectPayMathodIndex), secondMemo);
				ev.setHandler(mHandler);
				ConnectionService.getInstance().addAction(ev);
			}else if(getClassName(msg).equals(BranchReturnPayResultEcent.class.getName())){
				// Success is decided by the ACK stored in result, compared case-insensitively with
				// SUCCESS, not by this response. The dialog appears either way, and panel 6 then
				// shows result.AMT.
				String message = "";
				if(result.ACK.toUpperCase().equals("SUCCESS")){
					message = 
							mContext.getResources().getString(R.string.dialog_trade_success) + "\n" +
							mContext.getResources().getString(R.string.trade_total) + result.AMT;
				}else{
					message = mContext.getResources().getString(R.string.dialog_trade_faild);
				}
				if(payDialog.isShowing()){
					payDialog.dismiss();
				}

				new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.dialog_title))
				.setMessage(message)
				.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
				// Cleared so a later add-order response does not resend the old result.
				paypalResult = "";
				
				mCredit_Cert_Msg.setText(mCertMsg);
				
				mCreditHint.setVisibility(View.GONE);
				mCredit_Card_Trade_Status.setText(mContext.getResources().getString(R.string.dialog_trade_success));
				mPaynowNumberLayout.setVisibility(View.GONE);
				
				mNoOrderLayout.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout4.setVisibility(View.GONE);
				mOrderlayout5.setVisibility(View.GONE);
				
				mCredit_Card_Success_Price.setText(result.AMT);
				mOrderlayout6.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		
		final String name = mCert_Name.getText().toString();
		final String phone = mCert_Phone.getText().toString();
		final String email = mCert_Email.getText().toString();
		final String addr = mCert_Address.getText().toString();
		final String memo = mCert_Memo.getText().toString();
		final String secondMemo = mSecMemoTextView.getText().toString();
		
		switch(v.getId()){
		case R.id.mall_step2_ok:
			// Order of checks: the email must be valid, then name and phone must be non-empty, and
			// with a second memo enabled the placeholder must have been replaced. A chosen method
			// then gets a confirmation dialog whose OK shows progress and sends the add-order
			// event.
			Pattern.compile("[\\u4E00-\\u9FA5]+").matcher(name);
			if( !LCRMUtility.isEmail(mCert_Email.getText().toString())){
                String alarmString = "";
                // Linkify.addLinks returns false when it finds no email address in the text, which
                // adds the mail error line to the alert.
                if( !Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {
                	alarmString += mContext.getResources().getString(R.string.dialog_mail_err) + "\n";
                }
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(alarmString)
                       .setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
                
			}else if(name.length() > 0 && phone.length() > 0 && LCRMUtility.isEmail(mCert_Email.getText().toString())){//已有暱稱與郵件(已做有效性分析)
				if(Utility.getSecOrderMemo() == 1){
					// compareTo returning 0 means the label still holds the placeholder title, so
					// no memo was picked.
					if(mSecMemoTextView.getText().toString().compareTo(Utility.getSecOrderMemoTitle()) == 0){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_order_memo_option) + Utility.getSecOrderMemoTitle(), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(mSelectPayMathodIndex != -1){
					switch(mSelectPayMathodCpmid){
					// METHOD_PAYNOW and METHOD_ALIPAY confirm with the check message and an
					// indeterminate progress dialog. ATM, home and custom confirm with the send
					// message and a determinate one, and any other type does nothing.
					case METHOD_PAYNOW:
					case METHOD_ALIPAY:
						new AlertDialog.Builder(mContext)
						.setMessage(mContext.getResources().getString(R.string.dialog_check_msg))
						.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								Float.parseFloat(SG_TOTAL);
								Float.parseFloat(mShipping.getText().toString());
								payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, false);								
								BranchAddOrderOverEvent addorderEvent = new BranchAddOrderOverEvent(mContext, Utility.getAID(), APID, Utility.getWMID(),  LCRMUtility.getUserAccount(mContext).card_num, CID, name, phone, email, addr, memo, SG_TOTAL, Integer.toString(mSelectPayMathodIndex), secondMemo);
								addorderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(addorderEvent);
							}
						}).show();
						break;
					case METHOD_ATM:
					case METHOD_HOME:
					case METHOD_CUSTOM:						
						new AlertDialog.Builder(mContext)
						.setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
						.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
						.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								Float.parseFloat(SG_TOTAL);
								Float.parseFloat(mShipping.getText().toString());
								payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), false, false);								
								BranchAddOrderOverEvent addorderEvent = new BranchAddOrderOverEvent(mContext, Utility.getAID(), APID, Utility.getWMID(),  LCRMUtility.getUserAccount(mContext).card_num, CID, name, phone, email, addr, memo, SG_TOTAL, Integer.toString(mSelectPayMathodIndex), secondMemo);
								addorderEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(addorderEvent);
							}
						}).show();
						break;
					default:
						break;
					}
				}else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_select_pay), Toast.LENGTH_SHORT).show();
				}
			}else if(name.length() == 0){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
				mCert_Name.requestFocus();
			}else if(phone.length() == 0){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
				mCert_Phone.requestFocus();
			}
			break;
		case R.id.mall_credit_done:
			// Ends the flow: shows the blank panel, hides every step panel, closes the drawer and
			// sets the badge to "(0)" locally.
			mNoOrderLayout.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout4.setVisibility(View.GONE);
			mOrderlayout5.setVisibility(View.GONE);
			mOrderlayout6.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;
		case R.id.mall_credit_card_pre:
			// Asks for confirmation, then reloads the cart and freight, hides the step panels,
			// clears the form and card fields, and closes the drawer if it is open.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(R.string.dialog_title))
			.setMessage(mContext.getResources().getString(R.string.shop_cancel_pay)).setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(LCRMUtility.getUserAccount(mContext) != null){
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}else {
						GetBranchOrderEvent event = new GetBranchOrderEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), null);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
					
					GetBranchFreightEvent event2 = new GetBranchFreightEvent(mContext, Utility.getAID(), CID);
					event2.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event2);
					
					
					mNoOrderLayout.setVisibility(View.GONE);
					mOrderlayout1.setVisibility(View.GONE);
					mOrderlayout2.setVisibility(View.GONE);
					mOrderlayout4.setVisibility(View.GONE);
					mCert_Name.setText("");
					mCert_Phone.setText("");
					mCert_Email.setText("");
					mCert_Address.setText("");
					mCert_Memo.setText("");
					mCredit_Card_Name.setText("");
					mCredit_Card_Number.setText("");
					mCredit_Card_CVS.setText("");
					
					if(isOpened())
						close();
				}
			}).setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null);
			builder.show();
			
			break;
		case R.id.mall_credit_card_next:
			// Requires a name made only of the matched characters, a 16-character number and a
			// 3-character CVC. A 15-character number with a valid name and CVC adds only the
			// number error; every failing check is listed in one alert.
			final String cname = mCredit_Card_Name.getText().toString();
			final String number = mCredit_Card_Number.getText().toString();
			final String cvs = mCredit_Card_CVS.getText().toString();
			String alarmString = "";
			boolean pass = true;
			// the card holder name must be written in Chinese characters
			Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]+");					            
			boolean isVerification = p.matcher(cname).matches();
			if(isVerification && cname.length()!=0 && number.length()!=0 && number.length()==16 && cvs.length()==3){

			}else {
				if(!isVerification || cname.length()==0){
	        		alarmString += mContext.getResources().getString(R.string.dialog_card_name_err) + "\n";	        		
	        		pass = false;
	        	}	        	            			
				if(number.length()==0 || number.length()!=16){
        			alarmString += mContext.getResources().getString(R.string.dialog_card_number_err) + "\n";     			
        			pass = false;
        		}	        			        		
        		if(cvs.length()!=3){
    				alarmString += mContext.getResources().getString(R.string.dialog_cvc_err) + "\n";    				
    				pass = false;
    			}
	        	new AlertDialog.Builder(mContext)
				.setMessage(alarmString)
				.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
			}
			
			if(pass){
				payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.trade_paying), true, false);
				// The card number, CVC and expiry are joined into one string as number + CVC +
				// month label + "/" + year label, together with the fields stored from the earlier
				// responses.
				BranchCreditCardTradeEvent creditEent = new BranchCreditCardTradeEvent(OID, WEBNO, cname, mCert_Phone.getText().toString(), 
						mCert_Email.getText().toString(), ORDERNO, ORDERINFO,
						ECPLATFORM, PASSCODE, number+cvs+CARD_MONTH+"/"+CARD_YEAR, SG_TOTAL, TRADE_PASSCODE, TICKETCOUNT, mContext);
				creditEent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(creditEent);
			}
			break;
		case R.id.order_step_one_click:
			//進入填寫資料
			mNoOrderLayout.setVisibility(View.GONE);
			// Moves from the cart to the form and fetches the saved user info and the payment
			// methods; it reads the logged-in account's card number, so an account must exist.
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			
			BranchGetUserInfoEvent event = new BranchGetUserInfoEvent(mContext, Utility.getAID(), CID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
			
			BranchGetPayMathodEvent event1 = new BranchGetPayMathodEvent(mContext, Utility.getAID(), CID);
			event1.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event1);
			break;
		case R.id.mall_step2_pre:
			// Goes back from the form to the cart panel.
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);			
			break;

		case R.id.mall_step3_ok:
			// Works like mall_credit_done but leaves panels 5 and 6 untouched.
			mNoOrderLayout.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout4.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;
		case R.id.mall_pay_mathod_pre:
			// Goes back to the form panel.
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			break;				
		case R.id.mall_pay_mathod_next:
			// Offers only METHOD_PAYNOW and METHOD_HOME, and unlike mall_step2_ok it passes the
			// cash flag through setIsCash; any other method type does nothing.
			if(mSelectPayMathodIndex != -1){
				switch(mSelectPayMathodCpmid){
				case METHOD_PAYNOW:
					new AlertDialog.Builder(mContext)
					.setMessage(mContext.getResources().getString(R.string.dialog_check_msg))
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							Float.parseFloat(SG_TOTAL);
							Float.parseFloat(mShipping.getText().toString());
							payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, false);								
							BranchAddOrderOverEvent addorderEvent = new BranchAddOrderOverEvent(mContext, Utility.getAID(), APID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, CID, name, phone, email, addr, memo, SG_TOTAL, Integer.toString(mSelectPayMathodIndex), secondMemo);
							addorderEvent.setIsCash(mIsCash);
							addorderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(addorderEvent);
						}
					}).show();
					break;
				case METHOD_HOME:
					new AlertDialog.Builder(mContext)
					.setMessage(mContext.getResources().getString(R.string.dialog_send_msg))
					.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null)
					.setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {								
							Float.parseFloat(SG_TOTAL);
							Float.parseFloat(mShipping.getText().toString());
							payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, false);								
							BranchAddOrderOverEvent addorderEvent = new BranchAddOrderOverEvent(mContext, Utility.getAID(), APID, Utility.getWMID(), LCRMUtility.getUserAccount(mContext).card_num, CID, name, phone, email, addr, memo, SG_TOTAL, Integer.toString(mSelectPayMathodIndex), secondMemo);
							addorderEvent.setIsCash(mIsCash);
							addorderEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(addorderEvent);
						}
					}).show();
					break;
				default:
					break;
				}
				
			}else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.warning_select_pay), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mall_step3_pre:
			mNoOrderLayout.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);			
			break;
		case R.id.mall_clear_data_button:
			// Clears only the contact fields; the memo selection and card fields are kept.
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
		case R.id.view_shopping_cert_credit_card_cvs_img:
			// Shows the CVC location image in a plain alert.
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.cvc_img);
			AlertDialog.Builder building = new AlertDialog.Builder(mContext);
			building.setView(img).setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), null).show();
			break;
		case R.id.btn_select_sec_memo:
			// Both pick buttons post to mInfoHandler, which builds and shows the dialog; 1 is the
			// memo list and 0 is the payment list.
			mInfoHandler.sendEmptyMessage(1);
			break;
		case R.id.btn_select_pay_mathod:
			mInfoHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
		
	}
}
