/*
 * Builds a home screen with a swipeable banner pager on top and a horizontal strip of module
 * buttons along the bottom edge, all filled from server replies. The constructor queues two
 * requests, a module list and a banner list, and one shared EventHandler receives every reply,
 * routing it by the event class that produced it. Clicking a module either opens an activity at
 * once or queues a further request whose reply opens a web page, dialer, map, share chooser or
 * cart screen. Cart clicks park their ids in fields that the switch reply reads back later, and a
 * CountDownTimer, once built from the banner reply, keeps advancing the pager while the view is
 * attached.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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
import android.widget.AdapterView;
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

/**
 * A RelativeLayout that is only usable inside an Activity, since init and the handler cast the
 * context to Activity for window metrics and transitions.
 */
public class Type2MainView extends RelativeLayout {
	/**
	 * Filled only by the module-list reply and read by position in both the adapter and the click
	 * listener, so strip positions and list indexes always match.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	Context _context;
	String aid, pid;
	ModuleAdapter mAdapter;
	HorizontalListView mModuleList;
	/**
	 * Index of the last clicked module whose link is fetched by URL, Facebook or YouTube request;
	 * the reply handler reads it to title the WebViewActivity.
	 */
	int webIndex = 0;
	private SmoothViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	private PicImageView mPic;
	/**
	 * One PicImageView per banner entry; the pager maps its unbounded positions onto this list
	 * with a modulo.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>();
	/**
	 * Module ids and titles for the three cart kinds, stored on click and read back when the
	 * matching GetSwitchEvent reply arrives with arg1 1, 2 or 3.
	 */
	String cart_apid = "", cart_moid = "", cart_title = "",
			card_cart_apid = "", card_cart_moid = "", card_cart_title = "",
			paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";
	/**
	 * Defaults of the third cart kind; "0" sends a later switch reply to the branch screen unless
	 * a click on moid 22 replaces it.
	 */
	String cart_show_branch = "0", cart_branch_id = "", cart_show_cid = "";
	/**
	 * Indicator dots, one per banner, built in the background reply; null until then.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;
	/**
	 * Row of indicator dots laid over the pager just above the module strip.
	 */
	private LinearLayout viewPoints;
	/**
	 * Last values read from the switch reply; mSwitch starts empty, which the reply treats as
	 * login switch off.
	 */
	String mName = "", mSwitch = "";
	/**
	 * Built only when the banner reply turns auto play on with a nonzero interval; null otherwise,
	 * so the attach and detach hooks do nothing.
	 */
	CountDownTimer mCountDownTimer;

	/**
	 * Restarts auto play from a full interval whenever the view is attached again; cancel first so
	 * a running countdown is not left going alongside the new one.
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
	 * Stops auto play while detached so the timer does not keep moving a pager that is off screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	/**
	 * aid and pid must be stored before init runs, because init sends them in the module and
	 * background requests.
	 */
	public Type2MainView(Context context, String aid, String pid) {
		super(context);

		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Same as the first constructor but passes XML attributes to the RelativeLayout.
	 */
	public Type2MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);

		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Inflates the base layout, creates the pager, strip and dots by hand, queues the module and
	 * background requests, then positions the three children from screen metrics.
	 */
	private void init(Context context) {
		this._context = context;
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the children added later sit above it in
		// drawing order.
		inflater.inflate(R.layout.view_type2_main, this, true);

		mPager = new SmoothViewPager(_context);

		mModuleList = new HorizontalListView(_context);
		mAdapter = new ModuleAdapter(_context);
		// The reply to this request fills moduleList; the strip shows nothing until it arrives.
		ClientModuleEvent mEvent = new ClientModuleEvent(_context, aid);
		mEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mEvent);
		mModuleList.setAdapter(mAdapter);

