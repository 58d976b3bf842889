/*
 * Builds a home screen for an Android Activity: a swipeable image banner above a tappable list of
 * modules. On creation it queues two requests on ConnectionService, one for the module list and
 * one for banner images. Every reply comes back through the shared mHandler, which parses the XML
 * string and fills moduleList or mListViews. Tapping a row either starts the matching Activity at
 * once or queues a further request; mHandler routes that reply by event class name to open a web
 * page, a call dialog, a map, a share chooser or a cart. Fields such as webIndex and the cart_*
 * strings carry the tapped row's data from the click to that later reply.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.couponmodule.CouponActivity;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.MemberActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.AlbumActivity;
import tw.dorlenor.com.a703.Article3TypeListActivity;
import tw.dorlenor.com.a703.ArticleActivity;
import tw.dorlenor.com.a703.ArticleListActivity;
import tw.dorlenor.com.a703.BookingMainActivity;
import tw.dorlenor.com.a703.CarLoginActivity;
import tw.dorlenor.com.a703.FormActivity;
import tw.dorlenor.com.a703.GirlActivity;
import tw.dorlenor.com.a703.GirlDiaryActivity;
import tw.dorlenor.com.a703.HospitalActivity;
import tw.dorlenor.com.a703.HouseActivity;
import tw.dorlenor.com.a703.MapListActivity;
import tw.dorlenor.com.a703.MapViewActivity;
import tw.dorlenor.com.a703.MessageListActivity;
import tw.dorlenor.com.a703.NewShoppingCartActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.RecoLinkActivity;
import tw.dorlenor.com.a703.ShoppingBranchCertActivity;
import tw.dorlenor.com.a703.ShoppingCardCartActivity;
import tw.dorlenor.com.a703.ShoppingCartActivity;
import tw.dorlenor.com.a703.WebViewActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.ClientModuleEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBackgroundEvent;
import tw.dorlenor.com.a703.connection.event.GetFaceBookEvent;
import tw.dorlenor.com.a703.connection.event.GetMapEvent;
import tw.dorlenor.com.a703.connection.event.GetShareEvent;
import tw.dorlenor.com.a703.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a703.connection.event.GetTelEvent;
import tw.dorlenor.com.a703.connection.event.GetUrlEvent;
import tw.dorlenor.com.a703.connection.event.GetYoutubeEvent;
import tw.dorlenor.com.a703.object.BackgroundObject;
import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.object.ModuleObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * The hosting Context must be an Activity, because many places cast _context to Activity to read
 * display metrics or call overridePendingTransition.
 */
public class Type6MainView extends RelativeLayout {
	private PicImageView mPic;
	/**
	 * Banner pages in data order. MyPagerAdapter reads the size through a modulo on every page,
	 * and the dot indicators are built to the same length, so both must always match this list.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	LockListView mModuleList;
	ModuleAdapter mAdapter;
	TextView text;
	private ImageView imageView;
	/**
	 * One dot per banner page. It stays null until the background reply builds it, which happens
	 * after the pager receives an adapter.
	 */
	private ImageView[] imageViews;// 广告的小图标
	private LinearLayout viewPoints;
	private RelativeLayout group;
	private MyPagerAdapter mPagerAdapter;
	
	private SmoothViewPager mPager;// 页卡内容
	
	/**
	 * Rows shown by ModuleAdapter. The ClientModuleEvent reply only ever appends to it, and click
	 * handlers and later replies index it by row position.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	boolean isPageTouch = false;
	
	/**
	 * The tapped cart row's apid, moid and title are saved here before the GetSwitchEvent is sent,
	 * because the reply handler reads them after the click listener has returned.
	 */
	String cart_apid = "", cart_moid = "", cart_title = "";
	String card_cart_apid = "", card_cart_moid = "", card_cart_title = "";
	String branch_cart_apid = "", branch_cart_moid = "", branch_cart_title = "";
	String paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";
	/**
	 * Copied from the tapped row in case 22. In switch branch 3, "1" opens
	 * NewShoppingCartActivity, "0" opens ShoppingBranchCertActivity, and any other value opens
	 * nothing.
	 */
	String cart_show_branch = "0";
	String cart_branch_id = "";
	String cart_show_cid ="";
	
