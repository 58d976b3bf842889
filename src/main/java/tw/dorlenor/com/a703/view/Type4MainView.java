/*
 * Builds a home screen that lists the app's modules two per row, loading the module list and a
 * background image through ConnectionService requests whose replies come back to the shared
 * mHandler. The constructors store aid and pid, then init inflates the layout and queues the
 * background and module-list requests; the module reply fills moduleList and refreshes
 * ModuleAdapter. Each cell's click reads its module's moid and either starts an activity directly
 * or queues a further request. That request's reply, handled in mHandler, opens a web page, map,
 * call dialog, share chooser or shopping cart. Fields such as webIndex and the cart strings carry
 * what the click knew into that later reply, which is why the clicks write them before queuing the
 * request.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.object.ModuleObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * App首頁-排版類型4
 * 
 */
public class Type4MainView extends RelativeLayout {

	/**
	 * Used both as a Context and, by cast, as an Activity for startActivity and
	 * overridePendingTransition, so this view has to be built with an Activity or the clicks and
	 * replies throw ClassCastException.
	 */
	Context _context;
	ListView mModuleList;
	ModuleAdapter mAdapter;
	/**
	 * Filled only by the ClientModuleEvent reply in mHandler, in document order; the adapter reads
	 * it by index, pairing entries 2n and 2n+1 into row n.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	TextView text;
	/**
	 * Passed to GetBackgroundEvent, ClientModuleEvent and GetSwitchEvent; the intents the clicks
	 * start read the AID from Utility.getAID() instead of this field.
	 */
	String aid;
	String pid;
	/**
	 * Set by a moid 14 tap just before its GetSwitchEvent is queued, and read back when the switch
	 * reply arrives with msg.arg1 equal to 1.
	 */
	String cart_apid = ""; // 判斷進入購物車的apid
	String cart_moid = ""; // 判斷進入購物車的moid
	String cart_title = ""; // 判斷進入購物車的畫面title
	/**
	 * Same handoff as the cart fields above, but written by a moid 20 tap and read by switch reply
	 * case 2.
	 */
	String card_cart_apid = ""; // 判斷進入購物車的apid(卡片式)
	String card_cart_moid = "";
	String card_cart_title = "";
	/**
	 * Written by a moid 22 tap, together with the three branch fields below, and read by switch
	 * reply case 3.
	 */
	String paypal_cart_apid = ""; // 判斷進入購物車的apid(paypal)
	String paypal_cart_moid = "";
	String paypal_cart_title = "";
	/**
	 * In switch reply case 3, "1" opens NewShoppingCartActivity, "0" opens
	 * ShoppingBranchCertActivity and any other value opens neither; this default holds until a
	 * moid 22 tap copies shopcar3_show_store.
	 */
	String cart_show_branch = "0"; // 購物車功能的分店選單設定
	/**
	 * Sent as the cps_id extra only on the ShoppingBranchCertActivity path.
	 */
	String cart_branch_id = ""; // 分店ID
	/**
	 * Copied from the module's cid on a moid 22 tap and sent as the cid extra on both case 3
	 * paths.
	 */
	String cart_show_cid = ""; // 判斷購物車功能的模組類別

	/**
	 * Stores aid and pid before calling init, because init builds the background request from both
	 * and the module request from aid.
	 */
	public Type4MainView(Context context, String aid, String pid) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

