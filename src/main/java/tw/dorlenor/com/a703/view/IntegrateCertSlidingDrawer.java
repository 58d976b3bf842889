/*
 * Shows a shopping cart in a sliding drawer and walks the buyer through a PayPal checkout in three
 * panels: the item list with totals, a contact form, and a result message. Every server request is
 * an event queued on ConnectionService with mHandler as its handler. mHandler picks a response
 * branch by the event's class name and updates the views. setCID must run first: it stores the
 * cart identifiers, sets isReady_CID and starts the item and freight requests. Payment runs as a
 * chain in which each response queues the next request: set checkout, PayPal login page, checkout
 * details, payment, then recording the order and fetching its message.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import tw.dorlenor.com.a703.connection.event.AddPaypalOrderOverEvent;
import tw.dorlenor.com.a703.connection.event.DelPaypalOrderEvent;
import tw.dorlenor.com.a703.connection.event.DoExpressCheckoutPaymentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetExpressCheckoutDetailEvent;
import tw.dorlenor.com.a703.connection.event.GetPaypalFreightEvent;
import tw.dorlenor.com.a703.connection.event.GetPaypalMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetPaypalOderEvent;
import tw.dorlenor.com.a703.connection.event.GetPaypalUserInfoEvent;
import tw.dorlenor.com.a703.connection.event.SetExpressCheckoutEvent;
import tw.dorlenor.com.a703.object.IntegrateOrderObject;
import tw.dorlenor.com.a703.object.OrderDataObject;
import tw.dorlenor.com.a703.object.PaypalDetailObject;
import tw.dorlenor.com.a703.object.PaypalResultObject;
import tw.dorlenor.com.a703.object.WMIDObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * Listens to its own drawer for open and close events, to touches on itself, and to clicks on the
 * step buttons; isOpen mirrors the drawer state so that onTouch can read it.
 */
public class IntegrateCertSlidingDrawer extends LinearLayout implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerScrollListener, View.OnTouchListener, View.OnClickListener {

	boolean isOpen = false;
	Context mContext;
	CustomSlidingDrawer mSlidingDrawer;
	RelativeLayout mSlidingHandle, mOrderlayout4, mTradeInfoLayout;
	TextView mCert_Count;
	RelativeLayout mOrderlayout1, mOrderlayout2, mOrderlayout3;
	Button mOrderClick1;
	ListView mOrderList;
	EditText mCert_Name, mCert_Phone, mCert_Email, mCert_Address, mCert_Memo;
	/** step2 **/
	Button mPre, mSend, mClear;
	ImageView mArrow;
	TextView mCert_message;
	/** Pay **/
	private ProgressDialog payDialog;
	/** step3 **/
	Button mOK;
	Activity mActivity;

	WMIDObject mWmidObject = new WMIDObject();
	private String mCart_Message = "";
	private CommodityActivity.IRefreshWeiboCallback mCallback;

	public void setRefeshCallback(CommodityActivity.IRefreshWeiboCallback callback) {
		this.mCallback = callback;
	}

	public void clearWmid() {
		mWmidObject.clear();
	}

	/**
	 * Rows of the cart as parsed from the latest order-list response; the list is cleared at the
	 * start of each such response, and OrderAdapter reads it by position.
	 */
	ArrayList<IntegrateOrderObject> mContentList = new ArrayList<IntegrateOrderObject>();