	/**
	 * Filled from the GetSwitchEvent reply only when the matching tag is present, so a reply
	 * without a switch tag keeps the previous value.
	 */
	String mName = "", mSwitch = "";
	
	Context _context;
	String aid, pid;
	
	/**
	 * Row position saved by the link, Facebook and video clicks, so their asynchronous replies can
	 * title the WebViewActivity with that row's title.
	 */
	int webIndex = 0;
	
	/**
	 * Created only when the background reply enables auto-play; null otherwise, which the attach
	 * and detach hooks check.
	 */
	CountDownTimer mCountDownTimer;
	
	/**
	 * Cancelling before starting makes a re-attached view begin a fresh full interval, instead of
	 * stacking a second countdown on one still running.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer.start();
		}
	}
	
	/**
	 * Stops the banner from advancing while the view is off the window; onAttachedToWindow starts
	 * it again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}
	
	/**
	 * aid and pid are assigned before init runs because init sends the module and background
	 * requests with them.
	 */
	public Type6MainView(Context context, String _aid, String _pid) {
		super(context);
		_context = context;
		aid = _aid;
		pid = _pid;
		this.init(_context);
	}

	public Type6MainView(Context context, AttributeSet attrs, String _aid,
			String _pid) {
		super(context, attrs);
		_context = context;
		aid = _aid;
		pid = _pid;
		this.init(_context);
	}


