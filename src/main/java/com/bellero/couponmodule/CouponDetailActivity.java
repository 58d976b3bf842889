/*
 * Shows one coupon's details and lets the user claim it and mark it as a favourite. The coupon
 * arrives as a serialized intent extra. initView queues a detail request, and onResume, when an
 * account exists, asks for claim status and favourite state. Every request is queued on the
 * ConnectionService singleton with mHandler attached, and mHandler routes each reply by event
 * class name, parses its XML body and updates the views. Claiming or favouriting without an
 * account opens a login screen and records the pending action in mIsAsk or mIsAdd, which
 * mLoginReceiver replays when the login broadcast arrives.
 */
package com.bellero.couponmodule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.AddMyFavorEvent;
import com.bellero.couponmodule.connection.event.AskCouponEvent;
import com.bellero.couponmodule.connection.event.DelMyFavorEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetAskStatusEvent;
import com.bellero.couponmodule.connection.event.GetCouponDetailEvent;
import com.bellero.couponmodule.connection.event.GetMyFavorListEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponDetailObject;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key under which the caller passes the serialized CouponObject; initView reads
	 * it back with getSerializableExtra.
	 */
	public static final String COUPON = "coupon";
	
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnGet;
	private ImageView mBtnSearch;
	private ImageView mBtnMore;
	private ImageView mCouponImg;
	private ImageView mAddFavor;
	private ImageView mBtnGetImage;
	private TextView mTopTitle;
	private TextView mTitle;
	private TextView mMode;
	private TextView mDate;
	private TextView mAddres;
	private TextView mStore;
	private TextView mCount;
	private TextView mGetText;
	private WebView mWebDetail;
	private EditText mSearchEdit;
	
	/**
	 * Set when claiming was tapped without an account; the login receiver resends the claim and
	 * clears it.
	 */
	private boolean mIsAsk = false;
	/**
	 * Set when the favourite icon was tapped without an account; the login receiver replays the
	 * add or delete and clears it.
	 */
	private boolean mIsAdd = false;
	/**
	 * True while the search box is shown; the search button toggles on it and the GO action resets
	 * it to false.
	 */
	private boolean mIsSearch = false;
	private boolean mIsNoCuopon = false;
	/**
	 * Set once a claim reply carries an order number or the status reply reports code "1"; the
	 * detail renderer reads it so a refreshed detail keeps the button in the claimed state.
	 */
	private boolean mIsCuoponGet = false;
	
	/**
	 * Coupon passed in by the caller; its moid, apid, cid and sg_id identify it in every request
	 * this screen sends.
	 */
	private CouponObject mCoupon;
	private CouponDetailObject mCouponDetail;
	/**
	 * Prints both ends of the validity period, which the detail renderer joins with "~".
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    setContentView(R.layout.activity_coupon_detail);
	    
	    initView();
	    // From TIRAMISU onward the export flag is passed; RECEIVER_NOT_EXPORTED keeps other apps
	    // from delivering the login broadcast here. onDestroy unregisters the receiver in both
	    // branches.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED), Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	registerReceiver(mLoginReceiver, new IntentFilter(LCRM.ACTION_LOGIN_COMPLETED));
	    }
    }

	/**
	 * Binds the views, reads the coupon from the intent, queues the detail request and wires the
	 * listeners. It must run after setContentView, because findViewById searches the inflated
	 * layout.
	 */
	private void initView() {
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnSearch = (ImageView)findViewById(R.id.btn_search);
		mBtnMore = (ImageView)findViewById(R.id.btn_more);
		mCouponImg = (ImageView)findViewById(R.id.coupon_img);
		mAddFavor = (ImageView)findViewById(R.id.btn_add_favor);
		mBtnGetImage = (ImageView)findViewById(R.id.btn_get_coupon_img);
        mTopTitle = (TextView)findViewById(R.id.shop_title);
        mTitle = (TextView)findViewById(R.id.coupon_name);
        mMode = (TextView)findViewById(R.id.coupon_data_type);
        mDate = (TextView)findViewById(R.id.coupon_data_date);
        mStore = (TextView)findViewById(R.id.coupon_data_shop);
        mCount = (TextView)findViewById(R.id.coupon_data_count);
        mAddres = (TextView)findViewById(R.id.coupon_data_address);
        mGetText = (TextView)findViewById(R.id.btn_get_coupon_text);
        mBtnGet = (RelativeLayout)findViewById(R.id.btn_get_coupon);
        mWebDetail = (WebView)findViewById(R.id.coupon_detail_web);
        mSearchEdit = (EditText)findViewById(R.id.search_edit);
        
        mCoupon = (CouponObject) getIntent().getSerializableExtra(CouponDetailActivity.COUPON);
        mTopTitle.setText(mCoupon.title);
        if (mCoupon != null) {
        	// The detail request is queued once per creation; its reply arrives in mHandler, which
        	// fills the views.
        	GetCouponDetailEvent event = new GetCouponDetailEvent(mContext,
        															mCoupon.moid, 
        															mCoupon.apid, mCoupon.cid, mCoupon.sg_id);
    		event.setHandler(mHandler);
    		ConnectionService.getInstance().addAction(event);
        }
        
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 // Only the GO action starts a search. The box is hidden and cleared and the
				 // keyboard dismissed first, with mIsSearch reset to match, so the screen is
				 // closed when the user comes back.
				 if (actionId == EditorInfo.IME_ACTION_GO) {
					 String searchString = v.getText().toString();
					 mSearchEdit.setVisibility(View.GONE);
					 mSearchEdit.setText("");
					 mSearchEdit.clearFocus();
					 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					 mIsSearch = false;
					 
					 // The search screen gets the app id from Utility and the coupon's moid, apid
					 // and cid alongside the typed text.
					 Intent it = new Intent(mContext,CouponSearchActivity.class);
					 it.putExtra("aid", Utility.getAID());
					 it.putExtra("moid", mCoupon.moid);
					 it.putExtra("apid", mCoupon.apid);
					 it.putExtra("cid", mCoupon.cid);
					 it.putExtra("search", searchString);
					 mContext.startActivity(it);
					 ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				 }
				 // Returning false lets the default editor handling run as well, for GO and for
				 // every other action.
				 return false;
			}
		});
        
        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        mAddFavor.setOnClickListener(this);
        mBtnGet.setOnClickListener(this);
	}

	@Override
    protected void onResume() {
	    // Runs on every return to the screen, including after the login screen closes, so claim
	    // status and favourite state are refetched for the current account; with no account
	    // nothing is sent and the views keep their state.
	    super.onResume();
	    if (LCRMUtility.getUserAccount(mContext) != null) {
	    	GetAskStatusEvent event = new GetAskStatusEvent(mContext,
					mCoupon.cid,
					mCoupon.sg_id,
					LCRMUtility.getUserAccount(mContext)
							.card_num);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
	    	GetMyFavorListEvent event2 = new GetMyFavorListEvent(mContext,
	    			mCoupon.cid,
	    			LCRMUtility.getUserAccount(mContext).card_num,
	    			null,
	    			mCoupon.sg_id);
			event2.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event2);
	    }
    }

	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registration in onCreate so the receiver does not outlive the activity.
	    unregisterReceiver(mLoginReceiver);
    }

	@Override
    public void onClick(View v) {
		// Dispatches by view id. Back finishes with the push_right animations, while forward
		// navigation in this class uses push_left.
		if (v.getId() == R.id.btn_back) {
			CouponDetailActivity.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_search) {
			// First tap shows the box, focuses it and forces the keyboard up; second tap hides,
			// clears and unfocuses it and dismisses the keyboard.
			if (!mIsSearch) {
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				mIsSearch = true;
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			} else {
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				mIsSearch = false;
			}
		} else if (v.getId() == R.id.btn_more) {
			Intent it = new Intent(mContext,CouponMoreActivity.class);
			it.putExtra("cid", mCoupon.cid);
			it.putExtra("moid", mCoupon.moid);
			it.putExtra("apid", mCoupon.apid);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.btn_add_favor) {
			// Without an account the tap is remembered in mIsAdd and a login screen opens:
			// IndexActivity when Utility.getLogiType() returns "1", ModeLoginActivity for any
			// other value. The pending favourite is replayed by mLoginReceiver once the login
			// broadcast arrives.
			if (LCRMUtility.getUserAccount(mContext) == null) {
				mIsAdd = true;
				Intent it = null;
				if (Utility.getLogiType().equals("1")) {
					it = new Intent(mContext,IndexActivity.class);
				} else {
					it = new Intent(mContext,ModeLoginActivity.class);
				}
				it.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(it, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			} else {
				// The icon's selected state stands for the current favourite state, so a selected
				// icon sends a delete and an unselected one an add; the icon itself changes only
				// when the reply reaches mHandler.
				if (mAddFavor.isSelected()) {
					DelMyFavorEvent event = new DelMyFavorEvent(mContext,
							mCoupon.cid,
							mCoupon.sg_id,
							LCRMUtility.getUserAccount(mContext)
									.card_num);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				} else {
					AddMyFavorEvent event = new AddMyFavorEvent(mContext,
							mCoupon.cid,
							mCoupon.sg_id,
							LCRMUtility.getUserAccount(mContext)
									.card_num);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}
			}
		} else if (v.getId() == R.id.btn_get_coupon) {
			// Claiming needs the account's card number; without an account the claim is parked in
			// mIsAsk and the same login flow as for favourites starts.
			if (LCRMUtility.getUserAccount(mContext) != null) {		
				AskCouponEvent event = new AskCouponEvent(mContext,
								mCoupon.cid,
								mCoupon.apid,
								LCRMUtility.getUserAccount(mContext)
										.card_num,
								mCoupon.sg_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			} else {
				mIsAsk = true;
				Intent it = null;
				if (Utility.getLogiType().equals("1")) {
					it = new Intent(mContext,IndexActivity.class);
				} else {
					it = new Intent(mContext,ModeLoginActivity.class);
				}
				it.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(it, 1001);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}
	}
	/**
	 * Handles the login-completed broadcast: registers the new account with the server, then
	 * replays whichever action opened the login. A broadcast without an account extra does
	 * nothing.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if (action.equals(LCRM.ACTION_LOGIN_COMPLETED)) {
		    	AccountObject account = (AccountObject) intent.getSerializableExtra("account");
		    	if (account != null) {	
		    		// The upload carries the app and module ids plus the account's card number,
		    		// name and photo, with two fields passed as null. No handler is set on it, so
		    		// its reply is not processed here.
		    		UploadAccountEvent uploadAccount = new UploadAccountEvent(mContext,
	    				Utility.getAID(),
	    				Utility.getWMID(),
	    				account.card_num,
	    				account.name,
	    				null,
	    				null,
	    				account.photo);
		    		ConnectionService.getInstance().addAction(uploadAccount);
					// resume the action that was pending when the login screen was opened
					if (mIsAdd) {
						// The favourite flag is checked before the claim flag, so one pending
						// action is replayed per broadcast. The card number comes from
						// LCRMUtility, not from the broadcast's account.
						mIsAdd = false;
						if (mAddFavor.isSelected()) {
							DelMyFavorEvent event = new DelMyFavorEvent(mContext,
									mCoupon.cid,
									mCoupon.sg_id,
									LCRMUtility.getUserAccount(mContext)
											.card_num);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						} else {
							AddMyFavorEvent event = new AddMyFavorEvent(mContext,
									mCoupon.cid,
									mCoupon.sg_id,
									LCRMUtility.getUserAccount(mContext)
											.card_num);
							event.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event);
						}
					} else if (mIsAsk) {
						mIsAsk = false;
						AskCouponEvent event = new AskCouponEvent(mContext,
										mCoupon.cid,
										mCoupon.apid,
										LCRMUtility.getUserAccount(mContext)
												.card_num,
										mCoupon.sg_id);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
		    	}
		    }
	    }
    };
	/**
	 * Receives the replies to every request this screen queues. Each branch matches the event
	 * class name via getClassName, acts only when msg.what is 10001, and parses msg.obj as a UTF-8
	 * XML string with a fresh DOM builder. Parse, I/O and builder configuration exceptions are
	 * printed and leave the views unchanged.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(
					GetCouponDetailEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj)
										.getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						NodeList nlDetail = root
								.getElementsByTagName("get_module_content");
						// Only the first get_module_content element is used; with none, the views
						// keep their current text.
						if (nlDetail.getLength() > 0) {
							mCouponDetail = new CouponDetailObject();
							mCouponDetail.setDatas(nlDetail.item(0).getChildNodes());
							mTitle.setText(mCouponDetail.title);
							mMode.setText(mCouponDetail.mode);
							mAddres.setText(mCouponDetail.address);
							mStore.setText(mCouponDetail.store);
							// Parsed so a numeric string such as "007" is shown as 7.
							int count = Integer.parseInt(mCouponDetail.count);
							mCount.setText(count + "");
							Picasso.with(mContext).load(mCouponDetail.icon).into(mCouponImg);
							// The intro fragment is wrapped in a minimal page, and the API host as
							// base URL lets relative links and images in the intro resolve against
							// that host.
							mWebDetail.loadDataWithBaseURL(Utility.getAPIHost(),
				                    "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
				                    + mCouponDetail.intro + "</body></html>", "text/html", "utf-8", null);
							// Limit and count both "0" mark the coupon as gone, so the button is
							// unselected with the claimed text. Otherwise the button follows
							// mIsCuoponGet; for example limit "0", count "5" and no earlier claim
							// give a selected button labelled coupon_get.
							if(mCouponDetail.limit.equals("0") && mCouponDetail.count.equals("0")){
								mIsNoCuopon = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
							}else {
								if (mIsCuoponGet) {
									mBtnGetImage.setSelected(false);
									mGetText.setText(getResources().getString(R.string.coupon_geted));
								} else {
									mBtnGetImage.setSelected(true);
									mGetText.setText(getResources().getString(R.string.coupon_get));
								}
							}
							// sdt/edt are epoch seconds
							mDate.setText(formatter.format(new Date(Long.parseLong(mCouponDetail.sdt)*1000)) + "~"
									+ formatter.format(new Date(Long.parseLong(mCouponDetail.edt)*1000)));
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					AddMyFavorEvent.class.getName())) {
				if (msg.what == 10001) {
					String text = null;
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj)
										.getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						// A positive pgb_id means the add went through and the icon turns
						// selected; a pgb_id of 0 or below leaves it as it was. Any message text
						// is toasted whatever the outcome.
						NodeList nlid = root.getElementsByTagName("pgb_id");
						NodeList nlMsg = root.getElementsByTagName("message");
						if (nlMsg.getLength() > 0) {
							text = ((Element) nlMsg.item(0)).getFirstChild()
									.getNodeValue();
						}
						if (nlid.getLength() > 0) {
							int id = Integer.parseInt(((Element) nlid.item(0))
									.getFirstChild().getNodeValue());
							if (id > 0) {
								mAddFavor.setSelected(true);
							}
						}
						if (text != null) {
							Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					DelMyFavorEvent.class.getName())) {
				if (msg.what == 10001) {
					String text = null;
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj)
										.getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						// Same reply shape as the add, except a positive pgb_id unselects the
						// icon.
						NodeList nlid = root.getElementsByTagName("pgb_id");
						NodeList nlMsg = root.getElementsByTagName("message");
						if (nlMsg.getLength() > 0) {
							text = ((Element) nlMsg.item(0)).getFirstChild()
									.getNodeValue();
						}
						if (nlid.getLength() > 0) {
							int id = Integer.parseInt(((Element) nlid.item(0))
									.getFirstChild().getNodeValue());
							if (id > 0) {
								mAddFavor.setSelected(false);
							}
						}
						if (text != null) {
							Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					AskCouponEvent.class.getName())) {
				if (msg.what == 10001) {
					String text = null;
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj)
										.getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						// Reply to the claim sent from the button or from the login receiver.
						NodeList nlOrder = root.getElementsByTagName("order_number");
						NodeList nlMsg = root.getElementsByTagName("message");
						
						// An order_number counts as a claim only when it is non-empty; an empty
						// element yields an empty text content.
						if (nlOrder.getLength() > 0) {
							String orderId = ((Element) nlOrder.item(0)).getTextContent();
							if (!orderId.equals("")) {
								mIsCuoponGet = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
							}
						}
						
						// A message is toasted and the detail is requested again so the count
						// shown is fresh; because mIsCuoponGet was set above, that redraw keeps
						// the claimed label.
						if (nlMsg.getLength() > 0) {
							text = ((Element) nlMsg.item(0)).getFirstChild().getNodeValue();
							Toast.makeText(mContext, text,Toast.LENGTH_SHORT).show();
							
							GetCouponDetailEvent event = new GetCouponDetailEvent(mContext,
		        															mCoupon.moid,
		        															mCoupon.apid, mCoupon.cid, mCoupon.sg_id);
		    				event.setHandler(mHandler);
		    				ConnectionService.getInstance().addAction(event);
						}
						// An error element gets its own toast, after any message toast.
						NodeList nlError = root.getElementsByTagName("error");
						if(nlError.getLength() > 0){
							text = ((Element) nlError.item(0)).getFirstChild().getNodeValue();
							Toast.makeText(mContext, text,Toast.LENGTH_SHORT).show();
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					GetAskStatusEvent.class.getName())) {
				// Reply to the status query queued in onResume.
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(
								((String) msg.obj)
										.getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						NodeList nlMsg = root.getElementsByTagName("message");
						NodeList nlCode = root.getElementsByTagName("code");
						
						// Only code "1" marks the coupon as already claimed; any other code, or no
						// code element, leaves the button as it is.
						if (nlCode.getLength() > 0) {
							String code = ((Element) nlCode.item(0)).getFirstChild().getNodeValue();
							if (code.equals("1")) {
								mIsCuoponGet = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
							}
						}
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(
					GetMyFavorListEvent.class.getName())) {
				// Reply to the favourite-list query from onResume, sent with this coupon's cid and
				// sg_id and a null third argument.
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
						Document doc = dombuilder.parse(new InputSource(is));
						Element root = doc.getDocumentElement();
						NodeList nlMsg = root.getElementsByTagName("count");
						// The count element decides the icon: exactly 1 selects it, while 0, 2 or
						// a missing element unselect it.
						if (nlMsg.item(0) != null) {
							int count = Integer.valueOf(((Element) nlMsg.item(0)).getFirstChild().getNodeValue()).intValue();
							if (count == 1) {
								mAddFavor.setSelected(true);
							} else {
								mAddFavor.setSelected(false);
							}
						} else {
							mAddFavor.setSelected(false);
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
