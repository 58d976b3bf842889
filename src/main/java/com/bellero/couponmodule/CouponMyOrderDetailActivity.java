/*
 * Shows one coupon order belonging to the logged-in user and lets the user redeem it. onCreate
 * binds the views and reads apid, cid, oid and oct_id from the launching intent. Each onResume
 * with a stored account queues a GetCouponOrderEvent; mHandler parses the XML reply into mDetail
 * and passes it to setDetail. The use-coupon button works only once mDetail is loaded and its
 * write switch is "1". It asks for confirmation, then queues a CheckCouponEvent and shows
 * mProgressDialog, which mHandler dismisses when the reply arrives. The login button either opens
 * a login screen or clears the account and closes this screen.
 */
package com.bellero.couponmodule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.CheckCouponEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponOrderEvent;
import com.bellero.couponmodule.object.CouponOrderDetailObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponMyOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private RelativeLayout mBtnBack;

	private RelativeLayout mBtnUseCoupon;

	private TextView mBtnLogin;
	private WebView mIntro;
	private ImageView mQRImg;
	private TextView mCouponName;
	private TextView mCouponAskDate;
	private TextView mCouponMode;
	private TextView mCouponExplain;
	private TextView mCouponStore;
	private TextView mCouponUseDate;
	private TextView mCouponStatus;
	private TextView mCouponNumber;
	private TextView mCouponAddress;

	/**
	 * Request keys for the order query. onCreate replaces these empty defaults with whatever
	 * getStringExtra returns, which is null when the intent lacks the extra.
	 */
	private String mApid = "";

	private String mCid = "";

	private String mOid = "";
	
	private String mOctid = "";

	/**
	 * The parsed order, null until the first successful order reply. onClick checks it before
	 * offering redemption, and the confirm listener reads its checkno.
	 */
	private CouponOrderDetailObject mDetail;

	private ImageView mCouponStatusBg;

	/**
	 * Formats the server's epoch-second timestamps once setDetail has multiplied them by 1000 into
	 * milliseconds.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Created only when the user confirms redemption. The CheckCouponEvent branch of mHandler
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon_my_order_detail);
		mContext = this;
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnUseCoupon = (RelativeLayout) findViewById(R.id.btn_use_coupon);
		mBtnLogin = (TextView) findViewById(R.id.btn_login);
		mIntro = (WebView) findViewById(R.id.coupon_intro);
		mQRImg = (ImageView) findViewById(R.id.coupon_qr);
		mCouponName = (TextView) findViewById(R.id.coupon_name);
		mCouponAskDate = (TextView) findViewById(R.id.coupon_get_date);
		mCouponMode = (TextView) findViewById(R.id.coupon_mode);
		mCouponExplain = (TextView) findViewById(R.id.coupon_explain);
		mCouponStore = (TextView) findViewById(R.id.coupon_use_store);
		mCouponUseDate = (TextView) findViewById(R.id.coupon_use_date);
		mCouponStatus = (TextView) findViewById(R.id.coupon_use_status);
		mCouponNumber = (TextView) findViewById(R.id.coupon_number);
		mCouponAddress = (TextView) findViewById(R.id.coupon_use_add);
		mCouponStatusBg = (ImageView) findViewById(R.id.bg_coupon_status);
		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		mOid = getIntent().getStringExtra("oid");
		mOctid = getIntent().getStringExtra("oct_id");

		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mCouponStatusBg.setOnClickListener(this);
		mBtnUseCoupon.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only after onCreate. Returning from the login screen
		// opened with request 1001 therefore reloads the order and updates the button label.
		if (LCRMUtility.getUserAccount(mContext) != null) {
			mBtnLogin.setText(mContext.getResources().getString(
					R.string.shop2_more_logout));
			// The stored account's card_num identifies the user to the order query, alongside the
			// intent keys.
			GetCouponOrderEvent mEvent = new GetCouponOrderEvent(mContext,
					mApid, mCid, LCRMUtility.getUserAccount(mContext).card_num,
					mOid,mOctid);
			mEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mEvent);
		} else {
			mBtnLogin.setText(mContext.getResources().getString(
					R.string.shop2_more_login));
		}
	}

	/**
	 * Receives replies from ConnectionService for both event types and tells them apart by
	 * getClassName(msg). Parse errors are printed and leave the screen as it was.
	 */
	EventHandler mHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {
			// 我的卡券單一訂單取回action
			if (getClassName(msg).equals(GetCouponOrderEvent.class.getName())) {
				// Only code 10001 is parsed; any other code leaves the views unchanged.
				if (msg.what == 10001) {
					DocumentBuilderFactory factoryOne = DocumentBuilderFactory
							.newInstance();
					try {
						Document docInfo = factoryOne.newDocumentBuilder()
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));

						Element elementInfo = docInfo.getDocumentElement();
						NodeList daElementDetailList = elementInfo
								.getElementsByTagName("get_content_coupon_order_find");
						// The order needs both the get_content_coupon_order_find element and a
						// nested list element. If only the outer one exists, mDetail is still
						// replaced but setDetail is never called, so the views keep their previous
						// text.
						if (daElementDetailList.getLength() > 0) {
							NodeList daElementPrice = ((Element) daElementDetailList
									.item(0)).getElementsByTagName("list");
							mDetail = new CouponOrderDetailObject();
							mDetail.setDatas(daElementDetailList.item(0)
									.getChildNodes());
							if (daElementPrice.getLength() > 0) {
								mDetail.detail.setDatas(daElementPrice.item(0)
										.getChildNodes());
								setDetail(mDetail);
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
			} else if (getClassName(msg).equals(CheckCouponEvent.class.getName())) {
				// Dismissed before the code check, so the dialog closes whatever code the reply
				// carries.
				if(mProgressDialog.isShowing()){		
					mProgressDialog.dismiss();	
				}	
				if (msg.what == 10001) {
					
					DocumentBuilderFactory factoryOne = DocumentBuilderFactory
							.newInstance();
					try {
						Document docInfo = factoryOne.newDocumentBuilder()
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj)
														.getBytes("utf-8"))));
						Element elementInfo = docInfo.getDocumentElement();
						
						NodeList daElementDetailList = elementInfo.getElementsByTagName("checkno_status");
						NodeList daElementMsg = elementInfo.getElementsByTagName("message");
						
						
						// On checkno_status "1" the button is hidden and the status shows the same
						// used text that setDetail shows for status "2". The badge is also
						// disabled, so the coupon cannot be redeemed twice from this screen.
						if(daElementDetailList.getLength()>0){
							String stmp=((Element)daElementDetailList.item(0)).getFirstChild().getNodeValue();
							if(stmp.equals("1")){
								mBtnUseCoupon.setVisibility(View.GONE);
								mCouponStatus.setText(mContext.getResources().getString(R.string.coupon_more_status_2));
								mCouponStatusBg.setEnabled(false);
							}							
						}
						
						// Any message element in the reply is shown as a toast, whatever the
						// status value.
						if(daElementMsg.getLength()>0){
							String smsg=((Element)daElementMsg.item(0)).getFirstChild().getNodeValue();
							Toast.makeText(mContext, smsg, Toast.LENGTH_SHORT).show();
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

	/**
	 * Fills every view from a parsed order. The rdt, sdt and edt fields are epoch seconds, so each
	 * is multiplied by 1000 before building a Date. Long.parseLong throws NumberFormatException if
	 * one of them is empty or not numeric.
	 */
	void setDetail(CouponOrderDetailObject object) {
		// The intro HTML fragment is wrapped in a minimal page and loaded with the API host as
		// base URL, so relative links and images inside it resolve against that host.
		mIntro.loadDataWithBaseURL(
				Utility.getAPIHost(),
				"<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
						+ object.detail.sg_intro + "</body></html>",
				"text/html", "utf-8", null);
		// An empty qr_pic skips loading and leaves the ImageView as the layout defines it.
		if(!object.qr_pic.equals("")){
			Picasso.with(mContext).load(object.qr_pic).into(mQRImg);
		}
		mCouponName.setText(object.detail.sg_name);
		mCouponAskDate.setText(formatter.format(new Date(Long.parseLong(object.rdt) * 1000)));
		mCouponNumber.setText(object.order_number);
		mCouponAddress.setText(object.detail.sg_address);
		mCouponMode.setText(object.detail.sg_mode);
		mCouponExplain.setText(object.detail.sg_explain);
		mCouponStore.setText(object.detail.sg_store);
		// Shown as a range: the start and end stamps, each formatted as yyyy.MM.dd, joined by " ~
		// ".
		mCouponUseDate.setText(formatter.format(new Date(Long
				.parseLong(object.sdt) * 1000))
				+ " ~ "
				+ formatter.format(new Date(Long.parseLong(object.edt) * 1000)));
		
		// Status "0" shows the unused text and deselects the badge. Status "2" shows the used text
		// and disables the badge. Any other value leaves the layout's text and state.
		if (object.detail.checkno_status.equals("0")) {
			mCouponStatus.setText(mContext.getResources().getString(
					R.string.coupon_more_status_1));
			mCouponStatusBg.setSelected(false);
		} else if (object.detail.checkno_status.equals("2")) {
			mCouponStatus.setText(mContext.getResources().getString(
					R.string.coupon_more_status_2));
			mCouponStatusBg.setEnabled(false);

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_login) {
			// With no stored account, Utility.getLogiType() chooses the login screen: "1" opens
			// IndexActivity, and anything else opens ModeLoginActivity.
			if (LCRMUtility.getUserAccount(mContext) == null) {
				Intent mIndexIntent;
				if (Utility.getLogiType().equals("1")) {
					mIndexIntent = new Intent(mContext, IndexActivity.class);
				} else {
					mIndexIntent = new Intent(mContext,
							ModeLoginActivity.class);
				}
				mIndexIntent.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(mIndexIntent, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				// Logging out clears the stored account, resets the label and closes this screen.
				LCRMUtility.setUserAccount(mContext, null);
				mBtnLogin.setText(mContext.getResources().getString(
						R.string.shop2_more_login));
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		} else if(v.getId() == R.id.btn_use_coupon){
			// Redemption is offered only once an order has loaded and its coupon_write_switch is
			// "1"; otherwise the tap does nothing.
			if(mDetail != null && mDetail.coupon_write_switch.equals("1")){
				
				new AlertDialog.Builder(mContext)
			    .setTitle(mContext.getResources().getString(R.string.coupon_get_confirm_title))
			    .setMessage(mContext.getResources().getString(R.string.coupon_get_confirm_msg))
			    .setPositiveButton(mContext.getResources().getString(R.string.coupon_get_confirm_ok), new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	// Sends the order's checkno with "2". The progress dialog is created right
			        	// after queuing and stays until mHandler handles the CheckCouponEvent
			        	// reply.
			        	CheckCouponEvent mEvent = new CheckCouponEvent(mContext, mDetail.detail.checkno, "2");
			    		mEvent.setHandler(mHandler);
			    		ConnectionService.getInstance().addAction(mEvent);
		    			mProgressDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.waiting_zh));	
			        }
			    })
			    .setNegativeButton(mContext.getResources().getString(R.string.coupon_get_confirm_cancel), new DialogInterface.OnClickListener() {
			        // Cancel only closes the dialog.
			        public void onClick(DialogInterface dialog, int which)
			        {
			           
			        }
			    })
			    .show();
			}
		}
	}
}