		// Each click reads the module at that position and chooses its action from the numeric
		// moid.
		mModuleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				GetUrlEvent mGetUrlEvent;
				GetFaceBookEvent mGetFEvent;
				GetYoutubeEvent mGetYEvent;
				GetTelEvent mGetTEvent;
				GetMapEvent mGetMPEvent;
				GetShareEvent mGetCEvent;
				GetSwitchEvent mGetSEvent;
				// moid is parsed as an int, so a non-numeric moid throws NumberFormatException
				// here; moids with no case, such as 3 or 6, do nothing.
				switch (Integer.parseInt(moduleList.get(position).moid)) {
				// Direct launches pass aid, moid, apid and title to the target activity and slide
				// it in from the right; the same pattern repeats for moids 2, 4, 7, 8, 11, 12, 15,
				// 16 and 19.
				case 1:
					intent = new Intent(_context, ArticleActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 2:
					intent = new Intent(_context, ArticleListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 4:
					intent = new Intent(_context, AlbumActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 5:
					// Link modules (5, 9, 10) open nothing yet; the link comes back through
					// mHandler, which then starts a WebViewActivity.
					mGetUrlEvent = new GetUrlEvent(_context, Utility.getAID(),
							moduleList.get(position).moid,
							moduleList.get(position).apid);
					mGetUrlEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetUrlEvent);
					// Saved so the asynchronous reply can look up this module's title, since the
					// reply itself carries no position.
					webIndex = position;
					break;
				case 7:
					intent = new Intent(_context, MapListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 8:
					intent = new Intent(_context, MessageListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 9:
					mGetFEvent = new GetFaceBookEvent(_context,
							Utility.getAID(), moduleList.get(position).moid,
							moduleList.get(position).apid);
					mGetFEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetFEvent);
					webIndex = position;
					break;
				case 10:
					mGetYEvent = new GetYoutubeEvent(_context, Utility.getAID(),
							moduleList.get(position).moid,
							moduleList.get(position).apid);
					mGetYEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetYEvent);
					webIndex = position;
					break;
				case 11:
					intent = new Intent(_context, RecoLinkActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;

				case 12:
					intent = new Intent(_context, FormActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				// The reply supplies a phone number and mHandler asks for confirmation before
				// dialing.
				case 13:
					mGetTEvent = new GetTelEvent(_context, Utility.getAID(),
							moduleList.get(position).moid,
							moduleList.get(position).apid);
					mGetTEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetTEvent);
					break;
				case 14:
					// Stored here because the switch reply only says which cart kind (arg 1) it
					// answers, not which module.
					cart_apid = moduleList.get(position).apid;
					cart_moid = moduleList.get(position).moid;
					cart_title = moduleList.get(position).title;
					mGetSEvent = new GetSwitchEvent(_context, aid, cart_moid,
							cart_apid, "3", 1);
					mGetSEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetSEvent);
					break;
				case 15:
					intent = new Intent(_context, Article3TypeListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 16:
					intent = new Intent(_context, BookingMainActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				// The reply's first list entry becomes a MapObject and is shown on a map screen.
				case 17:
					mGetMPEvent = new GetMapEvent(_context, Utility.getAID(),
							moduleList.get(position).moid,
							moduleList.get(position).apid, null);
					mGetMPEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetMPEvent);
					break;
				// The reply supplies share text for a plain text send chooser.
				case 18:
					mGetCEvent = new GetShareEvent(_context, Utility.getAID(),
							moduleList.get(position).moid,
							moduleList.get(position).apid);
					mGetCEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetCEvent);
					break;
				case 19:
					intent = new Intent(_context, HospitalActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 20:
					// Card cart: same request as moid 14 but with kind 2, so the reply opens
					// ShoppingCardCartActivity.
					card_cart_apid = moduleList.get(position).apid;
					card_cart_moid = moduleList.get(position).moid;
					card_cart_title = moduleList.get(position).title;
					mGetSEvent = new GetSwitchEvent(_context, aid,
							card_cart_moid, card_cart_apid, "3", 2);
					mGetSEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetSEvent);
					break;
				case 21:
					// Opens the scanner screen with only the title; no ids are passed.
					intent = new Intent(_context, CameraTestActivity.class);
					intent.putExtra("title", moduleList.get(position).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 22:
					// Third cart kind: besides ids it keeps the branch flag, branch id and cid,
					// which decide in the switch reply which of two screens opens.
					paypal_cart_apid = moduleList.get(position).apid;
					paypal_cart_moid = moduleList.get(position).moid;
					paypal_cart_title = moduleList.get(position).title;
					cart_show_branch = moduleList.get(position).shopcar3_show_store;
					cart_branch_id = moduleList.get(position).shopcar3_cps_id;
					cart_show_cid = moduleList.get(position).cid;
					// Order memo and ticket settings are pushed into Utility statics before the
					// request, so the cart screens opened later read them from there.
					Utility.setSecOrderMemo(moduleList.get(position).shopcar3_order_memo);
					Utility.setSecOrderMemoTitle(moduleList.get(position).shopcar3_order_memo_title);
					Utility.setOrderMemoList(moduleList.get(position).mSecMemoList);
					Utility.setTicketSwitch(moduleList.get(position).shopcar3_tickets_switch);
					mGetSEvent = new GetSwitchEvent(_context, aid,
							paypal_cart_moid, paypal_cart_apid, "3", 3);
					mGetSEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mGetSEvent);
					break;
				case 23:
					intent = new Intent(_context, HouseActivity.class);
					intent.putExtra("title", moduleList.get(position).title);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("cid", moduleList.get(position).cid);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 24:
					intent = new Intent(_context, CarLoginActivity.class);
					intent.putExtra("title", moduleList.get(position).title);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("cid", moduleList.get(position).cid);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 27:
					// Opens the diary screen when GirlUtility reports settings already saved,
					// otherwise the setup screen.
					if (GirlUtility.isSetting(_context)) {
						intent = new Intent(_context, GirlDiaryActivity.class);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						intent = new Intent(_context, GirlActivity.class);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
					break;
				case 28:
					intent = new Intent(_context, CouponActivity.class);
					// The coupon module reads the sign interface type, API host, moid, apid and
					// cid from the intent.
					intent.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
					intent.putExtra("title", moduleList.get(position).title);
					intent.putExtra("url", Utility.getAPIHost());
					intent.putExtra("moid", moduleList.get(position).moid);
					intent.putExtra("apid", moduleList.get(position).apid);
					intent.putExtra("cid", moduleList.get(position).cid);
					
					
					// The coupon module keeps its own Utility, so host and aid are copied into it
					// before its activity starts.
					com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
					com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 29:
					// With a stored user account the member screen opens directly; without one a
					// toast is shown and a login screen opens instead.
					if(LCRMUtility.getUserAccount(_context)!=null){
						intent = new Intent(_context, MemberActivity.class);
						intent.putExtra("account", LCRMUtility.getUserAccount(_context));
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_up_in, R.anim.push_up_out);
					}else{
						Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
						// app_sign_interface "1" selects IndexActivity; any other value selects
						// ModeLoginActivity.
						if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
							intent = new Intent(_context, IndexActivity.class);
						}else{
							intent = new Intent(_context, ModeLoginActivity.class);
						}
						// Both flags go to the login screen whichever one was chosen.
						intent.putExtra("isIndex", true);
						intent.putExtra("isMember", true);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_up_in, R.anim.push_up_out);
					}
					break;
				}
			}
		});
		// Created before the background request is queued, because the reply adds dots to this
		// layout.
		viewPoints = new LinearLayout(_context);

		// The reply builds the banner pages, the dots and optionally the auto play timer.
		GetBackgroundEvent mBGEvent = new GetBackgroundEvent(_context, aid, pid);
		mBGEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mBGEvent);

		// frame.top is the status bar height, subtracted so the strip sits at the bottom of the
		// visible area.
		Rect frame = new Rect();
		((Activity) _context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		int height = metrics.heightPixels;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Strip height of 60 dp in pixels, rounded; at density 3.0 this is (int)(180 + 0.5) = 180.
		int bmp = (int) (60 * scale + 0.5f);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the strip at the bottom by top margin; with a 1920 px screen, 72 px status bar
		// and bmp 180, topMargin = 1848 - 180 = 1668.
		lp.topMargin = (height - statusBarHeight) - bmp;
		this.addView(mModuleList, lp);

		RelativeLayout.LayoutParams lpc = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps the pager from running under the strip.
		lpc.bottomMargin = bmp;
		this.addView(mPager, lpc);

		RelativeLayout.LayoutParams lpl = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Puts the dots 30 px above the strip, centred horizontally; with the numbers above that
		// is 1638.
		lpl.topMargin = (height - statusBarHeight) - bmp - 30;
		lpl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		this.addView(viewPoints, lpl);

		// Only page selection is used, to move the highlighted dot.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Runs only after the background reply has built imageViews; the modulo folds the
				// large pager position back to a banner index.
				for (int a = 0; a < imageViews.length; a++) {
					// With 3 banners and page 7, 7 % 3 = 1, so dot 1 is highlighted and every
					// other dot is reset.
					imageViews[arg0 % mListViews.size()]
							.setBackgroundResource(R.drawable.type5_dot_now);
					if (arg0 % mListViews.size() != a) {
						imageViews[a].setBackgroundResource(R.drawable.type5_dot);
					}
				}
			}
		});
	}

	/**
	 * Instance field initializers run before the constructor body, so mHandler is already set when
	 * init hands it to each request.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			Intent intent = null;
			// Replies are routed by comparing getClassName(msg) with the name of the event class
			// that issued the request.
			if (getClassName(msg).equals(
					ClientModuleEvent.class.getName())) {
				switch (msg.what) {
				// Every branch handles only what == 10001 and ignores other codes.
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elements = rootElement
								.getElementsByTagName("list");

						// Each list element becomes one ModuleObject appended in document order; a
						// second reply would append again rather than replace.
						for (int i = 0; i < elements.getLength(); i++) {
							Element e = (Element) elements.item(i);
							ModuleObject module = new ModuleObject();
							module.setModuleData(e.getChildNodes());
							moduleList.add(module);
						}
						// Redraws the strip and scrolls it so the third item is the first one in
						// view.
						mAdapter.notifyDataSetChanged();
						mModuleList.setSelection(2);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}
			} else if (getClassName(msg).equals(
					GetUrlEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elementsList = rootElement
								.getElementsByTagName("link");
						// Only the first link element is used; the same lookup is repeated below
						// with fb_link and youtube_link.
						Element element = (Element) elementsList.item(0);
						// Text of the element's first child node; the page opens only when that
						// text is non-empty.
						String link = element.getFirstChild().getNodeValue();
						if (link != null && !link.equals("")) {
							intent = new Intent(_context,
									WebViewActivity.class);
							// Title comes from moduleList at webIndex, the module clicked last
							// among the link kinds.
							intent.putExtra("url", link);
							intent.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(intent);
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

					break;
				}

			} else if (getClassName(msg).equals(
					GetFaceBookEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elementsList = rootElement
								.getElementsByTagName("fb_link");
						// Facebook reply: same flow as the URL reply, reading fb_link.
						Element element = (Element) elementsList.item(0);
						String link = element.getFirstChild().getNodeValue();
						if (link != null && !link.equals("")) {
							intent = new Intent(_context,
									WebViewActivity.class);
							intent.putExtra("url", link);
							intent.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(intent);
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

					break;
				}

			} else if (getClassName(msg).equals(
					GetYoutubeEvent.class.getName())) {

				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elementsList = rootElement
								.getElementsByTagName("youtube_link");
						// YouTube reply: same flow, reading youtube_link.
						Element element = (Element) elementsList.item(0);
						String link = element.getFirstChild().getNodeValue();
						if (link != null && !link.equals("")) {
							intent = new Intent(_context,
									WebViewActivity.class);
							intent.putExtra("url", link);
							intent.putExtra("title",
									moduleList.get(webIndex).title);
							((Activity) _context).startActivity(intent);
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

					break;
				}

			} else if (getClassName(msg).equals(
					GetTelEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elementsList = rootElement
								.getElementsByTagName("tel");
						Element element = (Element) elementsList.item(0);
						// Final so the dialog's click listener can use it.
						final String tel = element.getFirstChild()
								.getNodeValue();

						// The number is inserted into the dialog_tel_call resource string with
						// String.format.
						String message = String
								.format(getResources().getString(
										R.string.dialog_tel_call), tel);
						// Cancel just closes the dialog; OK places the call.
						new AlertDialog.Builder(_context)
								.setMessage(message)
								.setNegativeButton(
										getResources().getString(
												R.string.dialog_cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent();
												// ACTION_CALL dials at once instead of showing the
												// dialer, which is why confirmation is asked first.
												i.setAction(Intent.ACTION_CALL);
												i.setData(Uri.parse("tel:"
														+ tel));
												_context.startActivity(i);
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

					break;
				default:
					break;
				}

			} else if (getClassName(msg).equals(
					GetBackgroundEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elements = rootElement
								.getElementsByTagName("list");

						// Each list element becomes one banner page; the order of the elements is
						// the page order.
						for (int i = 0; i < elements.getLength(); i++) {
							Element e = (Element) elements.item(i);
							// Final so each page's click listener keeps its own link.
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(e.getChildNodes());

							// Stored in the field, but every page is also added to mListViews,
							// which is what the pager reads.
							mPic = new PicImageView(_context);

							DisplayMetrics metrics = new DisplayMetrics();
							((Activity) _context).getWindowManager()
									.getDefaultDisplay().getMetrics(metrics);
							// Width fills the screen and height is width / 2 * 3 with integer
							// division; 1080 px gives 540 * 3 = 1620 px.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									metrics.widthPixels, metrics.widthPixels
											/ 2 * 3);
							ImageView lpImage = (ImageView) mPic
									.findViewById(R.id.pic_imageView);
							lpImage.setScaleType(ImageView.ScaleType.FIT_XY);
							mPic.setPic(mBGObject.file);
							mPic.setLayoutParams(params);
							// A page opens its link in an external viewer only when the link is
							// non-empty; otherwise the tap does nothing.
							mPic.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (mBGObject.link != null
											&& !mBGObject.link.equals("")) {

										Intent intent = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(mBGObject.link));
										_context.startActivity(intent);
										((Activity) _context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								}
							});
							mListViews.add(mPic);
						}
						// The adapter is set only after mListViews is complete, so getCount sees
						// the final size.
						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);

						// One 15 px dot per banner, the first marked current to match page 0.
						imageViews = new ImageView[mListViews.size()];
						for (int i = 0; i < mListViews.size(); i++) {
							imageView = new ImageView(_context);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									15, 15);
							imageView.setLayoutParams(params);
							imageViews[i] = imageView;
							if (i == 0)
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot_now);
							else
								imageViews[i]
										.setBackgroundResource(R.drawable.type5_dot);
							LinearLayout.LayoutParams iv = new LinearLayout.LayoutParams(
									15, 15);
							iv.setMargins(5, 0, 5, 0);
							viewPoints.addView(imageViews[i], iv);
						}

						// Auto play settings are optional; when auto_play is absent no timer is
						// created.
						if (rootElement.getElementsByTagName("auto_play")
								.item(0) != null) {
							Element elementString = (Element) rootElement
									.getElementsByTagName("auto_play").item(0);

							String autoPlay = elementString.getFirstChild()
									.getNodeValue();
							elementString = (Element) rootElement
									.getElementsByTagName("auto_sec").item(0);
							String autoSec = elementString.getFirstChild()
									.getNodeValue();
							// Auto play needs auto_play "1" and auto_sec other than "0"; auto_sec
							// is whole seconds.
							if (autoPlay.equals("1")) {
								if (!autoSec.equals("0")) {
									// auto_sec "5" gives 5000 ms; onTick does nothing and the 1000
									// ms tick only sets the countdown interval.
									int sec = Integer.parseInt(autoSec) * 1000;
									mCountDownTimer = new CountDownTimer(sec, 1000) {
										@Override
										public void onTick(
												long millisUntilFinished) {

										}

										@Override
										public void onFinish() {
											// Moves one page forward; with getCount at
											// Integer.MAX_VALUE the pager keeps going forward
											// through the modulo instead of wrapping back.
											mPager.setCurrentItem(mPager
													.getCurrentItem() + 1);
											// Restarting from onFinish makes the one-shot
											// countdown repeat every interval until it is
											// cancelled.
											start();
										}

									}.start();
								}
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

					break;
				}

			} else if (getClassName(msg).equals(
					GetMapEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList elements = rootElement
								.getElementsByTagName("list");

						// Only the first list element is read into the MapObject.
						Element element = (Element) elements.item(0);
						MapObject map = new MapObject();
						map.setMapContentData(element.getChildNodes());
						// The map screen opens only when Utility.isTaiwan() is true; otherwise the
						// reply has no visible effect.
						if (Utility.isTaiwan()) {
							intent = new Intent(_context, MapViewActivity.class);
							intent.putExtra("lat", map.lat);
							intent.putExtra("lng", map.lng);
							intent.putExtra("title", map.title);
							intent.putExtra("img", map.icon);
							intent.putExtra("tel", map.tel);
							intent.putExtra("content", map.memo);
							_context.startActivity(intent);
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
					break;
				}

			} else if (getClassName(msg).equals(
					GetShareEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();

						// Reads the cid element's text without keeping it; the share element below
						// supplies the text to send.
						Element elementString = (Element) rootElement
								.getElementsByTagName("cid").item(0);
						elementString.getFirstChild().getNodeValue();

						elementString = (Element) rootElement
								.getElementsByTagName("share").item(0);
						String share = elementString.getFirstChild()
								.getNodeValue();
						// A plain text ACTION_SEND shown through a chooser titled with the current
						// activity's title.
						Intent share_Intent = new Intent(
								android.content.Intent.ACTION_SEND);
						share_Intent.setType("text/plain");
						share_Intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						share_Intent.putExtra(Intent.EXTRA_TEXT, share);
						share_Intent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context)
								.startActivity(Intent.createChooser(
										share_Intent,
										((Activity) _context).getTitle()));

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}

			} else if (getClassName(msg).equals(
					GetSwitchEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();

						// transform the source into a document and parse it
						Document doc = db
								.parse(new InputSource(
										new ByteArrayInputStream(
												((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();

						Element elementString;
						// name and switch are each optional; a missing tag keeps the value from an
						// earlier reply.
						if (rootElement.getElementsByTagName("name").item(0) != null) {
							elementString = (Element) rootElement
									.getElementsByTagName("name").item(0);
							mName = elementString.getFirstChild()
									.getNodeValue();
						}
						if (rootElement.getElementsByTagName("switch").item(0) != null) {
							elementString = (Element) rootElement
									.getElementsByTagName("switch").item(0);
							mSwitch = elementString.getFirstChild()
									.getNodeValue();
						}
						// Any mSwitch other than "1", including the initial empty string, turns
						// the login switch off.
						if(mSwitch.equals("1")){
							Utility.setLoginSwitch(true);
						}else{
							Utility.setLoginSwitch(false);
						}
						// arg1 tells which cart kind was requested: 1 plain cart, 2 card cart, 3
						// the cart with the branch option, read from the fields set on click.
						switch (msg.arg1) {
						case 1:
							intent = new Intent(_context, ShoppingCartActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", cart_moid);
							intent.putExtra("apid", cart_apid);
							intent.putExtra("title", cart_title);
							Utility.setIsCashFlow(false);
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							intent = new Intent(_context,
									ShoppingCardCartActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", card_cart_moid);
							intent.putExtra("apid", card_cart_apid);
							intent.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						
						// cart_show_branch "1" opens NewShoppingCartActivity and "0" opens
						// ShoppingBranchCertActivity with cps_id; any other value leaves intent
						// null and no screen starts.
						case 3:
							if (cart_show_branch
									.equals("1")) {
								intent = new Intent(_context,
										NewShoppingCartActivity.class);
								intent.putExtra("aid", Utility.getAID());
								intent.putExtra("moid", paypal_cart_moid);
								intent.putExtra("apid", paypal_cart_apid);
								intent.putExtra("title", paypal_cart_title);
								intent.putExtra("cid", cart_show_cid);
							} else if (cart_show_branch
									.equals("0")) {
								intent = new Intent(_context,
										ShoppingBranchCertActivity.class);
								intent.putExtra("aid", Utility.getAID());
								intent.putExtra("moid", paypal_cart_moid);
								intent.putExtra("apid", paypal_cart_apid);
								intent.putExtra("title", paypal_cart_title);
								intent.putExtra("cps_id", cart_branch_id);
								intent.putExtra("cid", cart_show_cid);
							}
							// Cash flow is off for kinds 1 and 3 and on only for the card cart.
							Utility.setIsCashFlow(false);
							if(intent != null){
								_context.startActivity(intent);
							}
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						default:
							break;
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}

			}
		}
	};

	/**
	 * Supplies the strip items from moduleList; getItem and getItemId carry nothing, so callers
	 * index moduleList directly.
	 */
	class ModuleAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return moduleList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled item views through ViewHolder and rebinds title and icon on every call.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Only new views get inflated, looked up and given the touch listener; recycled views
			// keep theirs through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_type2_index_list_item, null);
				holder = new ViewHolder();

				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				holder.bgView = (ImageView)convertView.findViewById(R.id.imageView1);
				// Swaps the button image on press and release to show a pressed state.
				holder.bgView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()){
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(R.drawable.type2_btm_click);
							break;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setImageResource(R.drawable.type2_btm);
							break;
						default:
							break;
						}
						// Returning true consumes every touch on this image view.
						return true;
					}

				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Enabled again on every bind, since recycled views keep whatever state they had.
			holder.bgView.setEnabled(true);
			holder.content.setText(moduleList.get(position).title);
			// The icon is loaded only when the module has a non-empty icon; otherwise a recycled
			// view shows its previous icon.
			if (moduleList.get(position).icon != null
					&& !moduleList.get(position).icon.equals("")) {
				holder.img.setPic(moduleList.get(position).icon, true);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches an item's child views so getView does not call findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView bgView;

		PicImageView img;
		TextView content;

	}

	/**
	 * Presents the banner pages as an endless pager by reusing the same few views for every
	 * position.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * With 2 or more banners the count is Integer.MAX_VALUE so swiping never reaches an end;
		 * with 1 or 0 it is the real size.
		 */
		public int getCount() {
			if (mListViews.size() > 1)
				return Integer.MAX_VALUE;
			else
				return mListViews.size();
		}

		/**
		 * Pages are the views themselves, so identity comparison is enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void startUpdate(View container) {

		}

		/**
		 * Position 5 with 3 banners adds view 5 % 3 = 2; the same view object serves many
		 * positions.
		 */
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(mListViews.get(position
						% mListViews.size()), 0);
			} catch (Exception e) {
			}
			// Returns the view even when addView above threw, so the pager always gets the page
			// object for that position.
			return mListViews.get(position % mListViews.size());
		}

		/**
		 * Never removes the view from the container; the few banner views stay attached and are
		 * reused for other positions.
		 */
		public void destroyItem(View container, int position, Object object) {
			if (position >= mListViews.size()) {
				int k = position % mListViews.size();
			}
		}

		public void finishUpdate(View container) {

		}

		/**
		 * No pager state is saved, so nothing is restored in restoreState.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable data, ClassLoader loader) {

		}
	}
}
