/*
 * Shows the logged-in user's coupon orders as a paged, pull-to-refresh list, and opens a detail
 * screen when an order is tapped. onCreate wires the views and registers a login broadcast
 * receiver. onResume resets the offset to 0 and, if an account is stored, queues a
 * GetCouponOrderEvent through ConnectionService; otherwise it shows the login prompt. Replies
 * reach mHandler, which parses the XML "list" elements into mOrderList, the same list the adapter
 * draws. It then advances mStartCount by the number of items received and turns further pulls on
 * or off.
 */
package com.bellero.couponmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponOrderEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponOrderObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class CouponMyOrderActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mBtnBack;
	private RelativeLayout mNoDataLayout;
	private RelativeLayout mNoLoginLayout;

	private RefreshableListView mMyOrderListView;
	
	private TextView mBtnLogin;
	
	private MyOrderAdapter  mMyOrderAdapter;
	
	/**
	 * Defaults are replaced in onCreate by intent extras, and become null when the launching
	 * intent lacks them. Both values are forwarded with each order request and to the detail
	 * screen.
	 */
	private String mApid = "";
	private String mCid = "";
	/**
	 * Offset of the next page, kept as a decimal string; while it is "0", the next reply replaces
	 * the list instead of appending to it.
	 */
	private String mStartCount = "0";
	
	/**
	 * The adapter shares this list by reference, so mHandler's clear and add calls followed by
	 * notifyDataSetChanged are all it takes to redraw.
	 */
	private List<CouponOrderObject> mOrderList = new ArrayList<CouponOrderObject>();
	
	private Context mContext;

	/**
	 * Used by getView to render each order's rdt as year.month.day.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_my_order);
		
		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		
		mNoDataLayout = (RelativeLayout) findViewById(R.id.no_order_layout);
		mNoLoginLayout = (RelativeLayout) findViewById(R.id.no_login_layout);
		
		mMyOrderListView = (RefreshableListView) findViewById(R.id.my_order_list);
		
		mBtnLogin = (TextView) findViewById(R.id.btn_login);

		mMyOrderAdapter  = new MyOrderAdapter(this,mOrderList);
		mMyOrderListView.setAdapter(mMyOrderAdapter);
		
		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		mMyOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext, CouponMyOrderDetailActivity.class);
				intent.putExtra("apid", mApid);
				intent.putExtra("cid", mCid);
				intent.putExtra("oid", mOrderList.get(position).oid);
				intent.putExtra("oct_id", mOrderList.get(position).oct_id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		mMyOrderListView.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh asks for the page starting at the current mStartCount, which is the next
				// page rather than a reload. It reads the stored account and only ends the
				// refresh when no user is logged in.
				AccountObject account = LCRMUtility.getUserAccount(mContext);
				if (account == null) {
					mMyOrderListView.onRefreshComplete();
					return;
				}
				GetCouponOrderEvent event = new GetCouponOrderEvent(mContext, mApid, mCid,
						account.card_num, mStartCount);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);	
			}
		});
		// RECEIVER_NOT_EXPORTED only exists from API 33 and keeps broadcasts from other apps out
		// of mLoginReceiver; older versions fall back to the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (LCRMUtility.getUserAccount(mContext) != null) {
			mNoLoginLayout.setVisibility(View.GONE);
			// Reset before the request is built so its reply takes the clear branch in mHandler
			// and replaces rows from an earlier visit instead of appending to them.
			mStartCount = "0";
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout));
			GetCouponOrderEvent event = new GetCouponOrderEvent(mContext, mApid, mCid,
					LCRMUtility.getUserAccount(mContext).card_num, mStartCount);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login));
			mNoLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		} else if(view.getId() == R.id.btn_login) {
			if (LCRMUtility.getUserAccount(mContext) == null) {
				Intent intent;
				// A login type of "1" selects IndexActivity; any other value opens
				// ModeLoginActivity.
				if(Utility.getLogiType().equals("1")){
					intent	= new Intent(mContext,IndexActivity.class);
				}else{
					intent	= new Intent(mContext,ModeLoginActivity.class);
				}
				intent.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			} else {
				// Logout only clears the stored account and shows the login overlay; mOrderList is
				// left as it is, and onResume requests nothing while no account exists.
				LCRMUtility.setUserAccount(mContext, null);
				mNoLoginLayout.setVisibility(View.VISIBLE);
				mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_login));
			}
		}
	}
	
	/**
	 * Responds only to LCRM.ACTION_LOGIN_COMPLETED when it carries an account. It uploads that
	 * account; onResume reloads orders from offset 0.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
				AccountObject acc = (AccountObject) intent.getSerializableExtra("account");
				if (acc != null) {
					//LCRM账号登陆后上传
					UploadAccountEvent event = new UploadAccountEvent(mContext, 
							Utility.getAID(), Utility.getWMID(), 
							acc.card_num, acc.name, null, null, acc.photo);
					// No handler is set on the upload, so its reply never reaches mHandler.
					ConnectionService.getInstance().addAction(event);
					
					mNoLoginLayout.setVisibility(View.GONE);
					
					mBtnLogin.setText(mContext.getResources().getString(R.string.shop2_more_logout));
				}
			}
		}
	};
	
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// getClassName tells which event produced the message; replies from any event other
			// than GetCouponOrderEvent fall through and are ignored.
			String event = getClassName(msg);
			if (event.equals(GetCouponOrderEvent.class.getName())) {
				// Only what 10001 is handled as a successful reply whose obj is the XML response
				// text; every other code only ends the pull.
				if(msg.what == 10001){
					DocumentBuilderFactory domfac=DocumentBuilderFactory.newInstance();
					// Do not resolve external entities from the server response
					try {
						// If the parser does not support a feature, the exception is swallowed and
						// parsing continues with the factory's defaults.
						domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
						domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
					}
				    DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						// The reply text is encoded to UTF-8 bytes so the parser reads a byte
						// stream.
						InputSource is=new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
						Document doc = dombuilder.parse(is);
						Element root = doc.getDocumentElement();
						// Matches "list" elements at any depth under the root, in document order;
						// each one becomes one order.
						NodeList datas=root.getElementsByTagName("list");
						
						// This must run before the loop: at offset "0" the page replaces the list,
						// and at any other offset it is appended after the rows already loaded.
						if(mStartCount.equals("0")){
							mOrderList.clear();
						}

						// An empty page leaves mNoDataLayout's visibility as it was.
						if(datas.getLength() > 0){
							mNoDataLayout.setVisibility(View.GONE);
							for (int i = 0; i < datas.getLength(); i++) {
								CouponOrderObject obj = new CouponOrderObject();
								NodeList detailDatas = datas.item(i).getChildNodes();
								// setDatas fills the order's fields from the child nodes of this
								// "list" element.
								obj.setDatas(detailDatas);
								mOrderList.add(obj);
							}
						}
						mMyOrderListView.onRefreshComplete();
						int length = datas.getLength();
						int pageNum = 0;
						try{
							// Reads the text of the first "page" element as the page size. If the
							// element is missing or not numeric, pageNum stays 0, so length < 0 is
							// false and pulling stays enabled.
							pageNum = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
						}	
						// For example, with a page size of 10, receiving 7 orders means this was
						// the last page and pulling is turned off; receiving 10 keeps it on.
						if (length < pageNum) {
							mMyOrderListView.setRefreshable(false);
						} else {
							mMyOrderListView.setRefreshable(true);
						}
						// Advances the offset by the number of items just received; for example,
						// "10" plus 7 gives "17", the start of the next pull.
						mStartCount = Integer.toString(Integer.valueOf(mStartCount)+length);
						mMyOrderAdapter.notifyDataSetChanged();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				} else {
					// A failed page ends the pull too, so the user can pull for it again.
					mMyOrderListView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * Draws the activity's mOrderList through the reference passed in, so getCount follows every
	 * change mHandler makes to that list.
	 */
	class MyOrderAdapter extends BaseAdapter {

		Context mContext;
		List<CouponOrderObject> mList = new ArrayList<CouponOrderObject>();
		LayoutInflater mInflater;

		public MyOrderAdapter(Context mContext, List<CouponOrderObject> mList) {
			this.mContext = mContext;
			this.mList = mList;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is being recycled; its subviews are cached in
			// a ViewHolder stored as the view's tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_coupon_order_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.coupon_date);
				holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
				holder.mode = (TextView) convertView.findViewById(R.id.coupon_mode);
				holder.number = (TextView) convertView.findViewById(R.id.coupon_number);
				holder.explain = (TextView) convertView.findViewById(R.id.coupon_explain);
				holder.status = (TextView) convertView.findViewById(R.id.coupon_status);
				holder.bg = (RelativeLayout) convertView.findViewById(R.id.coupon_status_bg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).name);
			holder.mode.setText(mList.get(position).mode);
			// rdt holds seconds since the epoch as a string; multiplying by 1000 gives the
			// milliseconds Date expects, so "1500000000" becomes 1500000000000.
			holder.date.setText(formatter.format(new Date(Long.parseLong(mList.get(position).rdt) * 1000))+"");
			holder.number.setText(mList.get(position).order_number);
			// Only status "0" and "2" set the status text and background colour; any other value
			// sets neither, so a recycled row keeps whatever status it showed before.
			if(mList.get(position).checkno_status.equals("0")){
				holder.status.setText(mContext.getResources().getString(R.string.coupon_more_status_1));
				holder.bg.setBackgroundResource(R.color.coupon_status_1);
			}else if(mList.get(position).checkno_status.equals("2")){
				holder.status.setText(mContext.getResources().getString(R.string.coupon_more_status_2));
				holder.bg.setBackgroundResource(R.color.coupon_status_3);
			}
			holder.explain.setText(mList.get(position).explain);
			return convertView;
		}

	}

	/**
	 * Holds the row subviews found once in getView, so they can be reused when the row view is
	 * recycled.
	 */
	class ViewHolder {
		
		TextView date;
		TextView name;
		TextView mode;
		TextView number;
		TextView explain;
		TextView status;
		RelativeLayout bg;
	}
}