	/**
	 * Cart identifiers from setCID, plus totals kept as strings: SG_SHIP is the last shipping
	 * value received and SG_TOTAL is the item total with that shipping added. SG_TOTAL starts at
	 * "0" so the freight branch can parse it before any order list arrives.
	 */
	String CID = "", MOID = "", APID = "", fb_id = null, SG_TOTAL = "0", SG_SHIP = "";
	/**
	 * Gates every order-list refresh so that none is sent before setCID has supplied CID.
	 */
	boolean isReady_CID = false;

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView title, price, count;
		TextView size, custom1, custom2;
		Button del;
	}

	/**
	 * Views of the list footer, looked up from bottomView rather than from this layout.
	 */
	TextView mShipping_Hint, mShipping, mOrder_Total, mTotal;

	TextView mOrderMsgTextView;

	/**
	 * Binds mContentList to the order list by position; getItem and getItemId return placeholders,
	 * and nothing in this class calls them.
	 */
	class OrderAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContentList.size();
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
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// the list footer is not a recycled item view, so it is never reused here
			if (v == null || v instanceof TextView) {
				v = mInflater.inflate(R.layout.view_integrate_order_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) v.findViewById(R.id.order_item_title);
				holder.price = (TextView) v.findViewById(R.id.order_item_price);
				holder.count = (TextView) v.findViewById(R.id.order_item_count);
				holder.size = (TextView) v.findViewById(R.id.order_item_size);
				holder.custom1 = (TextView) v.findViewById(R.id.order_item_custom_1);
				holder.custom2 = (TextView) v.findViewById(R.id.order_item_custom_2);
				holder.del = (Button) v.findViewById(R.id.order_item_delete);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			// The row object is captured as final so that the delete listener, attached again on
			// every bind, targets the item now shown in this row and not the one a recycled view
			// held before.
			final IntegrateOrderObject mOrderObject = mContentList.get(position);
			holder.title.setText(mOrderObject.title);
			holder.price.setText(mOrderObject.price);
			holder.size.setText(mOrderObject.size);
			holder.custom1.setText(mOrderObject.custom1);
			holder.custom2.setText(mOrderObject.custom2);

			holder.del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(mContext).setTitle(mOrderObject.title).setMessage(
							mContext.getResources().getString(R.string.dialog_del_msg)).setNegativeButton(
							mContext.getResources().getString(R.string.dialog_cancel), null).setPositiveButton(
							mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletion is keyed by the item's oc_id; the response reaches
									// mHandler, which reloads the order list but not the freight
									// settings.
									DelPaypalOrderEvent event = new DelPaypalOrderEvent(mContext, Utility.getAID(), mOrderObject.oc_id);
									event.setHandler(mHandler);
									ConnectionService.getInstance().addAction(event);
								}
							}).show();
				}
			});
			return v;
		}
	}

	OrderAdapter adapter;
	LinearLayout bottomView;

	/**
	 * Builds the whole drawer once: inflates the layout into this view, wires every listener to
	 * this instance, attaches the totals footer and the adapter, and prepares the arrow
	 * animations.
	 */
	public IntegrateCertSlidingDrawer(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		LayoutInflater mInfl = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the inflated tree a child, so the findViewById calls below
		// search it directly.
		mInfl.inflate(R.layout.view_paypal_shopping_cert, this, true);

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

		payDialog = new ProgressDialog(mContext);

		mOK = (Button) findViewById(R.id.mall_step3_ok);
		mOK.setOnClickListener(this);

		mClear.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mSend.setOnClickListener(this);

		mOrderList.setDivider(null);
		mOrderClick1.setOnClickListener(this);

		setOnTouchListener(this);

		// Inflated with no parent because it becomes a list footer, not a child of this layout.
		bottomView = (LinearLayout) mInfl.inflate(R.layout.view_cert_bottom, null);

		mShipping_Hint = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping_hinet);
		mShipping = (TextView) bottomView.findViewById(R.id.view_cert_bottom_shipping);
		mOrder_Total = (TextView) bottomView.findViewById(R.id.view_cert_bottom_order);
		mTotal = (TextView) bottomView.findViewById(R.id.view_cert_bottom_total);
		// Measured up front because it has no parent yet; the zero padding and the invalidate
		// follow that measure.
		measureView(bottomView);
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// Added with isSelectable false, so taps on the totals are not treated as item clicks; on
		// older Android versions a footer must be added before setAdapter, and that order is kept
		// here.
		mOrderList.addFooterView(bottomView, null, false);

		adapter = new OrderAdapter(mContext);
		mOrderList.setAdapter(adapter);
		mOrderMsgTextView = (TextView) findViewById(R.id.order_msg);

		// arrow rotation for opening and closing the drawer
		animation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// Fill-after keeps the arrow at its end angle, so after opening it stays flipped until
		// reverseAnimation turns it back.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		if (!Utility.isTaiwan()) {
			Utility.getLoginSwitch();
		}

	}

	/**
	 * Stores the cart identifiers. When Utility.getLoginSwitch() is false, it queues the
	 * order-list request and then the freight request, whose responses update different footer
	 * views in mHandler. The identifiers and the ready flag are set even when the switch is true,
	 * so later refreshes from updateCert or after a delete still use them.
	 */
	public void setCID(final String moid, final String apid, final String cid) {
		CID = cid;
		APID = apid;
		MOID = moid;
		isReady_CID = true;

		if (!Utility.getLoginSwitch()) {

			/**
			 * 取得購物籃中的商品列表
			 */
			GetPaypalOderEvent event = new GetPaypalOderEvent(mContext, Utility.getAID(), Utility.getWMID(), null, CID);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);

			/**
			 * 取得運費設定
			 */
			GetPaypalFreightEvent event2 = new GetPaypalFreightEvent(mContext, Utility.getAID(), CID);
			event2.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event2);
		} else {
			if (mActivity != null) {
				Utility.isTaiwan();
			}
		}
	}

	String OID = "";
	String WEBNO = "";
	String ORDERNO = "";
	String ORDERINFO = "";
	String ECPLATFORM = "";
	String PASSCODE = "";
	String CARD_YEAR = "";
	String CARD_MONTH = "";
	String TRADE_PASSCODE = "";

	public void setCertMessage(String message) {
		mCart_Message = message;
	}

	/**
	 * Handles each response on the handler; branches test getClassName(msg) against event class
	 * names, and every branch except the add-order-over one reads msg.obj as the response text.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(AddPaypalOrderEvent.class.getName())) {

				// Closes the pay progress dialog if it is shown, then reloads both the cart and
				// the freight, the same pair of requests setCID sends.
				if (payDialog.isShowing()) {
					payDialog.dismiss();
				}

				if (!Utility.getLoginSwitch()) {
					if (isReady_CID) {
						/**
						 * 取得購物籃中的商品列表
						 */
						GetPaypalOderEvent event = new GetPaypalOderEvent(mContext, Utility.getAID(), Utility.getWMID(), null, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);

						/**
						 * 取得運費設定
						 */
						GetPaypalFreightEvent event2 = new GetPaypalFreightEvent(mContext, Utility.getAID(), CID);
						event2.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event2);
					}
				} else {
					Utility.isTaiwan();
				}

			} else if (getClassName(msg).equals(DelPaypalOrderEvent.class.getName())) {
				if (!Utility.getLoginSwitch()) {
					if (isReady_CID) {
						/**
						 * 取得購物籃中的商品列表
						 */
						GetPaypalOderEvent event = new GetPaypalOderEvent(mContext, Utility.getAID(), Utility.getWMID(), null, CID);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				} else {
					Utility.isTaiwan();
				}
			} else if (getClassName(msg).equals(GetPaypalFreightEvent.class.getName())) {
				// Parses the freight settings. is_free is true for any value other than "0",
				// fixed_freight is the flat charge, and total_amount is the free-shipping
				// threshold, which is read only when is_free is set.
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				boolean is_free = false;
				String shipping_hint = "";
				float price = 0;
				float total_amount = 0;

				try {

					String data = (String) msg.obj;
					Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element node = doc.getDocumentElement();

					NodeList is_free_node = node.getElementsByTagName("is_free");

					if (is_free_node.getLength() > 0) {
						Element e = (Element) is_free_node.item(0);
						String value1 = e.getFirstChild().getNodeValue();

						if (value1.equals("0")) {
							is_free = false;
						} else {
							is_free = true;
						}
					}

					NodeList freight_node = node.getElementsByTagName("fixed_freight");

					if (freight_node.getLength() > 0) {
						Element e = (Element) freight_node.item(0);
						String value2 = e.getFirstChild().getNodeValue();

						// price keeps the parsed float, so mShipping below shows a value such as
						// "60.0", while the hint uses the formatted text.
						price = Float.parseFloat(value2);

						String value3 = "";

						// Taiwan uses "#" and drops decimals, so 60 shows "60"; elsewhere "#.##"
						// keeps up to two decimals, so 12.5 stays "12.5".
						if (Utility.isTaiwan()) {
							value3 = new DecimalFormat("#").format(Float
									.parseFloat(e.getFirstChild().getNodeValue()));
						} else {
							value3 = new DecimalFormat("#.##").format(Float
									.parseFloat(e.getFirstChild().getNodeValue()));
						}

						shipping_hint = String.format(getResources().getString(R.string.trade_shipping),
								value3);
					}

					NodeList total_node = node.getElementsByTagName("total_amount");

					// The threshold line is appended to the hint only when shipping can be free;
					// otherwise total_amount stays 0.
					if (total_node.getLength() > 0 && is_free) {

						Element e = (Element) total_node.item(0);
						String value4 = e.getFirstChild().getNodeValue();

						total_amount = Float.parseFloat(value4);

						String value5 = "";

						if (Utility.isTaiwan()) {
							value5 = new DecimalFormat("#").format(Float
									.parseFloat(e.getFirstChild().getNodeValue()));
						} else {
							value5 = new DecimalFormat("#.##").format(Float
									.parseFloat(e.getFirstChild().getNodeValue()));
						}

						shipping_hint += String.format(getResources().getString(R.string.trade_shipping_free),
								value5);
					}

					mShipping_Hint.setText(shipping_hint);
					// shipping is free once the order total exceeds the threshold
					if (Float.parseFloat(SG_TOTAL) > total_amount && is_free) {
						// Example: is_free 1, threshold 1000 and SG_TOTAL 1060 (already including
						// shipping from the order list) give "0". Only mShipping changes here;
						// mOrder_Total and mTotal keep what the order-list branch set.
						mShipping.setText("0");
					} else {
						mShipping.setText(String.valueOf(price));
					}
					adapter.notifyDataSetChanged();

				} catch (SAXException e) {
					// Only parse, I/O and parser-setup failures are caught; they are printed, and
					// the footer keeps its earlier text.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetPaypalOderEvent.class.getName())) {
				// Rebuilds the cart from the order-list response. The list is emptied and panel
				// one is shown before parsing, so a response with no list elements leaves an empty
				// cart with the count "(0)".
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				mContentList.clear();
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.VISIBLE);
				try {

					String data = (String) msg.obj;
					Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element node = doc.getDocumentElement();
					NodeList messages = node.getElementsByTagName("message");
					// A message element replaces all panels with the message text, but a later
					// sg_total element in the same response switches back to panel one.
					if (messages.getLength() > 0) {
						Element e = (Element) messages.item(0);
						mOrderMsgTextView.setText(e.getFirstChild().getNodeValue());
						BelleRoLog.e("messages: " + e.getFirstChild().getNodeValue());
						mOrderMsgTextView.setVisibility(View.VISIBLE);
						mOrderlayout1.setVisibility(View.GONE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
					}

					NodeList list = node.getElementsByTagName("list");

					for (int i = 0; i < list.getLength(); i++) {

						Element e = (Element) list.item(i);
						IntegrateOrderObject mOrderObject = new IntegrateOrderObject();
						mOrderObject.setData(e.getChildNodes());
						mContentList.add(mOrderObject);
					}

					// The badge counts list elements, so three items give "(3)".
					mCert_Count.setText("(" + list.getLength() + ")");

					NodeList shipping = node.getElementsByTagName("sg_shipping");

					// SG_SHIP keeps its previous value when a response lacks sg_shipping, and that
					// older value is still added to the total below.
					if (shipping.getLength() > 0) {
						Element e = (Element) shipping.item(0);
						SG_SHIP = e.getFirstChild().getNodeValue();
						mShipping.setText(e.getFirstChild().getNodeValue());
					}

					NodeList total = node.getElementsByTagName("sg_total");

					if (total.getLength() > 0) {
						Element e = (Element) total.item(0);
						SG_TOTAL = e.getFirstChild().getNodeValue();
						mOrderMsgTextView.setVisibility(View.GONE);
						mOrderlayout1.setVisibility(View.VISIBLE);
						mOrderlayout2.setVisibility(View.GONE);
						mOrderlayout3.setVisibility(View.GONE);
						// Example: sg_total 100 and SG_SHIP 60 give SG_TOTAL "160". mOrder_Total
						// shows the raw 100 and mTotal shows 160, the amount later sent to PayPal.
						// BigDecimal keeps decimal totals exact, and an empty SG_SHIP counts as
						// zero.
						SG_TOTAL = new BigDecimal(SG_TOTAL).add(SG_SHIP.length() == 0 ? BigDecimal.ZERO : new BigDecimal(SG_SHIP)).toPlainString();
						mOrder_Total.setText(e.getFirstChild().getNodeValue());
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

			} else if (getClassName(msg).equals(GetPaypalUserInfoEvent.class.getName())) {

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				try {

					String data = (String) msg.obj;
					Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element node = doc.getDocumentElement();

					// Prefills the contact form from the first get_paypal_order_user_info element.
					// name and tel are always copied, while email, address and memo are skipped
					// when they hold the literal text "null", which leaves whatever the field
					// already had.
					Element user = (Element) node.getElementsByTagName("get_paypal_order_user_info").item(0);
					OrderDataObject mPaypalDetailObj = new OrderDataObject();
					mPaypalDetailObj.setData(user.getChildNodes());
					mCert_Name.setText(mPaypalDetailObj.name);
					mCert_Phone.setText(mPaypalDetailObj.tel);

					if (!mPaypalDetailObj.email.equals("null")) {
						mCert_Email.setText(mPaypalDetailObj.email);
					}

					if (!mPaypalDetailObj.address.equals("null")) {
						mCert_Address.setText(mPaypalDetailObj.address);
					}

					if (!mPaypalDetailObj.memo.equals("null")) {
						mCert_Memo.setText(mPaypalDetailObj.memo);
					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			} else if (getClassName(msg).equals(AddPaypalOrderOverEvent.class.getName())) {
				// The order was recorded, so only panel three is shown; its message text comes
				// from the GetPaypalMsgEvent queued along with it.
				mOrderMsgTextView.setVisibility(View.GONE);
				mOrderlayout1.setVisibility(View.GONE);
				mOrderlayout2.setVisibility(View.GONE);
				mOrderlayout3.setVisibility(View.VISIBLE);

			} else if (getClassName(msg).equals(GetPaypalMsgEvent.class.getName())) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

				try {

					String data = (String) msg.obj;
					Document doc = factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
					Element node = doc.getDocumentElement();

					NodeList list = node.getElementsByTagName("message");

					BelleRoLog.e("in: ");

					// Only the first message element is shown, in panel three's info text.
					if (list.getLength() > 0) {

						Element e = (Element) list.item(0);
						BelleRoLog.e("message: " + e.getFirstChild().getNodeValue());
						mCert_message.setText(e.getFirstChild().getNodeValue());

					}

				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}

			} else if (getClassName(msg).equals(GetExpressCheckoutDetailEvent.class.getName())) {

				// PaypalDetailObject is a shared instance filled from the checkout details; its
				// PAYERID and the current mTotal text are what the payment request charges.
				PaypalDetailObject mObject = PaypalDetailObject.getInstance();
				mObject.setDetailData((String) msg.obj);
				DoExpressCheckoutPaymentEvent mEvent = new DoExpressCheckoutPaymentEvent(
						mContext, mObject.PAYERID, mTotal.getText().toString());
				mEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mEvent);

			} else if (getClassName(msg).equals(SetExpressCheckoutEvent.class.getName())) {
				// The token is stored in Utility because both the login URL and the later detail
				// request read it from there.
				Utility.setPaypalToken((String) msg.obj);
				showPaypalLogin(Utility.getPaypalLoginUrl() + Utility.getPaypalToken());
			} else if (getClassName(msg).equals(DoExpressCheckoutPaymentEvent.class.getName())) {
				PaypalResultObject result = new PaypalResultObject();
				result.setPaypalResult((String) msg.obj);
				// Any ACK other than SUCCESS, compared without regard to case, shows a failure
				// dialog and stops, so no order is recorded.
				if (!result.ACK.equalsIgnoreCase("SUCCESS")) {
					new AlertDialog.Builder(mContext).setMessage(R.string.dialog_trade_faild).setPositiveButton(R.string.dialog_ok, null).show();
					return;
				}

				// The contact fields are read at payment time, so edits made while the PayPal page
				// was open are what get saved.
				String payer_name = mCert_Name.getText().toString();
				String phone = mCert_Phone.getText().toString();
				String mail = mCert_Email.getText().toString();
				String address = mCert_Address.getText().toString();
				String note = mCert_Memo.getText().toString();

				AddPaypalOrderOverEvent mEvent = new AddPaypalOrderOverEvent(
						mContext, Utility.getAID(), Utility.getWMID(), CID,
						fb_id, payer_name, phone, mail, address, note, SG_TOTAL);
				// The message request rides as a sub-event of the order request; mHandler receives
				// both, switching to panel three and then filling in its message.
				mEvent.addSubEvent(new GetPaypalMsgEvent(mContext, Utility.getAID(), CID,
						MOID, APID));
				mEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mEvent);
			}
		}
	};

	/** PayPal's login page; when the buyer is sent back to the return URL, the checkout's details are read. */
	private void showPaypalLogin(String url) {
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light_NoTitleBar);
		dialog.setContentView(R.layout.view_paypal_login);
		WebView web = (WebView) dialog.findViewById(R.id.paypal_web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// Both marker prefixes must match the return and cancel URLs passed to
				// SetExpressCheckoutEvent in onClick. Success queues the detail request, cancel
				// only closes the dialog, and any other URL returns false so the WebView loads it
				// in place.
				if (u.startsWith("https://success")) {
					GetExpressCheckoutDetailEvent event = new GetExpressCheckoutDetailEvent(mContext, Utility.getPaypalToken());
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				} else if (!u.startsWith("https://cancle")) {
					return false;
				}
				dialog.dismiss();
				// Returning true keeps the WebView from trying to load the marker URL itself.
				return true;
			}
		});
		web.loadUrl(url);
		dialog.show();
	}

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	@Override
	public void onDrawerClosed() {
		// isOpen is what onTouch reads; clearAnimation drops the held open rotation before the
		// reverse one starts.
		isOpen = false;
		mArrow.clearAnimation();
		mArrow.startAnimation(reverseAnimation);
	}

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
	 * Unlocks the drawer and reloads only the item list; freight is not requested again here.
	 */
	public void updateCert() {
		mSlidingDrawer.setLocked(false);
		if (isReady_CID) {
			GetPaypalOderEvent event = new GetPaypalOderEvent(mContext, Utility.getAID(),
					Utility.getWMID(), null, CID);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}

	/**
	 * Measures a view that has no parent yet, so its size is known before it is added. A positive
	 * layout height is used exactly; anything else is measured unbounded so the view takes its
	 * content height. Missing params default to fill-parent width and wrap-content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// swallow touches while the drawer is open
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (isOpen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the drawer's own state, not the isOpen field.
	 */
	public boolean isOpened() {
		return mSlidingDrawer.isOpened();
	}

	public void close() {
		mSlidingDrawer.animateClose();
	}

	@Override
	public void onClick(View v) {
		// Each step switches panels by showing exactly one of the message view and the three order
		// layouts.
		switch (v.getId()) {
		// Moves to the contact form and fetches saved contact data to prefill it.
		case R.id.order_step_one_click:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			GetPaypalUserInfoEvent event = new GetPaypalUserInfoEvent(mContext, Utility.getAID(),
					CID, Utility.getWMID(), fb_id);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
			break;
		case R.id.mall_step2_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.VISIBLE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		case R.id.mall_step3_pre:
			mOrderMsgTextView.setVisibility(View.GONE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.VISIBLE);
			mOrderlayout3.setVisibility(View.GONE);
			break;
		case R.id.mall_clear_data_button:
			mCert_Name.setText("");
			mCert_Phone.setText("");
			mCert_Email.setText("");
			mCert_Address.setText("");
			mCert_Memo.setText("");
			break;
		// Validates the form and, after confirmation, starts checkout with the footer's total.
		case R.id.mall_step2_ok: {

			String name = mCert_Name.getText().toString();
			String phone = mCert_Phone.getText().toString();
			String mail = mCert_Email.getText().toString();
			String address = mCert_Address.getText().toString();
			String note = mCert_Memo.getText().toString();

			Pattern name_pattern = Pattern.compile("[\\u4E00-\\u9FA5]+");
			Matcher m = name_pattern.matcher(name);

			String message = "";

			// An address that LCRMUtility rejects brings up a dialog with the mail error; the
			// check below decides separately whether checkout may start.
			if (!LCRMUtility.isEmail(mCert_Email.getText().toString())) {
				if (!LCRMUtility.isEmail(mCert_Email.getText().toString())) {
					message += mContext.getResources().getString(R.string.dialog_mail_err) + "\n";
				}

				new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(
						mContext.getResources().getString(R.string.dialog_ok), null).show();
			}

			// Linkify.addLinks returns true when it finds an email address in the text, and it
			// adds link spans to that field as a side effect; name and phone must also be
			// non-empty.
			if (name.length() > 0 && phone.length() > 0 && Linkify.addLinks(mCert_Email.getText(), Linkify.EMAIL_ADDRESSES)) {

				new AlertDialog.Builder(mContext).setMessage(
						mContext.getResources().getString(R.string.dialog_send_msg)).setNegativeButton(
						mContext.getResources().getString(R.string.dialog_cancel), null).setPositiveButton(
						mContext.getResources().getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// These return and cancel addresses are the prefixes that the
								// WebViewClient in showPaypalLogin watches for.
								SetExpressCheckoutEvent mEvent = new SetExpressCheckoutEvent(
										mContext, mTotal.getText().toString(),
										"https://success", "https://cancle");
								mEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(mEvent);
							}
						}).show();
			} else {

				// Only the first empty field is reported and focused, name before phone; a bad
				// email alone gets no toast here because the dialog above has already shown it.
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
		}
		// Finishes checkout: shows the message view, closes the drawer and sets the badge to "(0)"
		// without clearing mContentList; the next order-list response restores the real count.
		case R.id.mall_step3_ok:
			mOrderMsgTextView.setVisibility(View.VISIBLE);
			mOrderlayout1.setVisibility(View.GONE);
			mOrderlayout2.setVisibility(View.GONE);
			mOrderlayout3.setVisibility(View.GONE);
			mSlidingDrawer.animateClose();
			mCert_Count.setText("(0)");
			break;
		}
	}

}