	/**
	 * Same order as the other constructor; attrs go only to the RelativeLayout superclass.
	 */
	public Type4MainView(Context context, AttributeSet attrs, String aid,
			String pid) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);

	}

	/**
	 * Inflates the layout into this view, queues the background and module-list requests, and
	 * attaches an adapter over the still-empty moduleList, so the list shows zero rows until the
	 * module reply fills it.
	 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this RelativeLayout and
		// findViewById below can find module_list.
		inflater.inflate(R.layout.view_type4_main, this, true);

		// 設定背景
		GetBackgroundEvent event4 = new GetBackgroundEvent(_context, aid, pid);
		// Replies to this request go to mHandler's GetBackgroundEvent branch, which may replace
		// this view's background.
		event4.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event4);

		mModuleList = (ListView) findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);
		// The reply to this request, handled in mHandler's ClientModuleEvent branch, is what
		// populates moduleList.
		ClientModuleEvent event1 = new ClientModuleEvent(_context, aid);
		event1.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event1);
		mModuleList.setAdapter(mAdapter);
		// A null divider removes row separators; a cache color hint of 0 is transparent, so
		// whatever lies behind the list stays visible while it scrolls.
		mModuleList.setDivider(null);
		mModuleList.setCacheColorHint(0);
	}

	/**
	 * Adapts moduleList to ListView rows that each hold two module cells, left and right; each
	 * cell carries its own click listener, so row-level item clicks are not used.
	 */
	class ModuleAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count is the pair count rounded up: 5 modules give 5/2 + 5%2 = 2 + 1 = 3 rows,
			// the last row holding only index 4; an empty list gives 0 rows.
			return (moduleList.size()/2)+(moduleList.size()%2);
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return placeholders; nothing in this view looks rows up
			// through them.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Binds row pos to modules pos*2 and pos*2+1, reusing convertView through its ViewHolder
		 * tag and attaching a fresh click listener to each shown cell on every bind, so a recycled
		 * row acts on its new indexes.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled view that is a TextView carries no ViewHolder tag, so it is replaced by a
			// fresh inflation just like a null convertView.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type4_list_item_new, null);
				holder = new ViewHolder();
				holder.item1 = (RelativeLayout) convertView.findViewById(R.id.item_module1);
				holder.img1 = (PicImageView) convertView.findViewById(R.id.item_module_icon1);
				holder.title1 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_1);
				holder.content1 = (TextView) convertView.findViewById(R.id.item_module_name1);
				holder.item2 = (RelativeLayout) convertView.findViewById(R.id.item_module2);
				holder.img2 = (PicImageView) convertView.findViewById(R.id.item_module_icon2);
				holder.title2 = (RelativeLayout) convertView.findViewById(R.id.item_module_title_2);
				holder.content2 = (TextView) convertView.findViewById(R.id.item_module_name2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row 3, for example, binds indexes 6 and 7; the left index always exists because
			// getCount rounds up only for an odd last element.
			final int pos_1 = pos * 2; // 左邊排版
			final int pos_2 = pos * 2 + 1; // 右邊排版 

			holder.content1.setText(moduleList.get(pos_1).title);
			// setPic is called only when icon is a non-empty string.
			if (moduleList.get(pos_1).icon != null && !moduleList.get(pos_1).icon.equals("")) {
				holder.img1.setPic(moduleList.get(pos_1).icon);
			}			
			BelleRoLog.e("pos:" + pos_1 + " moid:" + moduleList.get(pos_1).moid);
			// Resets the title strip to the normal color on each bind, clearing a pressed color a
			// recycled row may still show.
			holder.title1.setBackgroundResource(R.color.order_item_bg);			
			// The listener captures pos_1 and holder, so it acts on whatever module sits at that
			// index of moduleList at tap time.
			holder.item1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Shows the pressed color at once and posts a message 300 ms later whose
					// handling restores the normal color; the anonymous Handler overrides
					// dispatchMessage, so any message it receives triggers the reset.
					holder.title1.setBackgroundResource(R.color.order_item_click_bg);
					new Handler(){
						 @Override
						 public void dispatchMessage(Message msg) {
							 holder.title1.setBackgroundResource(R.color.order_item_bg);
							 super.dispatchMessage(msg); 
						  }
					}.sendEmptyMessageDelayed(0, 300);
					Intent it;
					// The module is chosen by moid parsed as an int; a moid that is not a decimal
					// integer makes parseInt throw NumberFormatException, and values without a
					// case, such as 3 or 6, reach default and only flash the highlight.
					switch (Integer.parseInt(moduleList.get(pos_1).moid)) {
					// Unlike most launch cases, the article screen gets no title extra.
					case 1:
						it = new Intent(_context, ArticleActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// Cases 2, 4, 7, 8, 11, 12, 15, 16 and 19 all start their activity with aid,
					// moid, apid and title extras and the push-left animation.
					case 2:
						it = new Intent(_context, ArticleListActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 4:
						it = new Intent(_context, AlbumActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// No activity starts here; the URL comes back in mHandler's GetUrlEvent
					// branch, which takes the page title from moduleList at webIndex, so webIndex
					// records this cell.
					case 5:
						GetUrlEvent event5 = new GetUrlEvent(_context,
								Utility.getAID(), moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid);
						event5.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event5);
						webIndex = pos_1;
						break;
					case 7:
						it = new Intent(_context, MapListActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 8:
						it = new Intent(_context, MessageListActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// Same handoff as case 5, answered by the GetFaceBookEvent branch, which reads
					// fb_link.
					case 9:
						GetFaceBookEvent event9 = new GetFaceBookEvent(
								_context, Utility.getAID(),
								moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid);
						event9.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event9);
						webIndex = pos_1;
						break;
					// Same handoff again, answered by the GetYoutubeEvent branch, which reads
					// youtube_link.
					case 10:
						GetYoutubeEvent event10 = new GetYoutubeEvent(_context,
								Utility.getAID(), moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid);
						event10.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event10);
						webIndex = pos_1;
						break;
					case 11:
						it = new Intent(_context, RecoLinkActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 12:
						it = new Intent(_context, FormActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// Leaves webIndex alone because the tel reply builds its dialog from the
					// returned number and reads nothing from moduleList.
					case 13:
						GetTelEvent event13 = new GetTelEvent(_context,
								Utility.getAID(), moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid);
						event13.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event13);
						break;
					// The cart fields are written before the GetSwitchEvent is queued because
					// reply case 1 builds the ShoppingCartActivity intent from them rather than
					// from the module.
					case 14:
						cart_apid = moduleList.get(pos_1).apid;
						cart_moid = moduleList.get(pos_1).moid;
						cart_title = moduleList.get(pos_1).title;
						GetSwitchEvent sw_event1 = new GetSwitchEvent(
								_context, aid, cart_moid, cart_apid, "3", 1);
						sw_event1.setHandler(mHandler);
						ConnectionService.getInstance().addAction(sw_event1);
						break;
					case 15:
						it = new Intent(_context, Article3TypeListActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					case 16:
						it = new Intent(_context, BookingMainActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// The map reply opens MapViewActivity from the first list entry it receives,
					// and only when Utility.isTaiwan() is true.
					case 17:
						GetMapEvent event17 = new GetMapEvent(_context,
								Utility.getAID(), moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid, null);
						event17.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event17);
						break;
					// The reply's share text is offered through a system share chooser.
					case 18:
						BelleRoLog.e("pos:" + pos_1 + " moid:" + moduleList.get(pos_1).moid);
						GetShareEvent event18 = new GetShareEvent(_context,
								Utility.getAID(), moduleList.get(pos_1).moid,
								moduleList.get(pos_1).apid);
						event18.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event18);
						break;
					case 19:
						it = new Intent(_context, HospitalActivity.class);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// Card-cart variant of case 14: these fields feed reply case 2, which also
					// sets the cash-flow flag to true.
					case 20:
						card_cart_apid = moduleList.get(pos_1).apid;
						card_cart_moid = moduleList.get(pos_1).moid;
						card_cart_title = moduleList.get(pos_1).title;
						GetSwitchEvent sw_event2 = new GetSwitchEvent(
								_context, aid, card_cart_moid, card_cart_apid,
								"3", 2);
						sw_event2.setHandler(mHandler);
						ConnectionService.getInstance().addAction(sw_event2);
						break;
					// The scanner screen gets only the title extra.
					case 21:
						it = new Intent(_context, CameraTestActivity.class);
						it.putExtra("title", moduleList.get(pos_1).title);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
						break;
					// Besides the cart fields, this copies the branch settings that pick the cart
					// screen in reply case 3.
					case 22:
						paypal_cart_apid = moduleList.get(pos_1).apid;
						paypal_cart_moid = moduleList.get(pos_1).moid;
						paypal_cart_title = moduleList.get(pos_1).title;
						cart_show_branch = moduleList.get(pos_1).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos_1).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos_1).cid;
						// These order-memo and ticket settings go to static Utility state before
						// the request is queued, so they carry this module's values by the time
						// the cart screen opens.
						Utility.setSecOrderMemo(moduleList.get(pos_1).shopcar3_order_memo);
						Utility.setSecOrderMemoTitle(moduleList.get(pos_1).shopcar3_order_memo_title);
						Utility.setOrderMemoList(moduleList.get(pos_1).mSecMemoList);
						Utility.setTicketSwitch(moduleList.get(pos_1).shopcar3_tickets_switch);
						GetSwitchEvent sw_event3 = new GetSwitchEvent(
								_context, aid, paypal_cart_moid,
								paypal_cart_apid, "3", 3);
						sw_event3.setHandler(mHandler);
						ConnectionService.getInstance().addAction(sw_event3);
						break;
					// Cases 23 and 24 add the module's cid to the usual aid, moid, apid and title
					// extras.
					case 23:
						// 房屋租售
						it = new Intent(_context, HouseActivity.class);
						it.putExtra("title", moduleList.get(pos_1).title);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("cid", moduleList.get(pos_1).cid);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 24:
						// 汽車資訊
						it = new Intent(_context, CarLoginActivity.class);
						it.putExtra("title", moduleList.get(pos_1).title);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("cid", moduleList.get(pos_1).cid);
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// GirlUtility.isSetting picks the screen: false opens GirlActivity, true opens
					// GirlDiaryActivity; neither intent carries extras.
					case 27:
						// 女孩湯
						if(!GirlUtility.isSetting(_context)) {
							it = new Intent(_context,GirlActivity.class);
							_context.startActivity(it);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							it = new Intent(_context,GirlDiaryActivity.class);
							_context.startActivity(it);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
						break;
					// The type extra is the app-wide app_sign_interface value from
					// Utility.getAPPLayoutData(), not a per-module field.
					case 28:
						// APP 集點
						it = new Intent(_context, CouponActivity.class);
						it.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
						it.putExtra("title", moduleList.get(pos_1).title);
						it.putExtra("aid", Utility.getAID());
						it.putExtra("moid", moduleList.get(pos_1).moid);
						it.putExtra("apid", moduleList.get(pos_1).apid);
						it.putExtra("cid", moduleList.get(pos_1).cid);
						// The coupon module's own Utility receives the API host and AID before
						// startActivity, so both are in place when CouponActivity starts.
						com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
						com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
						_context.startActivity(it);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// A non-null account from LCRMUtility opens MemberActivity with it; otherwise
					// a toast is shown and a login screen opens instead, both paths using the
					// push-up animation.
					case 29:
						// 會員資訊
						if(LCRMUtility.getUserAccount(_context) != null) {
							it = new Intent(_context,MemberActivity.class);
							it.putExtra("account", LCRMUtility.getUserAccount(_context));
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						} else {
							Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
							// app_sign_interface "1" picks IndexActivity; any other value picks
							// ModeLoginActivity.
							if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
								it = new Intent(_context,IndexActivity.class);
							} else {
								it = new Intent(_context,ModeLoginActivity.class);
							}
							// Both flags are set whichever login screen was chosen.
							it.putExtra("isIndex", true);
							it.putExtra("isMember", true);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
						break;
					default:
						break;
					}
				}

			});
			
			// The right cell is shown only when pos_2 is inside the list: with 5 modules, row 2
			// has pos_2 = 5, so its right cell is hidden.
			if(pos_2 < moduleList.size()) {
				holder.item2.setVisibility(View.VISIBLE);
				holder.content2.setText(moduleList.get(pos_2).title);	
				if (moduleList.get(pos_2).icon != null && !moduleList.get(pos_2).icon.equals("")) {
					holder.img2.setPic(moduleList.get(pos_2).icon);
				}
				BelleRoLog.e("pos_2" + pos_2 + " moid:" + moduleList.get(pos_2).moid);
				holder.title2.setBackgroundResource(R.color.order_item_bg);
				// Repeats the left cell's dispatch by moid with pos_2 in place of pos_1, sharing
				// the same cart fields and webIndex; a change to one switch needs the same change
				// in the other.
				holder.item2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						holder.title2.setBackgroundResource(R.color.order_item_click_bg);
						new Handler(){
							 @Override
							 public void dispatchMessage(Message msg) {
								 holder.title2.setBackgroundResource(R.color.order_item_bg);
								 super.dispatchMessage(msg); 
							  }
						}.sendEmptyMessageDelayed(0, 300);
						Intent it = null;
						switch (Integer.parseInt(moduleList.get(pos_2).moid)) {
						case 1:
							it = new Intent(_context, ArticleActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 2:
							it = new Intent(_context, ArticleListActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 4:
							it = new Intent(_context, AlbumActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 5:
							GetUrlEvent event5 = new GetUrlEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							event5.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event5);
							webIndex = pos_2;
							break;
						case 7:
							it = new Intent(_context, MapListActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 8:
							it = new Intent(_context, MessageListActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 9:
							GetFaceBookEvent event9 = new GetFaceBookEvent(
									_context, Utility.getAID(),
									moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							event9.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event9);
							webIndex = pos_2;
							break;
						case 10:
							GetYoutubeEvent event10 = new GetYoutubeEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							event10.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event10);
							webIndex = pos_2;
							break;
						case 11:
							it = new Intent(_context, RecoLinkActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 12:
							it = new Intent(_context, FormActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 13:
							GetTelEvent event13 = new GetTelEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							event13.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event13);
							break;
						case 14:
							cart_apid = moduleList.get(pos_2).apid;
							cart_moid = moduleList.get(pos_2).moid;
							cart_title = moduleList.get(pos_2).title;
							GetSwitchEvent sw_event1 = new GetSwitchEvent(
									_context, aid, cart_moid, cart_apid, "3", 1);
							sw_event1.setHandler(mHandler);
							ConnectionService.getInstance().addAction(sw_event1);
							break;
						case 15:
							it = new Intent(_context, Article3TypeListActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 16:
							it = new Intent(_context, BookingMainActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 17:
							GetMapEvent event17 = new GetMapEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid, null);
							event17.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event17);
							break;
						case 18:
							GetShareEvent event18 = new GetShareEvent(_context,
									Utility.getAID(), moduleList.get(pos_2).moid,
									moduleList.get(pos_2).apid);
							event18.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event18);
							break;
						case 19:
							it = new Intent(_context, HospitalActivity.class);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 20:
							card_cart_apid = moduleList.get(pos_2).apid;
							card_cart_moid = moduleList.get(pos_2).moid;
							card_cart_title = moduleList.get(pos_2).title;
							GetSwitchEvent sw_event2 = new GetSwitchEvent(
									_context, aid, card_cart_moid, card_cart_apid,
									"3", 2);
							sw_event2.setHandler(mHandler);
							ConnectionService.getInstance().addAction(sw_event2);
							break;
						case 21:
							it = new Intent(_context, CameraTestActivity.class);
							it.putExtra("title", moduleList.get(pos_2).title);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 22:
							paypal_cart_apid = moduleList.get(pos_2).apid;
							paypal_cart_moid = moduleList.get(pos_2).moid;
							paypal_cart_title = moduleList.get(pos_2).title;
							cart_show_branch = moduleList.get(pos_2).shopcar3_show_store;
							cart_branch_id = moduleList.get(pos_2).shopcar3_cps_id;
							cart_show_cid = moduleList.get(pos_2).cid;
							Utility.setSecOrderMemo(moduleList.get(pos_2).shopcar3_order_memo);
							Utility.setSecOrderMemoTitle(moduleList.get(pos_2).shopcar3_order_memo_title);
							Utility.setOrderMemoList(moduleList.get(pos_2).mSecMemoList);
							Utility.setTicketSwitch(moduleList.get(pos_2).shopcar3_tickets_switch);
							GetSwitchEvent sw_event3 = new GetSwitchEvent(
									_context, aid, paypal_cart_moid,
									paypal_cart_apid, "3", 3);
							sw_event3.setHandler(mHandler);
							ConnectionService.getInstance().addAction(sw_event3);
							break;
						case 23:
							// 房屋租售
							it = new Intent(_context, HouseActivity.class);
							it.putExtra("title", moduleList.get(pos_2).title);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("cid", moduleList.get(pos_2).cid);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 24:
							// 汽車資訊
							it = new Intent(_context, CarLoginActivity.class);
							it.putExtra("title", moduleList.get(pos_2).title);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("cid", moduleList.get(pos_2).cid);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 27:
							// 女孩湯
							if(!GirlUtility.isSetting(_context)) {
								it = new Intent(_context,GirlActivity.class);
								_context.startActivity(it);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								it = new Intent(_context,GirlDiaryActivity.class);
								_context.startActivity(it);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
							break;
						case 28:
							// APP集點
							it = new Intent(_context, CouponActivity.class);
							it.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
							it.putExtra("title", moduleList.get(pos_2).title);
							it.putExtra("aid", Utility.getAID());
							it.putExtra("moid", moduleList.get(pos_2).moid);
							it.putExtra("apid", moduleList.get(pos_2).apid);
							it.putExtra("cid", moduleList.get(pos_2).cid);
							com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
							com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 29:
							// 會員資訊
							if(LCRMUtility.getUserAccount(_context) != null) {
								it = new Intent(_context,MemberActivity.class);
								it.putExtra("account", LCRMUtility.getUserAccount(_context));
								_context.startActivity(it);
								((Activity) _context).overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
							} else {
								Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
								if(Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
									it = new Intent(_context,IndexActivity.class);
								} else {
									it = new Intent(_context,ModeLoginActivity.class);
								}
								it.putExtra("isIndex", true);
								it.putExtra("isMember", true);
								_context.startActivity(it);
								((Activity) _context).overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
							}
							break;
						default:
							break;
						}
					}

				});
			} else {
				// INVISIBLE keeps the cell's space in the row layout, unlike GONE.
				holder.item2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Holds the four views of each cell for the left (1) and right (2) halves of a row, saved as
	 * the row view's tag so rebinding skips findViewById.
	 */
	class ViewHolder {
		RelativeLayout item1;
		PicImageView img1;
		RelativeLayout title1;
		TextView content1;
		RelativeLayout item2;
		PicImageView img2;
		RelativeLayout title2;
		TextView content2;
	}

	/**
	 * Last name and switch text from a GetSwitchEvent reply; each keeps its earlier value when a
	 * reply lacks that tag.
	 */
	String mName = "";
	String mSwitch = "";
	/**
	 * Index into moduleList of the most recent link, Facebook or YouTube tap; the matching reply
	 * reads its title from here, so another such tap before the reply arrives changes the title
	 * used.
	 */
	int webIndex = 0;
	/**
	 * Receives every reply from the requests this view queues and picks a branch by comparing
	 * getClassName(msg) with each event class's name; within a branch only msg.what equal to 10001
	 * is handled, with msg.obj read as an XML string.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(android.os.Message msg) {

			if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						// The reply string is encoded as UTF-8 bytes and parsed into a DOM; the
						// same parse step starts every branch below.
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));					
						Element main = doc.getDocumentElement();
						// getElementsByTagName matches list elements at any depth below the root,
						// in document order, so module order on screen follows the XML.
						NodeList list = main.getElementsByTagName("list");

						for (int i = 0; i < list.getLength(); i++) {
							Element aaa = (Element) list.item(i);

							ModuleObject object = new ModuleObject();
							// Each module's fields come from that element's child nodes via
							// ModuleObject.setModuleData.
							object.setModuleData(aaa.getChildNodes());

							// Entries are appended, so a second reply adds its modules after those
							// already shown.
							moduleList.add(object);


						}
						// Tells the ListView that moduleList changed so getCount and getView run
						// again with the new size.
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						// A parse error is only printed; since parsing happens before the loop,
						// moduleList stays as it was.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}

			} else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {

				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();

						String result = "";
						Element url = null;

						// item(0) returns null when no link element exists, and an empty element
						// has no first child; both cases leave result empty.
						url = (Element) main.getElementsByTagName("link")
								.item(0);
						if (url != null && url.getFirstChild() != null) {
							result = url.getFirstChild().getNodeValue();
						}

						// An empty result opens nothing, so the tap has no visible effect beyond
						// its highlight.
						if (result != null && !result.equals("")) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", result);
							// The title comes from the cell recorded in webIndex at tap time.
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();

						String result = "";
						Element url = null;

						// Reads the first fb_link element's text and opens it in WebViewActivity
						// when non-empty, titled from webIndex like the link branch.
						url = (Element) main.getElementsByTagName("fb_link")
								.item(0);
						result = url.getFirstChild().getNodeValue();

						if (result != null && !result.equals("")) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", result);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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

			} else if (getClassName(msg)
					.equals(GetYoutubeEvent.class.getName())) {

				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();

						String result = "";
						Element url = null;

						// Same steps for the first youtube_link element.
						url = (Element) main.getElementsByTagName(
								"youtube_link").item(0);
						result = url.getFirstChild().getNodeValue();

						if (result != null && !result.equals("")) {

							Intent it = new Intent(_context,
									WebViewActivity.class);
							it.putExtra("url", result);
							it.putExtra("title", moduleList.get(webIndex).title);
							((Activity) _context).startActivity(it);
							((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();

						Element tel = null;

						tel = (Element) main.getElementsByTagName("tel").item(0);
						// tel_no is final because the dialog's OK listener reads it after this
						// method returns.
						final String tel_no = tel.getFirstChild().getNodeValue();
						// The dialog_tel_call string is formatted with the number to build the
						// confirmation text.
						String msg_str = String
								.format(getResources().getString(
										R.string.dialog_tel_call),
										tel_no);
						// Cancel has a null listener and only dismisses the dialog; OK starts the
						// call.
						new AlertDialog.Builder(_context)
								.setMessage(msg_str)
								.setNegativeButton(
										getResources().getString(
												R.string.dialog_cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new AlertDialog.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The intent uses the CALL action with a tel: URI
												// built from the number, which places the call
												// directly instead of opening the dialer.
												Intent callIntent = new Intent();
												callIntent
														.setAction("android.intent.action.CALL");
												callIntent
														.setData(Uri
																.parse("tel:"
																		+ tel_no));
												_context.startActivity(callIntent);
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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();

						Element background = null;
						String url = "";

						// Without a file element the background stays unchanged.
						if (main.getElementsByTagName("file").item(0) != null) {
							background = (Element) main.getElementsByTagName(
									"file").item(0);
							url = background.getFirstChild().getNodeValue();

							// The bitmap for the file URL is fetched through ImageLoader, which
							// reports back through the LoadCallback.
							ImageLoader.getPicBitmap(_context, url,
									new LoadCallback() {

										@Override
										public void result(int code,
												String msg, Object data) {
											// Only LOAD_SUCCESS changes anything; data is then
											// taken as a Bitmap and wrapped with this view's
											// resources.
											if (code == LOAD_SUCCESS) {
												BitmapDrawable bd = new BitmapDrawable(
														getResources(),
														(Bitmap) data);
												// Sets the background of this whole view.
												setBackgroundDrawable(bd);

											}
										}

									});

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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();
						NodeList list = main.getElementsByTagName("list");

						// Only the first list element is used; any further entries are ignored.
						Element data = (Element) list.item(0);
						MapObject object = new MapObject();
						// The map screen opens only when Utility.isTaiwan() is true; otherwise the
						// parsed entry is dropped and nothing is shown.
						object.setMapContentData(data.getChildNodes());

						// 判斷語系來調整內容顯示
						if (Utility.isTaiwan()) {
							// Location, title, icon, phone and memo of the entry are passed as
							// extras.
							Intent it = new Intent(_context, MapViewActivity.class);
							it.putExtra("lat", object.lat);
							it.putExtra("lng", object.lng);
							it.putExtra("title", object.title);
							it.putExtra("img", object.icon);
							it.putExtra("tel", object.tel);
							it.putExtra("content", object.memo);
							_context.startActivity(it);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();
						Element e_cid = (Element) main.getElementsByTagName(
								"cid").item(0);
						String cid = e_cid.getFirstChild().getNodeValue();
						// The first share element's text becomes EXTRA_TEXT of a plain-text
						// ACTION_SEND intent.
						Element e_share = (Element) main.getElementsByTagName(
								"share").item(0);
						String share = e_share.getFirstChild().getNodeValue();

						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						sendIntent.putExtra(Intent.EXTRA_TEXT, share);
						// The chooser is titled with the hosting activity's title and lists the
						// apps that accept plain text.
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) _context).startActivity(Intent
								.createChooser(sendIntent,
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

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					Document doc;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						Element main = doc.getDocumentElement();
						// Each tag is read only when present, so an absent tag leaves mName or
						// mSwitch as the last reply set them.
						if (main.getElementsByTagName("name").item(0) != null) {
							Element e_name = (Element) main.getElementsByTagName("name").item(0);
							mName = e_name.getFirstChild().getNodeValue();
						}
						if (main.getElementsByTagName("switch").item(0) != null) {
							Element e_switch = (Element) main.getElementsByTagName("switch").item(0);
							mSwitch = e_switch.getFirstChild().getNodeValue();
						}

						// Only the exact text "1" turns the login switch on; the initial empty
						// mSwitch or any other value turns it off.
						if (mSwitch.equals("1")) {
							Utility.setLoginSwitch(true);
						} else {
							Utility.setLoginSwitch(false);
						}
						// msg.arg1 picks the cart screen; cases 1, 2 and 3 read the fields written
						// by moid 14, 20 and 22 taps respectively.
						switch (msg.arg1) {
						case 1:
							Intent it1 = new Intent(_context, ShoppingCartActivity.class);
							it1.putExtra("aid", Utility.getAID());
							it1.putExtra("moid", cart_moid);
							it1.putExtra("apid", cart_apid);
							it1.putExtra("title", cart_title);
							// Case 1 clears the cash-flow flag; case 2 sets it.
							Utility.setIsCashFlow(false);
							_context.startActivity(it1);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 2:
							Intent it2 = new Intent(_context, ShoppingCardCartActivity.class);
							it2.putExtra("aid", Utility.getAID());
							it2.putExtra("moid", card_cart_moid);
							it2.putExtra("apid", card_cart_apid);
							it2.putExtra("title", card_cart_title);
							Utility.setIsCashFlow(true);
							_context.startActivity(it2);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 3:
							System.out.println("@@@" + cart_show_cid);
							Intent it3 = null;
							// For example, shopcar3_show_store "1" gives NewShoppingCartActivity
							// with cid, while "0" gives ShoppingBranchCertActivity with cps_id and
							// cid.
							if (cart_show_branch.equals("1")) {
								it3 = new Intent(_context, NewShoppingCartActivity.class);
								it3.putExtra("aid", Utility.getAID());
								it3.putExtra("moid", paypal_cart_moid);
								it3.putExtra("apid", paypal_cart_apid);
								it3.putExtra("title", paypal_cart_title);
								it3.putExtra("cid", cart_show_cid);
							} else if (cart_show_branch.equals("0")) {
								it3 = new Intent(_context, ShoppingBranchCertActivity.class);
								it3.putExtra("aid", Utility.getAID());
								it3.putExtra("moid", paypal_cart_moid);
								it3.putExtra("apid", paypal_cart_apid);
								it3.putExtra("title", paypal_cart_title);
								it3.putExtra("cps_id", cart_branch_id);
								it3.putExtra("cid", cart_show_cid);
							}
							Utility.setIsCashFlow(false);
							// it3 stays null for any other cart_show_branch value, and then no
							// activity is started.
							if (it3 != null) {
								_context.startActivity(it3);
							}
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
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
				}
			}
		};
	};
}