	/**
	 * Inflates the layout, queues the module and background requests, then builds the list header
	 * with the pager and the dot row. The requests are queued before the adapter and header are
	 * attached, so their replies depend on mHandler being able to reach mAdapter and mPager once
	 * they arrive.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view (third argument true) makes the inflated layout a child, so
		// findViewById below can find module_list.
		inflater.inflate(R.layout.view_type6_main, this, true);

		mModuleList = (LockListView) findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);

		viewPoints = new LinearLayout(_context);

		// Its reply reaches mHandler's ClientModuleEvent branch, which appends each list element
		// to moduleList.
		ClientModuleEvent mevent = new ClientModuleEvent(_context, aid);
		mevent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mevent);

		// Its reply reaches the GetBackgroundEvent branch, which builds the banner pages, dots,
		// pager adapter and optional auto-play timer.
		GetBackgroundEvent bgevent = new GetBackgroundEvent(_context, aid, pid);
		bgevent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(bgevent);
		
		// Inflated with mModuleList as parent but not attached, so the layout params suit the list
		// while addHeaderView below does the attaching.
		ViewGroup listHeader = (ViewGroup) inflater.inflate(
				R.layout.view_type6_index_list_header, mModuleList, false);

		mPager = (SmoothViewPager) listHeader.findViewById(R.id.list_header);
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// Gives the banner a 4:3 shape from the screen width, dividing before multiplying in
		// integers. For example 1080 px wide gives 1080 / 4 = 270, times 3 = 810 px tall, and 1081
		// px also gives 810.
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
				dm.widthPixels, dm.widthPixels / 4 * 3);
		mPager.setLayoutParams(vp);

		// Centres the dot row horizontally at the bottom of the header, over the pager.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		listHeader.addView(viewPoints, lp);

		// The header is added before setAdapter, so it sits above the module rows.
		mModuleList.addHeaderView(listHeader);
		mModuleList.setAdapter(mAdapter);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Marks the dot for the real page and resets every other dot. For example, with 3
				// images and position 7, 7 % 3 = 1, so the second dot is current. The body only
				// runs after the background reply has set an adapter, which is also when
				// imageViews is filled.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position % mListViews.size()]
							.setBackgroundResource(R.drawable.type5_dot_now);
					if (position % mListViews.size() != i) {
						imageViews[i].setBackgroundResource(R.drawable.type5_dot);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		
		// mModuleList is locked from ACTION_DOWN through each ACTION_MOVE and unlocked on
		// ACTION_UP or ACTION_CANCEL, so the lock spans the whole swipe on the banner.
		mPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				BelleRoLog.e("view class :" + v.getClass().toString());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mModuleList.setLock(true);// 时刻锁定| 在新的滑动事件来的时候就锁定
					break;
				case MotionEvent.ACTION_MOVE:
					mModuleList.setLock(true);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mModuleList.setLock(false);
					break;

				}

				// Returning false leaves the touch unconsumed, so the pager still gets it and can
				// swipe.
				return false;
			}
		});
	}

	/**
	 * Serves the banner pages from mListViews, mapping every pager position back to an image with
	 * position % size.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {

			// No view is removed here, so each PicImageView, once added, stays a child of the
			// pager.
			if (position >= mListViews.size()) {
				int j = position % mListViews.size();
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// With two or more images, Integer.MAX_VALUE gives an effectively endless carousel
			// whose pages wrap through the modulo. With one image or none, the count is the real
			// size, so no wrap occurs.
			return mListViews.size() > 1 ? Integer.MAX_VALUE : mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Several positions map to the same PicImageView, so it may already have a parent. The
			// addView exception that can follow is swallowed, and the existing view is returned
			// anyway.
			try {
				((ViewPager) container).addView(
						mListViews.get(position % mListViews.size()), 0);
			} catch (Exception e) {
			}

			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so the page position isn't kept across state
			// restoration.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Caches the icon and title views of an inflated row, stored as the row's tag, so recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
	}

	/**
	 * Builds one row per moduleList entry, and its click listener picks what to open by the row's
	 * numeric moid.
	 */
	class ModuleAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return moduleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Neither getItem nor getItemId carries data; rows read moduleList directly by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only when it is not a TextView; a TextView, or no view at
			// all, gets a fresh row inflated and tagged.
			if (v == null || v instanceof TextView) {
				v = mInflater.inflate(R.layout.view_type6_index_list_item,
						null);
				holder = new ViewHolder();
				holder.img = (PicImageView) v
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) v
						.findViewById(R.id.item_module_name);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.content.setText(moduleList.get(pos).title);
			// setPic is called only when the icon is non-null and non-empty, so no image load
			// happens for a blank icon.
			if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")){
				holder.img.setPic(moduleList.get(pos).icon);
			}

			// A new listener is attached on every bind and captures pos, so a recycled row always
			// acts for the entry it currently shows.
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// moid must be a decimal string, or parseInt throws NumberFormatException.
					// Numbers without a case, such as 3, 6, 25 or 26, do nothing.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					// 文字圖片
					case 1:
						// 创建意图
						Intent i = new Intent(_context, ArticleActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 文字圖片列表
					case 2:
						i = new Intent(_context, ArticleListActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 相簿列表
					case 4:
						i = new Intent(_context, AlbumActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 連結
					case 5:
						// The URL is not known yet. It arrives in the GetUrlEvent reply, which
						// opens WebViewActivity titled from webIndex.
						GetUrlEvent event = new GetUrlEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						webIndex = pos;
						break;
					// 地圖
					case 7:
						i = new Intent(_context, MapListActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 公佈欄/訊息
					case 8:
						i = new Intent(_context, MessageListActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 臉書
					case 9:
						GetFaceBookEvent fbevent = new GetFaceBookEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						fbevent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(fbevent);
						webIndex = pos;
						break;
					// 影音
					case 10:
						GetYoutubeEvent yevent = new GetYoutubeEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						yevent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(yevent);
						webIndex = pos;
						break;
					// 產品連結
					case 11:
						i = new Intent(_context, RecoLinkActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 會員申請
					case 12:
						i = new Intent(_context, FormActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 電話撥號
					case 13:
						// webIndex is left unchanged here, since the tel reply only shows a call
						// dialog and reads no row title.
						GetTelEvent teleEvent = new GetTelEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						teleEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(teleEvent);
						break;
					// 購物車(傳統)
					case 14:
						// Saved in fields because the GetSwitchEvent reply, not this click, opens
						// the cart. The final argument 1 matches case 1 of the msg.arg1 switch in
						// mHandler.
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;
						GetSwitchEvent sEvent = new GetSwitchEvent(_context,
								aid, cart_moid, cart_apid, "3", 1);
						sEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(sEvent);
						break;
					// 文字圖片列表(第三種)
					case 15:
						i = new Intent(_context, Article3TypeListActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 預約系統
					case 16:
						i = new Intent(_context, BookingMainActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 地圖(GPS)
					case 17:
						// Passes null as the last argument. The reply opens MapViewActivity only
						// when Utility.isTaiwan() is true and does nothing otherwise.
						GetMapEvent gEvent = new GetMapEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid, null);
						gEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(gEvent);
						break;
					// 分享
					case 18:
						GetShareEvent sharevent = new GetShareEvent(_context,
								Utility.getAID(), moduleList.get(pos).moid,
								moduleList.get(pos).apid);
						sharevent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(sharevent);
						break;
					// 醫務場地(診所)
					case 19:
						i = new Intent(_context, HospitalActivity.class);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 購物車(點卡)
					case 20:
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
						// The final argument 2 matches case 2 of the msg.arg1 switch, which opens
						// ShoppingCardCartActivity with these card_cart_* values.
						GetSwitchEvent cEvent = new GetSwitchEvent(_context,
								aid, card_cart_moid, card_cart_apid, "3", 2);
						cEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(cEvent);
						break;
					// 掃QRCode
					case 21:
						i = new Intent(_context, CameraTestActivity.class);
						i.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// 購物車(新金流)
					case 22:
						// Stores what switch branch 3 needs later: ids, the branch flag and branch
						// id, and cid.
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						
						// The order memo, memo title, memo list and ticket switch are pushed into
						// Utility before the request, so they are already set when the cart screen
						// opens.
						Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
						Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
						Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
						Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch); 
						
						GetSwitchEvent mEvent = new GetSwitchEvent(_context,
								aid, paypal_cart_moid, paypal_cart_apid, "3",3);
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mEvent);
						break;
					//房貸
					case 23:
						i = new Intent(_context, HouseActivity.class);
						i.putExtra("title", moduleList.get(pos).title);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					//車貸
					case 24:
						i = new Intent(_context, CarLoginActivity.class);
						i.putExtra("title", moduleList.get(pos).title);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					//我的女友
					case 27:
						// A first visit, when GirlUtility.isSetting is false, opens the setup
						// screen; otherwise the diary opens.
						if(!GirlUtility.isSetting(_context)){
							i = new Intent(_context, GirlActivity.class);
						}else{
							i = new Intent(_context, GirlDiaryActivity.class);
						}
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					//優惠卷
					case 28:
						
						i = new Intent(_context, CouponActivity.class);
						i.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
						i.putExtra("title", moduleList.get(pos).title);
						i.putExtra("aid", Utility.getAID());
						i.putExtra("moid", moduleList.get(pos).moid);
						i.putExtra("apid", moduleList.get(pos).apid);
						i.putExtra("cid", moduleList.get(pos).cid);
						

						// The coupon module's own Utility receives the API host and AID before its
						// Activity starts.
						com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
						com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
						
						_context.startActivity(i);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					//會員中心
					case 29:
						// A stored account opens MemberActivity with that account. Without one, a
						// toast is shown and a login screen opens; app_sign_interface "1" chooses
						// IndexActivity and any other value ModeLoginActivity.
						if (LCRMUtility.getUserAccount(_context) != null){
							i = new Intent(_context, MemberActivity.class);
							i.putExtra("account", LCRMUtility.getUserAccount(_context));
							_context.startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}else{
							Toast.makeText(_context,_context.getResources().getString(R.string.login_fb) , Toast.LENGTH_SHORT).show();
							Intent intent2;
							if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
								intent2 = new Intent(_context,IndexActivity.class);
							}else{
								intent2 = new Intent(_context,ModeLoginActivity.class);
							}
							// Both flags go to the login screen whichever of the two classes was
							// chosen.
							intent2.putExtra("isIndex", true);
							intent2.putExtra("isMember", true);
							_context.startActivity(intent2);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
						
						
						break;
					}
				}
			});

			return v;
		}

	}

	/**
	 * Receives every reply queued by this view, compares getClassName(msg) with each event class
	 * name in turn, and acts only when msg.what is 10001. In each branch msg.obj is taken as an
	 * XML string, encoded to UTF-8 bytes and parsed with a new DocumentBuilder. Parse and I/O
	 * errors are printed and the reply is dropped.
	 */
	EventHandler mHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;

					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						NodeList mNodeList = mRoot.getElementsByTagName("list");
						// Each <list> element anywhere under the root becomes one ModuleObject,
						// appended in document order. A second reply would append its rows after
						// the first.
						for (int i = 0; i < mNodeList.getLength(); i++) {
							listEle = (Element) mNodeList.item(i);
							ModuleObject mObject = new ModuleObject();
							mObject.setModuleData(listEle.getChildNodes());
							moduleList.add(mObject);
						}
						// Notifying after the loop refreshes the rows once, after all entries from
						// this reply are in place.
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						listEle = (Element) mRoot
								.getElementsByTagName("link").item(0);
						// Only the first <link> element is used. A missing text child gives null,
						// and a null or empty link opens nothing.
						String text = listEle.getFirstChild() != null ? listEle.getFirstChild().getNodeValue() : null;
						if (text != null && !text.equals("")) {
							Intent i = new Intent(_context,
									WebViewActivity.class);
							i.putExtra("url", text);
							// The title comes from the row saved in webIndex at click time, so a
							// later click on another link row changes which title is used.
							i.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						listEle = (Element) mRoot
								.getElementsByTagName("fb_link").item(0);
						// Only the first <fb_link> element is read, and only a non-empty value
						// opens WebViewActivity.
						String text = listEle.getFirstChild().getNodeValue();
						if (text != null && !text.equals("")) {
							Intent i = new Intent(_context,
									WebViewActivity.class);
							i.putExtra("url", text);
							i.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						listEle = (Element) mRoot.getElementsByTagName(
								"youtube_link").item(0);
						// Only the first <youtube_link> element is read, and only a non-empty
						// value opens WebViewActivity.
						String text = listEle.getFirstChild().getNodeValue();
						if (text != null && !text.equals("")) {
							Intent i = new Intent(_context,
									WebViewActivity.class);
							i.putExtra("url", text);
							i.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						listEle = (Element) mRoot.getElementsByTagName("tel")
								.item(0);
						// Declared final so the dialog's OK listener can use it after this method
						// returns.
						final String tel = listEle.getFirstChild()
								.getNodeValue();
						// The number goes into the dialog_tel_call format string. Cancel closes
						// the dialog, and OK starts an ACTION_CALL intent on "tel:" plus the
						// number.
						String text = String.format(getResources().getString(
								R.string.dialog_tel_call), tel);
						new AlertDialog.Builder(_context)
								.setMessage(text)
								.setNegativeButton(
										getResources().getString(
												R.string.dialog_cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent my_callIntent = new Intent();
												my_callIntent
														.setAction("android.intent.action.CALL");
												my_callIntent.setData(Uri
														.parse("tel:" + tel));
												_context.startActivity(my_callIntent);
												((Activity) _context)
														.overridePendingTransition(
																R.anim.push_left_in,
																R.anim.push_left_out);
											}
										}).show();

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else if (getClassName(msg).equals(
					GetBackgroundEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						// Each <list> element becomes one banner page showing its file. Pages keep
						// document order, which is also the order of the dots.
						NodeList mNodeList = mRoot.getElementsByTagName("list");

						for (int i = 0; i < mNodeList.getLength(); i++) {
							listEle = (Element) mNodeList.item(i);
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(listEle.getChildNodes());

							// FIT_XY is set on the inner pic_imageView, so each image fills the
							// 4:3 pager area whatever its own shape.
							mPic = new PicImageView(_context);
							mPic.setPic(mBGObject.file);
							((ImageView) mPic.findViewById(R.id.pic_imageView))
									.setScaleType(ImageView.ScaleType.FIT_XY);
							// A tapped page opens its link with ACTION_VIEW only when the link is
							// non-null and non-empty; otherwise the tap does nothing.
							mPic.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (mBGObject.link != null
											&& !mBGObject.link.equals("")) {
										Intent openUrl = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(mBGObject.link));
										_context.startActivity(openUrl);
										((Activity) _context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								}
							});
							mListViews.add(mPic);
						}

						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);

						// Dots are built in the same order as the pages, and the first starts as
						// current, matching the pager's first page.
						imageViews = new ImageView[mListViews.size()];
						for (int i = 0; i < mListViews.size(); i++) {
							imageView = new ImageView(_context);
							imageView.setLayoutParams(new LayoutParams(20, 20));
							imageViews[i] = imageView;
							if (i == 0) {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot_now);
							} else {
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot);
							}
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// 10 px margins on each side space the dots apart in viewPoints.
							layoutParams.setMargins(10, 0, 10, 0);

							viewPoints.addView(imageViews[i], layoutParams);
						}

						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);

						// Auto-play settings are read only when an <auto_play> element exists;
						// <auto_sec> is then read without a presence check.
						if (mRoot.getElementsByTagName("auto_play").item(0) != null) {
							Element a_play = (Element) mRoot.getElementsByTagName(
									"auto_play").item(0);
							String str_play = a_play.getFirstChild()
									.getNodeValue();
							Element a_sec = (Element) mRoot.getElementsByTagName(
									"auto_sec").item(0);
							String str_sec = a_sec.getFirstChild()
									.getNodeValue();
							// Auto-play runs only when auto_play is "1" and auto_sec is not "0".
							// The seconds become milliseconds, for example "5" becomes 5000 ms.
							if (str_play.equals("1") && !str_sec.equals("0")) {
								int int_sec = Integer.parseInt(str_sec) * 1000;
								mCountDownTimer = new CountDownTimer(
										int_sec, 1000) {

									@Override
									public void onFinish() {
										// Moves one page forward and restarts the countdown, so
										// the banner keeps advancing every interval. The large
										// page count from MyPagerAdapter lets it keep going
										// forward past the last image.
										mPager.setCurrentItem(mPager
												.getCurrentItem() + 1);
										start();
									}

									@Override
									public void onTick(long millisUntilFinished) {
									}
								};
								mCountDownTimer.start();
							}
						}

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;

					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						// Only the first <list> element is used, and its fields become the extras
						// of MapViewActivity.
						listEle = (Element) mRoot
								.getElementsByTagName("list").item(0);
						MapObject mObject = new MapObject();
						mObject.setMapContentData(listEle.getChildNodes());
						if(Utility.isTaiwan()){
							Intent i = new Intent(_context,
									MapViewActivity.class);
							i.putExtra("lat", mObject.lat);
							i.putExtra("lng", mObject.lng);
							i.putExtra("title", mObject.title);
							i.putExtra("img", mObject.icon);
							i.putExtra("tel", mObject.tel);
							i.putExtra("content", mObject.memo);
							_context.startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));

						Element mRoot = doc.getDocumentElement();

						// the cid value is read but not used
						listEle = (Element) mRoot
								.getElementsByTagName("cid").item(0);
						listEle.getFirstChild().getNodeValue();

						listEle = (Element) mRoot
								.getElementsByTagName("share").item(0);
						String text = listEle.getFirstChild().getNodeValue();

						// Shares the <share> text as plain text through a chooser titled with the
						// Activity's title, and FLAG_ACTIVITY_NEW_TASK is set on the inner intent.
						Intent it = new Intent(Intent.ACTION_SEND);
						it.setType("text/plain");
						it.putExtra(Intent.EXTRA_SUBJECT, "分享");
						it.putExtra(Intent.EXTRA_TEXT, text);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context).startActivity(Intent
								.createChooser(it,
										((Activity) _context).getTitle()));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetSwitchEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
							.newInstance();
					Element listEle = null;
					try {
						DocumentBuilder docBuilder = docBuilderFactory
								.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mRoot = doc.getDocumentElement();
						// name and switch are each read only when present. Otherwise mName and
						// mSwitch keep whatever a previous reply left in them.
						if (((Element) mRoot.getElementsByTagName("name")
								.item(0)) != null) {
							listEle = (Element) mRoot.getElementsByTagName(
									"name").item(0);
							mName = listEle.getFirstChild().getNodeValue();
						}
						if (((Element) mRoot.getElementsByTagName("switch")
								.item(0)) != null) {
							listEle = (Element) mRoot.getElementsByTagName(
									"switch").item(0);
							mSwitch = listEle.getFirstChild().getNodeValue();
						}
						// Only the exact string "1" turns the login switch on; anything else,
						// including the initial empty mSwitch, turns it off.
						if (mSwitch.equals("1"))
							Utility.setLoginSwitch(true);
						else
							Utility.setLoginSwitch(false);

						Intent i = null;
						// msg.arg1 picks the cart: 1 opens ShoppingCartActivity with cash flow
						// off, 2 opens ShoppingCardCartActivity with cash flow on, and 3 chooses
						// by cart_show_branch. Any other value opens nothing.
						switch (msg.arg1) {
						case 1:
							i = new Intent(_context, ShoppingCartActivity.class);
							i.putExtra("aid", Utility.getAID());
							i.putExtra("moid", cart_moid);
							i.putExtra("apid", cart_apid);
							i.putExtra("title", cart_title);
							Utility.setIsCashFlow(false);
							_context.startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							i = new Intent(_context,
									ShoppingCardCartActivity.class);
							i.putExtra("aid", Utility.getAID());
							i.putExtra("moid", card_cart_moid);
							i.putExtra("apid", card_cart_apid);
							i.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(i);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 3:
							if(cart_show_branch.equals("1")){
								i = new Intent(_context, NewShoppingCartActivity.class);
								i.putExtra("aid", Utility.getAID());
								i.putExtra("moid", paypal_cart_moid);
								i.putExtra("apid", paypal_cart_apid);
								i.putExtra("title", paypal_cart_title);
								i.putExtra("cid", cart_show_cid);
							}else if (cart_show_branch.equals("0")){
								i = new Intent(_context, ShoppingBranchCertActivity.class);
								i.putExtra("aid", Utility.getAID());
								i.putExtra("moid", paypal_cart_moid);
								i.putExtra("apid", paypal_cart_apid);
								i.putExtra("title", paypal_cart_title);
								i.putExtra("cps_id", cart_branch_id);
								i.putExtra("cid", cart_show_cid);
							}
							
							Utility.setIsCashFlow(false);
							// When cart_show_branch is neither "1" nor "0", i stays null and no
							// Activity is started, though the transition call below still runs.
							if (i != null) {
								_context.startActivity(i);
							}
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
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
