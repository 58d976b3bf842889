/*
 * Shows one reservable drink product and lets the user pick a pickup slot, choose options and add
 * it to the cart. On creation it queues three requests on the shared ConnectionService: the cart
 * message, the product details and the default reserve slot. mHttpHandler parses each XML reply,
 * picks the branch by the event's class name, and fills the views. Option rows send their group
 * index to mSpecHandler, which opens a dialog backed by GoodsSpecAdapter; that adapter records
 * each pick in mSelectSpecList. Add-to-cart checks cstm_id, the count and the options, then sends
 * a BranchAddCartEvent. If a login is needed it sets isBuyClick first, so the login receiver or
 * onRestart can finish the purchase afterwards.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a703.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetReserveDateEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a703.object.ReserveDateDetailObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.BranchCertSlidingDrawer;

/**
 * Every view given this listener is handled in onClick, which branches on the view id.
 */
public class DrinkReserveActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private RelativeLayout mBtnAmount, mBtnHot, mBtnSweet, mBtnBack, mBtnAddCart, mBtnQAndA;
	private TextView mGoodNameTW, mGoodNameEN, mSpecialPrice, mPrice, mTitle;
	private ViewPager mHeaderPager;
	private TextView mSelectAmount, mSelectSweet, mSelectHot, mReserveInfo, mDeliverTime, mSelectTime;
	private LinearLayout mDotLayout, mSpecListLayout;
	private ImageView[] dotsHeader;
	/**
	 * Header pager pages; MyPagerAdapter reads them by position modulo the list size.
	 */
	private List<View> mListViews = new ArrayList<View>();
	private MyPagerAdapter mPagerAdapter;
	/**
	 * The first six ids come from intent extras and are null when absent. cstm_id is the chosen
	 * reserve slot: it is set by the reserve-date reply or by the date picker result. While it is
	 * null, the add-to-cart button refuses to proceed.
	 */
	private String aid, moid, apid, cid, cps_id, sg_id, cstm_id;
	private RelativeLayout mLogin, mSpecLayout;
	/**
	 * At most one entry per option group the user has picked in. When its size equals the size of
	 * mSpecList, every group has a choice.
	 */
	private List<SelectObj> mSelectSpecList = new ArrayList<SelectObj>();
	private TextView mReadMore;
	private EditText mInputCount;
	private WebView mGoodInfo;
	private ProgressDialog proDialog;
	private ImageView mBtnMember;
	private ImageView mAddFavor;
	/**
	 * Set when add-to-cart needed a login first. The login receiver or syncWithLCRM clears it
	 * before retrying the purchase, so the retry happens at most once per tap.
	 */
	private boolean isBuyClick = false;
	private TextView mItemRemark;
	/**
	 * A single dialog reused for every option group; mSpecHandler replaces its content before each
	 * show.
	 */
	private Dialog mSpecDialog;
	private GoodsSpecAdapter mGoodsSpecAdapter;
	/**
	 * Option groups in the order they appear in the product reply. A group's index is also its row
	 * index in mSpecListLayout and the what code sent to mSpecHandler.
	 */
	private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();
	private PicImageView mGoodPic;
	private LinearLayout mReserveTimeLayout;
	private TextView mNoReserveAble;
	RelativeLayout mDialogBack;
	TextView mDialogTitle;

	/**
	 * Set by the login receiver so the next onRestart does not sync a second time; onRestart
	 * clears it instead.
	 */
	private boolean mIsLogin = false;

	// join cart library
	private BranchCertSlidingDrawer mShoppingCert;

	/**
	 * Runs when the login screen broadcasts completion. It stores the account, swaps the login
	 * button for the member button, refreshes the cart count and favourite state, and resumes a
	 * pending add-to-cart.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {

			if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
				mIsLogin = true;

				// Without an "account" extra, only mIsLogin changes; the buttons and pending
				// purchase stay as they were.
				AccountObject obj = (AccountObject)intent.getSerializableExtra("account");
				if (obj != null)
				{
					// Stores the account so later getUserAccount calls in onClick, onRestart and
					// syncWithLCRM see a member.
					LCRMUtility.setUserAccount(context, obj);

					// 加入回傳事件
					UpdateFBInfoEvent event = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), obj.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(event);

					mLogin.setVisibility(View.GONE);
					mBtnMember.setVisibility(View.VISIBLE);

					// check login cert cart count
					mShoppingCert.syncCertCountLCRM(context, true);

					// 加上取得最愛事件
					GetMyFavorGoodsEvent getfav = new GetMyFavorGoodsEvent(DrinkReserveActivity.this, aid, cid, cps_id, sg_id, null
							, obj.card_num);
					// The reply reaches the GetMyFavorGoodsEvent branch of mHttpHandler, which
					// sets the selected state of the favourite icon.
					getfav.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(getfav);

					// The flag is reset before validation, so a rejected count or missing option
					// leaves no pending purchase; the user must tap the button again.
					if(isBuyClick) {
						isBuyClick = false;
						// A count of "0" or a blank field is rejected. Other non-numeric text
						// reaches Integer.parseInt on the next check.
						if (mInputCount.getText().toString().equals("0") ||
								mInputCount.getText().toString().trim().equals("")) {
							Toast.makeText(DrinkReserveActivity.this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
							return;
						} else if (Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mInputCount.getText().toString())) {
							Toast.makeText(DrinkReserveActivity.this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
							return;
						} else if(mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size()){
							Toast.makeText(DrinkReserveActivity.this, getResources().getString(R.string
									.select_goods_spec), Toast.LENGTH_SHORT).show();
							return;
						}
						// 加入購物車
						String addCart = mInputCount.getText().toString();
						JSONArray arr = null;
						String specArr = null;
						// With one pick, specArr becomes a one-element JSON array holding keys
						// cpgs_id, cpgs_name, ccst_id and ccst_name. With no picks it stays null
						// and the event carries no options.
						if(mSelectSpecList.size() > 0) {
							arr = new JSONArray();
							try {
								for (int i = 0; i < mSelectSpecList.size(); i++) {
									JSONObject s = new JSONObject();
									s.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
									s.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
									s.put("ccst_id", mSelectSpecList.get(i).ccst_id);
									s.put("ccst_name", mSelectSpecList.get(i).ccst_name);
									arr.put(s);
								}
								specArr = arr.toString();
							} catch (JSONException e) {
								// specArr is only assigned after the whole loop succeeds, so on a
								// JSON error it stays null and the cart request is still sent.
								e.printStackTrace();
							}
						}

						// The BranchAddCartEvent branch of mHttpHandler dismisses this dialog
						// whatever the result code. The last argument lets the user cancel it.
						proDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading) , true, true);
						// Uses the card number from the broadcast account rather than the stored
						// one.
						BranchAddCartEvent add = new BranchAddCartEvent(mContext, aid, apid, moid, cid, cps_id, sg_id, addCart, obj.card_num, specArr, cstm_id);
						add.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(add);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views, extras and the receiver are all set up before any request is queued, so every
		// reply finds its target views already bound.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_reserve_cart);
		//設定背景圖
		if(Utility.getAPPLayoutData().inside != null) {
			String dir = Utility.getAPPLayoutData().inside;
			// Keeps the path from just after the last "/files" onward. For example,
			// "a/b/files/bg.png" gives index 4 plus 1 = 5, which yields "files/bg.png". If
			// "/files" is absent the index is -1 + 1 = 0 and the whole string is used.
			ImageLoader.getPicBitmap(this, dir.substring(dir.lastIndexOf("/files") + 1), new LoadCallback() {

				@Override
				public void result(int status, String url, Object buddy) {
					// On any other status the window keeps its default background.
					if (status == LOAD_SUCCESS) {
						BitmapDrawable drawable = new BitmapDrawable(getResources(), (Bitmap) buddy);
						getWindow().setBackgroundDrawable(drawable);
					}
				}

			});
		}
		// Created once here; mSpecHandler only swaps its content view.
		mSpecDialog = new Dialog(this, R.style.CustomDialogTheme);
		// Starts as a dialog that has never been shown, so the isShowing checks in mHttpHandler
		// have an object to test even if no request has shown a spinner yet.
		proDialog = new ProgressDialog(mContext);

		// One adapter serves every option group; mSpecHandler re-points it with setSubData and
		// setIndex before each dialog.
		mGoodsSpecAdapter = new GoodsSpecAdapter(this);

		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");

		// 註冊動態BroadcastReceiver(登入完成後，會呼叫此ActionReceiver)
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		// From Android 13 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions use the two-argument
		// form. onDestroy removes the registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, filter);
		}

		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnAmount = (RelativeLayout)findViewById(R.id.btn_select_amount);
		mBtnHot = (RelativeLayout)findViewById(R.id.btn_select_hot);
		mBtnSweet = (RelativeLayout)findViewById(R.id.btn_select_sweet);
		mBtnAddCart = (RelativeLayout)findViewById(R.id.btn_add_cart_reserve);
		mBtnQAndA = (RelativeLayout)findViewById(R.id.btn_qanda);
		mDotLayout = (LinearLayout)findViewById(R.id.header_viewGroup);
		mGoodPic = (PicImageView)findViewById(R.id.commodity_module_pic);

		mHeaderPager = (ViewPager)findViewById(R.id.list_header);

		mLogin = (RelativeLayout)findViewById(R.id.btn_login);
		mTitle = (TextView)findViewById(R.id.shop_title);
		mGoodNameTW = (TextView)findViewById(R.id.good_name_tw);
		mGoodNameEN = (TextView)findViewById(R.id.good_name_en);
		mSpecialPrice = (TextView)findViewById(R.id.sale_price);
		mPrice = (TextView)findViewById(R.id.price);
		mSelectAmount = (TextView)findViewById(R.id.select_amount);
		mSelectSweet = (TextView)findViewById(R.id.select_sweet);
		mSelectHot = (TextView)findViewById(R.id.select_hot);
		mReserveInfo = (TextView)findViewById(R.id.deliver_date_count);
		mDeliverTime = (TextView)findViewById(R.id.deliver_time);
		mSelectTime = (TextView)findViewById(R.id.select_else_time);
		mReadMore = (TextView)findViewById(R.id.read_more);
		mInputCount = (EditText)findViewById(R.id.input_count);
		mBtnMember = (ImageView)findViewById(R.id.btn_member);
		mAddFavor = (ImageView)findViewById(R.id.add_favor);
		mItemRemark = (TextView)findViewById(R.id.item_remark);
		mSpecLayout = (RelativeLayout) findViewById(R.id.goods_spec_layout);
		mSpecListLayout = (LinearLayout)findViewById(R.id.add_spec_layout);
		mShoppingCert = (BranchCertSlidingDrawer)findViewById(R.id.slidingDrawer1);
		mGoodInfo = (WebView)findViewById(R.id.good_info);
		mReserveTimeLayout = (LinearLayout)findViewById(R.id.reserve_time_layout);
		mNoReserveAble = (TextView)findViewById(R.id.reserve_no_msg);

		mBtnMember.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnAmount.setOnClickListener(this);
		mBtnHot.setOnClickListener(this);
		mBtnSweet.setOnClickListener(this);
		mBtnAddCart.setOnClickListener(this);
		mBtnQAndA.setOnClickListener(this);
		mReadMore.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mSelectTime.setOnClickListener(this);
		mAddFavor.setOnClickListener(this);
		// Strikes through the old price, which the product reply later fills in next to the sale
		// price.
		mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Each reply returns to mHttpHandler, which matches it by event class name, so the three
		// requests may complete in any order.
		GetNewShopcartMsgEvent msgEvent = new GetNewShopcartMsgEvent(this, aid, apid, moid, cid);
		msgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(msgEvent);
		GetBranchGoodsInfoEvent event = new GetBranchGoodsInfoEvent(this, aid, moid, apid, cid, cps_id, sg_id);
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);
		GetReserveDateEvent dateEvent = new GetReserveDateEvent(mContext, cid, cps_id, null, sg_id, null);
		dateEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(dateEvent);
		// Gives the cart drawer the ids it needs for its own cart requests.
		mShoppingCert.setCID(moid, apid, cid);

		// 開關控制:登入介面是否要顯示
		if(Utility.getLoginSwitch()) {
			// With the login switch on, the member button stays hidden until an account is found.
			mLogin.setVisibility(View.VISIBLE);
			mBtnMember.setVisibility(View.GONE);
		}
		else
		{
			// With the switch off both buttons are hidden, but the account check that follows
			// still runs and can show one of them.
			mLogin.setVisibility(View.GONE);
			mBtnMember.setVisibility(View.GONE);
		}

		// 如果本地有存會員，則更新訪客為已登入的會員
		if (LCRMUtility.getUserAccount(this) != null)
			syncWithLCRM();
		else
		{
			// No stored account: the login button is shown here even when the switch was off
			// above.
			mBtnMember.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes the receiver registered in onCreate, so it is not left registered after this
		// activity is destroyed.
		super.onDestroy();

		// 銷毀 Receiver
		if (mLoginReceiver != null)
			this.unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Runs each time the user comes back to this screen, for example from the login or member
		// pages.
		if (LCRMUtility.getUserAccount(this) != null)
		{
			// If the receiver already synced during this trip to the login screen, skip the
			// repeated requests and clear the flag for the next time.
			if (!mIsLogin)
			{
				syncWithLCRM();
			}

			else
			{
				mIsLogin = false;
				return;
			}
		}

		else
		{
			// The account is gone, for example after a logout elsewhere, so the login entry is
			// shown again.
			mBtnMember.setVisibility(View.GONE);
			mLogin.setVisibility(View.VISIBLE);
		}

	}

	// 更新訪客為會員後使用
	void syncWithLCRM()
	{
		// 隱藏登入鈕，顯示會員鈕
		mLogin.setVisibility(View.GONE);
		// Switches the screen to member mode from the stored account, refreshes favourites and the
		// cart count, then retries any add-to-cart that was waiting for a login. Callers must make
		// sure getUserAccount is non-null, because card_num is read without a check.
		mBtnMember.setVisibility(View.VISIBLE);

		GetMyFavorGoodsEvent getfav = new GetMyFavorGoodsEvent(this, aid, cid, cps_id, sg_id, null
				, LCRMUtility.getUserAccount(this).card_num);
		getfav.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(getfav);

		mShoppingCert.syncCertCountLCRM(this, true);

		// Same validation and JSON building as the login receiver. Unlike that path, no progress
		// dialog is shown, so the add-cart reply only finds proDialog already hidden.
		if(isBuyClick) {
			isBuyClick = false;

			if (mInputCount.getText().toString().equals("0") ||
					mInputCount.getText().toString().trim().equals("")) {
				Toast.makeText(this, getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
				return;
			} else if (Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mInputCount.getText().toString())) {
				Toast.makeText(this, getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
				return;
			} else if(mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size()){
				Toast.makeText(DrinkReserveActivity.this, getResources().getString(R.string
						.select_goods_spec), Toast.LENGTH_SHORT).show();
				return;
			}

			// 加入購物車
			String addCart = mInputCount.getText().toString();
			JSONArray arr = null;
			String specArr = null;
			if(mSelectSpecList.size() > 0) {
				arr = new JSONArray();
				try {
					for (int i = 0; i < mSelectSpecList.size(); i++) {
						JSONObject s = new JSONObject();
						s.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
						s.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
						s.put("ccst_id", mSelectSpecList.get(i).ccst_id);
						s.put("ccst_name", mSelectSpecList.get(i).ccst_name);
						arr.put(s);
					}
					specArr = arr.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			BranchAddCartEvent add = new BranchAddCartEvent(mContext, aid, apid, moid, cid, cps_id, sg_id, addCart, LCRMUtility.getUserAccount(mContext).card_num, specArr, cstm_id);
			add.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(add);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10528 is the request code used when opening ReserveSelectDateActivity from the
		// select_else_time click. Login screens are started with 1001, which is not handled here;
		// their result arrives through the broadcast receiver instead.
		if(requestCode == 10528 && resultCode == Activity.RESULT_OK){
			Bundle extra = data.getExtras();
			if(extra != null){
				// The picked slot replaces the one loaded by the GetReserveDateEvent reply. The
				// format string receives the slot time and its remaining stock.
				ReserveDateDetailObject obj = (ReserveDateDetailObject)extra.getSerializable("detail");
				String tArr = String.format(getResources().getString(R.string.reserve_drink_time_info), obj._cstm_time, obj.act_stock);
				mReserveInfo.setText(tArr);
				mDeliverTime.setText(obj.memo);
				// From now on, add-to-cart sends this slot.
				cstm_id = obj.cstm_id;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
			// The exit animation is set right after finish so the closing transition uses the
			// slide-right pair.
			DrinkReserveActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_login){
			Intent inMain = null;
			// An app_sign_interface value of "1" selects IndexActivity; any other value selects
			// ModeLoginActivity. Both get the same action and request code.
			if( Utility.getAPPLayoutData().app_sign_interface.equals("1") )
			{
				inMain = new Intent(mContext, IndexActivity.class);
			}
			else
			{
				inMain =  new Intent(mContext, ModeLoginActivity.class);
			}
			inMain.setAction("com.bellero.lcrm.backafterlogin");
			startActivityForResult(inMain, 1001);
			DrinkReserveActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		else if (v.getId() == R.id.btn_member)
		{
			// Forwards this screen's ids and passes on the "info" extra exactly as this activity
			// received it.
			Intent intent = new Intent(mContext, BranchMoreActivity.class);
			intent.putExtra("moid", moid);
			intent.putExtra("apid", apid);
			intent.putExtra("cid", cid);
			intent.putExtra("cps_id", cps_id);

			String info = getIntent().getStringExtra("info");
			intent.putExtra("info", info);

			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if(v.getId() == R.id.select_else_time){
			// Opens the slot picker for this product; onActivityResult reads its answer under the
			// same request code.
			Intent intent = new Intent(mContext, ReserveSelectDateActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("cps_id", cps_id);
			intent.putExtra("sg_id", sg_id);
			startActivityForResult(intent, 10528);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else if(v.getId() == R.id.add_favor){
			// Favourites work only when the login switch is on; with it off, a tap does nothing.
			// The icon's selected state decides between add and delete, and it only changes when
			// the reply arrives.
			if(Utility.getLoginSwitch()) {
				if (LCRMUtility.getUserAccount(mContext) != null) {
					if (!mAddFavor.isSelected()) {
						BranchGoodsAddFavorEvent add = new BranchGoodsAddFavorEvent(mContext, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(mContext).card_num);
						add.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(add);
					} else {
						BranchGoodsDelFavorEvent del = new BranchGoodsDelFavorEvent(mContext, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(mContext).card_num);
						del.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(del);
					}
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast
							.LENGTH_SHORT).show();
				}
			}
		}
		else if(v.getId() == R.id.read_more){
			// Lets the description WebView grow to its full content height. The button is then
			// hidden, so the expansion happens once.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mGoodInfo.setLayoutParams(lp);
			mReadMore.setVisibility(View.GONE);
		}
		else if (v.getId() == R.id.btn_qanda)
		{
			// The question screen needs a member: it receives the card number as fb_id and mode 1.
			if (LCRMUtility.getUserAccount(mContext) != null) {
				Intent goQuestion = new Intent(mContext, BranchQuestionActivity.class);
				goQuestion.putExtra("aid", Utility.getAID());
				goQuestion.putExtra("moid", moid);
				goQuestion.putExtra("apid", apid);
				goQuestion.putExtra("cid", cid);
				goQuestion.putExtra("cps_id", cps_id);
				goQuestion.putExtra("sg_id", sg_id);
				goQuestion.putExtra("fb_id", LCRMUtility.getUserAccount(mContext).card_num);
				goQuestion.putExtra("mode", 1);
				startActivity(goQuestion);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.shop2_more_login_msg), Toast
						.LENGTH_SHORT).show();
			}
		}
		else if(v.getId() == R.id.btn_add_cart_reserve){
			// A null cstm_id means no slot came back from the reserve-date request and none was
			// picked, so the user is asked to choose a time first.
			if(cstm_id == null){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.reserve_drink_select_time_hint), Toast.LENGTH_SHORT).show();
				return;
			}
			if(mInputCount.getText().toString().equals("0") ||
					mInputCount.getText().toString().trim().equals("")){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
				return;
			}else if(Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mInputCount.getText().toString())){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size()){
				Toast.makeText(mContext, mContext.getResources().getString(R.string
						.select_goods_spec), Toast.LENGTH_SHORT).show();
				return;
			}

			// With the switch on, the cart is only reached when Utility.isTaiwan() is true;
			// otherwise the tap ends here after validation with no request and no message.
			if(Utility.getLoginSwitch()) {
				if (Utility.isTaiwan()) {
					if (LCRMUtility.getUserAccount(mContext) != null) {
						String addCart = mInputCount.getText().toString();
						JSONArray arr = null;
						String specArr = null;
						if (mSelectSpecList.size() > 0) {
							arr = new JSONArray();
							try {
								for (int i = 0; i < mSelectSpecList.size(); i++) {
									JSONObject s = new JSONObject();
									s.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
									s.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
									s.put("ccst_id", mSelectSpecList.get(i).ccst_id);
									s.put("ccst_name", mSelectSpecList.get(i).ccst_name);
									arr.put(s);
								}
								specArr = arr.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						proDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string
								.shop2_loading), true, true);
						BranchAddCartEvent add = new BranchAddCartEvent(mContext, aid, apid, moid, cid, cps_id, sg_id,
								addCart, LCRMUtility.getUserAccount(mContext).card_num, specArr, cstm_id);
						add.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(add);
					} else {
						// Marks the purchase as pending before opening the login screen, so the
						// receiver or onRestart can complete it after a successful login.
						isBuyClick = true;
						Intent goQuestion = null;
						if( Utility.getAPPLayoutData().app_sign_interface.equals("1") )
						{
							goQuestion = new Intent(mContext, IndexActivity.class);
						}
						else
						{
							goQuestion =  new Intent(mContext, ModeLoginActivity.class);
						}
						goQuestion.setAction("com.bellero.lcrm.backafterlogin");
						((Activity) mContext).startActivityForResult(goQuestion, 1001);
						((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
				}
			}else {
				// Guest path with the login switch off. A blank count is not caught by the "0"
				// check here and goes straight to Integer.parseInt.
				if (!mInputCount.getText().toString().equals("0")) {
					if (Integer.parseInt(mInputCount.getText().toString()) > Integer.parseInt(mInputCount.getText()
							.toString())) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.goods_over_count), Toast
								.LENGTH_SHORT).show();
						return;
					} else if (mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size()) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string
								.select_goods_spec), Toast.LENGTH_SHORT).show();
						return;
					}

					String addCart = mInputCount.getText().toString();
					JSONArray arr = null;
					String specArr = null;
					if (mSelectSpecList.size() > 0) {
						arr = new JSONArray();
						try {
							for (int i = 0; i < mSelectSpecList.size(); i++) {
								JSONObject s = new JSONObject();
								s.put("cpgs_id", mSelectSpecList.get(i).cpgs_id);
								s.put("cpgs_name", mSelectSpecList.get(i).cpgs_name);
								s.put("ccst_id", mSelectSpecList.get(i).ccst_id);
								s.put("ccst_name", mSelectSpecList.get(i).ccst_name);
								arr.put(s);
							}
							specArr = arr.toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					proDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, true);
					// Sends a null card number, so the cart request is made without a member.
					BranchAddCartEvent add = new BranchAddCartEvent(mContext, aid, apid, moid, cid, cps_id, sg_id, addCart, null, specArr, cstm_id);
					add.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(add);
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.goods_count_err), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The latest cart message from the server, handed to the drawer for display.
	 */
	String mCart_Message = "";

	/**
	 * dispatchMessage is overridden, so every reply is handled here on the handler's thread. Each
	 * branch matches the event's class name; most parse msg.obj as XML only when msg.what is
	 * 10001.
	 */
	EventHandler mHttpHandler = new EventHandler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			if(getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName()) && msg.what == 10001) {
				// The reply string is turned into UTF-8 bytes and parsed into a DOM. A parse error
				// is printed and leaves the screen unchanged.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element dRoot = dXml.getDocumentElement();
					// Only the first <message> element is used, and only its first child's text.
					NodeList nl = dRoot.getElementsByTagName("message");
					BelleRoLog.e("in: " );
					if (nl.getLength() > 0) {
						Element myEntry = (Element) nl.item(0);
						BelleRoLog.e("message: " + myEntry.getFirstChild().getNodeValue());
						mCart_Message = myEntry.getFirstChild().getNodeValue();
						mShoppingCert.setCertMessage(mCart_Message);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(GetBranchGoodsInfoEvent.class.getName()) && msg.what == 10001) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element dRoot = dXml.getDocumentElement();
					// Product fields come from the children of the first get_module_content
					// element.
					NodeList nl = dRoot.getElementsByTagName("get_module_content");
					Element parent = (Element)nl.item(0);
					BranchGoodsObject obj = new BranchGoodsObject();
					obj.setGoodsData(parent.getChildNodes());
					// Every cpgs element anywhere in the reply becomes an option group, and the
					// group is appended to mSpecList.
					NodeList nlSpecs = dRoot.getElementsByTagName("cpgs");
					if(nlSpecs.getLength() > 0){
						for(int i = 0 ; i < nlSpecs.getLength() ; i++){
							Element remSpec = (Element)nlSpecs.item(i);
							BranchGoodsSpecObject tmpder = new BranchGoodsSpecObject();
							tmpder.setGoodsSpec(remSpec);
							mSpecList.add(tmpder);
						}
						mSpecLayout.setVisibility(View.VISIBLE);
						LayoutInflater mInflater = (LayoutInflater) DrinkReserveActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Builds one row per group in list order, so row i in mSpecListLayout
						// matches mSpecList entry i. GoodsSpecAdapter relies on this when it calls
						// getChildAt(index).
						for(int i = 0 ; i < mSpecList.size() ; i++ ){
							View addView = mInflater.inflate(R.layout.view_reserve_good_spec_item, null);
							TextView mSpecTitle = (TextView)addView.findViewById(R.id.spec_title);
							TextView mSelectSpec = (TextView)addView.findViewById(R.id.spec_name);
							RelativeLayout mBtnSpec = (RelativeLayout)addView.findViewById(R.id.btn_select_amount);
							mSelectSpec.setText(DrinkReserveActivity.this.getString(R.string.select_goods_spec));
							mSpecTitle.setText(mSpecList.get(i).cpgs_name + "：");
							// Captured per row, so each row's button sends its own group index as
							// the what code to mSpecHandler.
							final int index = i;
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.weight = 1;
							// Each row takes an equal weight share and a 20-pixel top margin.
							lp.topMargin = 20;
							addView.setLayoutParams(lp);
							mSpecListLayout.addView(addView);
							mBtnSpec.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mSpecHandler.sendEmptyMessage(index);
								}
							});
						}
					}else{
						mSpecLayout.setVisibility(View.GONE);
					}

					mGoodNameTW.setText(obj.title);
                    mPrice.setText(obj.old_price);
					mSpecialPrice.setText(obj.price);
					mGoodPic.setPic(obj.icon);
					mItemRemark.setText(obj.order_remarks);
					// The description fragment is wrapped in a minimal HTML page. Using the API
					// URL as the base lets relative image and link paths resolve against the
					// server.
					mGoodInfo.loadDataWithBaseURL(Utility.getAPIURL(), "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+obj.intro+"</body></html>", "text/html", "utf-8", null);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(BranchGoodsAddFavorEvent.class.getName()) && msg.what == 10001) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element dRoot = dXml.getDocumentElement();
					NodeList nl = dRoot.getElementsByTagName("message");
					BelleRoLog.e("in: " );
					if (nl.getLength() > 0) {
						Element myEntry = (Element) nl.item(0);
						String message = myEntry.getFirstChild().getNodeValue();
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						// The icon becomes selected only when the reply carries a <message>;
						// without one, the icon and the toast are both skipped.
						mAddFavor.setSelected(true);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName()) && msg.what == 10001) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element dRoot = dXml.getDocumentElement();
					NodeList nl = dRoot.getElementsByTagName("message");
					BelleRoLog.e("in: " );
					if (nl.getLength() > 0) {
						Element myEntry = (Element) nl.item(0);
						String message = myEntry.getFirstChild().getNodeValue();
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						// Mirrors the add branch: a reply with a message clears the selected
						// state.
						mAddFavor.setSelected(false);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}else if(getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName())) {
				if(msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element dRoot = dXml.getDocumentElement();
						// A first <count> with value 1 marks the product as a favourite. Any other
						// number, or no <count> element, clears the mark.
						NodeList count = dRoot.getElementsByTagName("count");
						Element myEntry = (Element)count.item(0);
						if(myEntry != null){
							String cont = myEntry.getFirstChild().getNodeValue();
							if(Integer.valueOf(cont) == 1){
								mAddFavor.setSelected(true);
							}else{
								mAddFavor.setSelected(false);
							}
						}else{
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
			}else if(getClassName(msg).equals(BranchAddCartEvent.class.getName())) {
				// The spinner is dismissed before the result code is checked, so failed requests
				// also close it.
				if (proDialog.isShowing())
					proDialog.dismiss();
				if(msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element dRoot = dXml.getDocumentElement();
						NodeList nl = dRoot.getElementsByTagName("message");
						// The count field is cleared after any 10001 reply, even one with no
						// <message>.
						mInputCount.setText("");
						if (nl.getLength() > 0) {
							Element myEntry = (Element) nl.item(0);
							Toast.makeText(mContext, myEntry.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
							BelleRoLog.e("messages: "+myEntry.getFirstChild().getNodeValue());
						}

						// The new cart total comes from the first count inside
						// add_content_shopcar3_order, and the drawer badge is updated with it.
						nl = dRoot.getElementsByTagName("add_content_shopcar3_order");
						if(nl.getLength() > 0){
							NodeList cNl = ((Element)nl.item(0)).getElementsByTagName("count");
							if(cNl.getLength() > 0){
								Element myCount = (Element)cNl.item(0);
								mShoppingCert.updateCertCount(myCount.getFirstChild().getNodeValue());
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
			}else if(getClassName(msg).equals(GetReserveDateEvent.class.getName())){
				// Also closes the spinner. This request itself never shows one, but the check
				// protects against a spinner left open by another request.
				if (proDialog.isShowing())
					proDialog.dismiss();

				if(msg.what == 10001){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document dXml = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element dRoot = dXml.getDocumentElement();
						// The first <list> element is the default slot; its cstm_id becomes the
						// one sent with add-to-cart until the picker replaces it.
						NodeList m = dRoot.getElementsByTagName("list");
						if(m.getLength() > 0) {
							Node n = m.item(0);
							ReserveDateDetailObject obj = new ReserveDateDetailObject();
							obj.setDateData(n.getChildNodes());
							cstm_id = obj.cstm_id;
							mReserveTimeLayout.setVisibility(View.VISIBLE);
							mNoReserveAble.setVisibility(View.GONE);
							String tArr = String.format(getResources().getString(R.string.reserve_drink_time_info), obj._cstm_time, obj.act_stock);
							mReserveInfo.setText(tArr);
							mDeliverTime.setText(obj.memo);
						}else{
							NodeList nmsg = dRoot.getElementsByTagName("message");
							if(nmsg.getLength() > 0){
								mNoReserveAble.setText(nmsg.item(0).getFirstChild().getNodeValue());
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
			}
		}
	};

	/**
	 * Makes the header pager loop: with more than one page the count is Integer.MAX_VALUE, and
	 * every position maps onto the list by modulo. Example: with 3 views, position 7 shows view 7
	 * % 3 = 1.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return mListViews.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public void finishUpdate(View arg0)
		{

		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			if (position >= mListViews.size())
			{
				int wrapped = position % mListViews.size();
			}
			return;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			// addView throws if the view is still attached from an earlier position. That
			// exception is swallowed, and the same view object is returned either way.
			try
			{
				((ViewPager) container).addView(mListViews.get(position % mListViews.size()), 0);
			}
			catch (Exception e)
			{
			}
			return mListViews.get(position % mListViews.size());
		}


		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// Returns null, so the pager keeps no state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Each page object is the view itself, so a plain identity test is enough.
			return arg0 == arg1;
		}
	}

	/**
	 * One chosen option: the group's id and name plus the option's id and name, which become the
	 * four keys of each cart JSON object.
	 */
	class SelectObj{
		public String cpgs_id;
		public String cpgs_name;
		public String ccst_id;
		public String ccst_name;
	}

	class ViewHolderGoodsType {
		TextView content;
	}

	/**
	 * Lists the options of the group set by setSubData and setIndex. Both must be called before
	 * the adapter is attached, because getCount reads subList directly.
	 */
	class GoodsSpecAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		List<BranchGoodsSpecObject.SubSpec> subList;

		public void setSubData(List<BranchGoodsSpecObject.SubSpec> sub){
			subList = sub;
		}

		int index;
		public void setIndex(int ind){
			index = ind;
		}

		public GoodsSpecAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return subList.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ViewHolderGoodsType mHolder;
			// A convertView that is a bare TextView has no holder tag, so it is inflated again
			// rather than reused.
			if(convertView == null || convertView instanceof TextView)
			{
				convertView = mInflater.inflate(R.layout.view_goods_type_item , null);
				mHolder = new ViewHolderGoodsType();
				mHolder.content = (TextView)convertView.findViewById(R.id.item_type_name);
				convertView.setTag(mHolder);
			}
			else
			{
				mHolder = (ViewHolderGoodsType) convertView.getTag();
			}

			mHolder.content.setText(subList.get(pos).ccst_name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop looks for an entry whose cpgs_id matches this group and overwrites
					// its option. When it reaches the last entry without a match, it appends a new
					// entry for this group. An empty list skips the loop and appends directly.
					if(mSelectSpecList.size() > 0){
						for(int i = 0 ; i < mSelectSpecList.size() ; i++){
							if(mSelectSpecList.get(i).cpgs_id == mSpecList.get(index).cpgs_id){
								mSelectSpecList.get(i).ccst_id = subList.get(pos).ccst_id;
								mSelectSpecList.get(i).ccst_name = subList.get(pos).ccst_name;
								break;
							}else{
								if(i == mSelectSpecList.size()-1){
									SelectObj selectObj = new SelectObj();
									selectObj.cpgs_id = mSpecList.get(index).cpgs_id;
									selectObj.cpgs_name = mSpecList.get(index).cpgs_name;
									selectObj.ccst_id = subList.get(pos).ccst_id;
									selectObj.ccst_name = subList.get(pos).ccst_name;
									mSelectSpecList.add(selectObj);
								}
							}
						}
					}else{
						SelectObj selectObj = new SelectObj();
						selectObj.cpgs_id = mSpecList.get(index).cpgs_id;
						selectObj.cpgs_name = mSpecList.get(index).cpgs_name;
						selectObj.ccst_id = subList.get(pos).ccst_id;
						selectObj.ccst_name = subList.get(pos).ccst_name;
						mSelectSpecList.add(selectObj);
					}
					// The group's row shows the picked option name in place of the prompt, and the
					// dialog closes.
					View view = mSpecListLayout.getChildAt(index);
					TextView itemSpecName = (TextView)view.findViewById(R.id.spec_name);
					itemSpecName.setText(subList.get(pos).ccst_name);
					mSpecDialog.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * msg.what carries the group index sent by a row button. Each message inflates a new dialog
	 * layout and re-points the shared adapter at that group's options.
	 */
	Handler mSpecHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			LinearLayout mLLayout = new LinearLayout(DrinkReserveActivity.this);
			inflater.inflate(R.layout.view_goods_subspec_dialog, mLLayout, true);

			ListView typeList = (ListView)mLLayout.findViewById(R.id.dialog_type_list);
			mGoodsSpecAdapter.setSubData(mSpecList.get(msg.what).subList);
			mGoodsSpecAdapter.setIndex(msg.what);
			typeList.setAdapter(mGoodsSpecAdapter);


			// The new layout replaces whatever the reused dialog showed last and fills the dialog
			// window.
			mSpecDialog.setContentView(mLLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mSpecDialog.show();
		}
	};
}
