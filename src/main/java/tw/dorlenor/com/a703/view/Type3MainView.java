/*
 * Shows a scrolling list of modules that the server returns, and sends each tapped row to the
 * screen, dialog or share sheet that its numeric moid calls for. On construction the view inflates
 * its layout and sends two events through the shared ConnectionService: one for a background image
 * and one for the module list. Both events, and every event sent later from a row tap, use the
 * single mHandler. Its dispatchMessage picks a branch by the replying event's class name and
 * parses the XML reply with DOM. Some taps start an activity at once. Others first store the
 * tapped row's data in fields such as webIndex or the cart_* strings, and the matching reply
 * branch reads those fields later, so a newer tap replaces what a still-pending reply will use.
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
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;

public class Type3MainView extends RelativeLayout {
	/**
	 * Every activity start and transition in this class goes through this context, and many calls
	 * cast it to Activity. The view must therefore be built with an Activity context, or those
	 * casts throw ClassCastException.
	 */
	Context _context;
	TextView text;
	/**
	 * Filled through mAdapter, which reads rows straight from moduleList.
	 */
	Type1ListView mModuleList;
	ModuleAdapter mAdapter;
	/**
	 * Rows come only from the ClientModuleEvent reply branch, which appends with add and never
	 * clears. Each such reply therefore adds its rows after any that are already here.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	/**
	 * aid and pid go to the startup events, and aid also goes to every GetSwitchEvent. Most row
	 * taps pass Utility.getAID() instead.
	 */
	String aid, pid;
	/**
	 * Saved by a moid 14 tap and read by case 1 of the GetSwitchEvent reply to open
	 * ShoppingCartActivity.
	 */
	String cart_apid = "", cart_moid = "", cart_title = "";
	/**
	 * Saved by a moid 20 tap and read by case 2 of the GetSwitchEvent reply to open
	 * ShoppingCardCartActivity.
	 */
	String card_cart_apid = "", card_cart_moid = "", card_cart_title = "";
	/**
	 * Saved by a moid 22 tap and read by case 3 of the GetSwitchEvent reply.
	 */
	String paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";
	/**
	 * Copied from the row on a moid 22 tap. In case 3 of the switch reply, cart_show_branch "1"
	 * opens NewShoppingCartActivity and "0" opens ShoppingBranchCertActivity. Any other value
	 * leaves the intent null, so no screen opens.
	 */
	String cart_show_branch = "0", cart_branch_id = "", cart_show_cid = "";
	//get switch
	String mName = "", mSwitch = "";
	/**
	 * Row position recorded when a URL, Facebook or YouTube request is sent. Those reply branches
	 * read moduleList.get(webIndex).title to title the web page, so the row must still be at this
	 * index when the reply arrives.
	 */
	int webIndex = 0;
	/**
	 * Code-built constructor: stores the ids before init, because init sends them with its events.
	 */
	public Type3MainView(Context context, String aid, String pid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.pid = pid;
		init(_context);
	}

    /**
     * Same as the plain constructor, but also passes layout attributes to RelativeLayout.
     */
    public Type3MainView(Context context, AttributeSet attrs, String aid, String pid) {
        super(context, attrs);
        _context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
    }

	/**
	 * Inflates the layout, requests the background and the module list, and wires the list view.
	 * mAdapter is created before the module request is sent, because that reply branch calls
	 * mAdapter.notifyDataSetChanged.
	 */
	private void init(Context context) {
		_context = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view, and
		// findViewById below can find module_list.
		inflater.inflate(R.layout.view_type3_main, this, true);

        // The reply lands in the GetBackgroundEvent branch of mHandler, which loads the image
        // named in the reply's file element and uses it as this view's background.
        GetBackgroundEvent event = new GetBackgroundEvent(_context, aid, pid);
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);

		mModuleList = (Type1ListView)findViewById(R.id.module_list);
		mAdapter = new ModuleAdapter(_context);

		// The reply lands in the ClientModuleEvent branch, which builds one ModuleObject per list
		// element and refreshes the adapter.
		ClientModuleEvent hint = new ClientModuleEvent(_context, aid);
		hint.setHandler(mHandler);
		ConnectionService.getInstance().addAction(hint);

		mModuleList.setAdapter(mAdapter);
	}

	/**
	 * Caches a row's title TextView in the row view's tag, so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView content;
	}

	/**
	 * Shows one row per entry of the enclosing view's moduleList, so the count changes as soon as
	 * that list grows. getItem returns null and getItemId returns 0, so callers cannot use them to
	 * identify a row; click handling indexes moduleList by position instead.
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
			return moduleList.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view that is itself a TextView is not reused, and a fresh row is
			// inflated. Any other recycled view is expected to carry the ViewHolder tag set below.
			if (convertView == null
					|| ((convertView instanceof TextView)) == true) {

				// Inflated with a null parent, so the list view attaches the row itself.
				convertView = mInflater.inflate(
						R.layout.view_type3_index_list_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(moduleList.get(pos).title);
			// A new listener replaces the old one on every bind. A recycled row therefore acts for
			// its new position, not its old one.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// moid must parse as an integer, or parseInt throws NumberFormatException.
					// Values with no case here, such as 3 or 6, do nothing when tapped. For
					// example, moid "2" reaches case 2 and opens ArticleListActivity.
					switch (Integer.parseInt(moduleList.get(pos).moid)) {
					case 1: //單篇內容
						// Cases that open a screen at once share one pattern: put aid, moid, apid
						// and title as extras, start the activity, then apply the slide-left
						// animation pair.
						Intent intent1 = new Intent(_context, ArticleActivity.class);
						intent1.putExtra("aid", Utility.getAID());
						intent1.putExtra("moid", moduleList.get(pos).moid);
						intent1.putExtra("apid", moduleList.get(pos).apid);
						intent1.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent1);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2: //多篇內容
						Intent intent2 = new Intent(_context, ArticleListActivity.class);
						intent2.putExtra("aid", Utility.getAID());
						intent2.putExtra("moid", moduleList.get(pos).moid);
						intent2.putExtra("apid", moduleList.get(pos).apid);
						intent2.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent2);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 4:
						Intent intent4 = new Intent(_context, AlbumActivity.class);
						intent4.putExtra("aid", Utility.getAID());
						intent4.putExtra("moid", moduleList.get(pos).moid);
						intent4.putExtra("apid", moduleList.get(pos).apid);
						intent4.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent4);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 5:	//web
						// The link is not known yet. The GetUrlEvent reply branch opens
						// WebViewActivity, and webIndex is set so that branch can find this row's
						// title.
						GetUrlEvent hint = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						hint.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint);
						webIndex = pos;
						break;
					case 7: // 地圖資訊
						Intent intent7 = new Intent(_context, MapListActivity.class);
						intent7.putExtra("aid", Utility.getAID());
						intent7.putExtra("moid", moduleList.get(pos).moid);
						intent7.putExtra("apid", moduleList.get(pos).apid);
						intent7.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent7);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 8:
						Intent intent8 = new Intent(_context, MessageListActivity.class);
						intent8.putExtra("aid", Utility.getAID());
						intent8.putExtra("moid", moduleList.get(pos).moid);
						intent8.putExtra("apid", moduleList.get(pos).apid);
						intent8.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent8);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 9: //FB
						// Same flow as case 5, but the reply is read from a fb_link element.
						GetFaceBookEvent hint9 = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						hint9.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint9);
						webIndex = pos;
						break;
					case 10: //YouTube
						// Same flow as case 5, but the reply is read from a youtube_link element.
						GetYoutubeEvent hint10 = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						hint10.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint10);
						webIndex = pos;
						break;
					case 11: //Reco
						Intent intent11 = new Intent(_context, RecoLinkActivity.class);
						intent11.putExtra("aid", Utility.getAID());
						intent11.putExtra("moid", moduleList.get(pos).moid);
						intent11.putExtra("apid", moduleList.get(pos).apid);
						intent11.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent11);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 13: //Call
						// webIndex is not set here, because the tel reply branch shows a call
						// dialog and needs no row title.
						GetTelEvent hint13 = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						hint13.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint13);
						break;
					case 12:	//樣板或電子表單
						Intent intent12 = new Intent(_context, FormActivity.class);
						intent12.putExtra("aid", Utility.getAID());
						intent12.putExtra("moid", moduleList.get(pos).moid);
						intent12.putExtra("apid", moduleList.get(pos).apid);
						intent12.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent12);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 14:	//購物車
						// Stores the row, then asks for the login switch. The final argument 1
						// matches case 1 of the reply's msg.arg1 switch, which reads these cart_*
						// fields.
						cart_apid = moduleList.get(pos).apid;
						cart_moid = moduleList.get(pos).moid;
						cart_title = moduleList.get(pos).title;
						GetSwitchEvent hint14 = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3", 1);
						hint14.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint14);

						break;
					case 15: //單篇內容(多分類)
						Intent intent15 = new Intent(_context, Article3TypeListActivity.class);
						intent15.putExtra("aid", Utility.getAID());
						intent15.putExtra("moid", moduleList.get(pos).moid);
						intent15.putExtra("apid", moduleList.get(pos).apid);
						intent15.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent15);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 16: //線上訂位系統
						Intent intent16 = new Intent(_context, BookingMainActivity.class);
						intent16.putExtra("aid", Utility.getAID());
						intent16.putExtra("moid", moduleList.get(pos).moid);
						intent16.putExtra("apid", moduleList.get(pos).apid);
						intent16.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent16);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 17: // 地圖資訊
						// The GetMapEvent reply opens MapViewActivity for the first list entry
						// only when Utility.isTaiwan() is true.
						GetMapEvent hint17 = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid, null);
						hint17.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint17);
						break;
					case 18:
						// The reply branch sends the share element's text to a system share
						// chooser.
						GetShareEvent hint18 = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
						hint18.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint18);
						break;
					case 19:
						Intent intent19 = new Intent(_context, HospitalActivity.class);
						intent19.putExtra("aid", Utility.getAID());
						intent19.putExtra("moid", moduleList.get(pos).moid);
						intent19.putExtra("apid", moduleList.get(pos).apid);
						intent19.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent19);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 21:
						// Only the title is passed. This screen gets no aid, moid or apid.
						Intent intent21 = new Intent(_context, CameraTestActivity.class);
						intent21.putExtra("title", moduleList.get(pos).title);
						_context.startActivity(intent21);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 20:
						// Final argument 2 selects case 2 of the switch reply, which reads the
						// card_cart_* fields and sets cash flow on.
						card_cart_apid = moduleList.get(pos).apid;
						card_cart_moid = moduleList.get(pos).moid;
						card_cart_title = moduleList.get(pos).title;
						GetSwitchEvent hint20 = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
						hint20.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint20);
						break;
					case 22:
						// Besides the ids, this case copies the branch flags and order-memo
						// settings into fields and Utility statics before the request. Case 3 of
						// the switch reply and the cart screens then find them already set.
						paypal_cart_apid = moduleList.get(pos).apid;
						paypal_cart_moid = moduleList.get(pos).moid;
						paypal_cart_title = moduleList.get(pos).title;
						cart_show_branch = moduleList.get(pos).shopcar3_show_store;
						cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
						cart_show_cid = moduleList.get(pos).cid;
						Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
						Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
						Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
						Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);
						GetSwitchEvent hint22 = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
						hint22.setHandler(mHandler);
						ConnectionService.getInstance().addAction(hint22);
						break;
					case 23:	//訂房系統
						// Unlike the common pattern, this case also passes the row's cid.
						Intent intent23 = new Intent(_context, HouseActivity.class);

						intent23.putExtra("title", moduleList.get(pos).title);
						intent23.putExtra("aid", Utility.getAID());
						intent23.putExtra("moid", moduleList.get(pos).moid);
						intent23.putExtra("apid", moduleList.get(pos).apid);
						intent23.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(intent23);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 24:
						Intent intent24 = new Intent(_context, CarLoginActivity.class);

						intent24.putExtra("title", moduleList.get(pos).title);
						intent24.putExtra("aid", Utility.getAID());
						intent24.putExtra("moid", moduleList.get(pos).moid);
						intent24.putExtra("apid", moduleList.get(pos).apid);
						intent24.putExtra("cid", moduleList.get(pos).cid);
						_context.startActivity(intent24);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 27: // 女生模組
						// No extras are passed. GirlUtility.isSetting decides the target: false
						// opens GirlActivity, and true opens GirlDiaryActivity.
						if (!GirlUtility.isSetting(_context)) {
							Intent intent27 = new Intent(_context, GirlActivity.class);
							_context.startActivity(intent27);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							Intent intent270 = new Intent(_context, GirlDiaryActivity.class);
							_context.startActivity(intent270);
							((Activity) _context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					case 28: //Coupon
						Intent intent28 = new Intent(_context,
								CouponActivity.class);

						intent28.putExtra("title", moduleList.get(pos).title);
						// The "type" extra carries the layout's app_sign_interface value, the same
						// value case 29 uses to choose a login screen.
						intent28.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
						intent28.putExtra("aid", Utility.getAID());
						intent28.putExtra("moid", moduleList.get(pos).moid);
						intent28.putExtra("apid", moduleList.get(pos).apid);
						intent28.putExtra("cid", moduleList.get(pos).cid);

						// The coupon module keeps its own Utility, so it gets the API host and aid
						// copied in before its activity starts.
						com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
						com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());

						_context.startActivity(intent28);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

						break;
					case 29: //會員中心
						// If a stored account exists, MemberActivity opens with it, using the
						// slide-up animation.
						if (LCRMUtility.getUserAccount(_context) != null) {
							Intent intent29 = new Intent(_context,
									MemberActivity.class);
							intent29.putExtra(
									"account",
									LCRMUtility.getUserAccount(_context));
							_context.startActivity(intent29);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						} else {
							// If there is no account, a toast is shown and then a login screen
							// opens. app_sign_interface "1" selects IndexActivity, and any other
							// value selects ModeLoginActivity. Both get isIndex and isMember set
							// to true.
							Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
							Intent intent29;
							if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
								intent29 = new Intent(_context, IndexActivity.class);
							} else {
								intent29 = new Intent(_context, ModeLoginActivity.class);
							}
							intent29.putExtra("isIndex", true);
							intent29.putExtra("isMember", true);
							_context.startActivity(intent29);
							((Activity) _context).overridePendingTransition(
									R.anim.push_up_in, R.anim.push_up_out);
						}
						break;
					}
				}
			});
			return convertView;
		}

	}
    /**
     * One handler serves every event this view sends. Each branch compares the event's class name
     * as a string, acts only when msg.what is 10001, and treats msg.obj as an XML String encoded
     * to UTF-8 before DOM parsing. Parser, encoding and IO exceptions are printed and dropped, so
     * a failed reply leaves the screen as it was.
     */
    EventHandler mHandler = new EventHandler() {
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        // getElementsByTagName returns every list descendant in document order, so
                        // rows appear in the order the reply gives them. For example, three list
                        // elements append three ModuleObjects.
                        NodeList array = root.getElementsByTagName("list");
                        for (int i = 0; i < array.getLength(); i++) {
                            Element element = (Element) array.item(i);
                            ModuleObject module = new ModuleObject();
                            module.setModuleData(element.getChildNodes());
                            moduleList.add(module);
                        }

                        // Tells the list view that moduleList grew, so getCount and getView run
                        // again.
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
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        Element file = (Element) root.getElementsByTagName("link").item(0);
                        // An empty link element gives a null url. Together with the empty-string
                        // check below, no page opens in that case.
                        String url = file.getFirstChild() != null ? file.getFirstChild().getNodeValue() : null;

                        if (url != null && !url.equals("")) {
                            Intent intent = new Intent(_context, WebViewActivity.class);
                            intent.putExtra("url", url);
                            // The title comes from the row saved in webIndex when the request was
                            // sent.
                            intent.putExtra("title", moduleList.get(webIndex).title);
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
                }
            } else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        Element file = (Element) root.getElementsByTagName("fb_link").item(0);
                        // Unlike the URL branch, this reads the first child directly, so the
                        // fb_link element is expected to have text.
                        String url = file.getFirstChild().getNodeValue();

                        if (url != null && !url.equals("")) {
                            Intent intent = new Intent(_context, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", moduleList.get(webIndex).title);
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
                }
            } else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        Element file = (Element) root.getElementsByTagName("youtube_link").item(0);
                        // The youtube_link element is expected to have text, as in the Facebook
                        // branch.
                        String url = file.getFirstChild().getNodeValue();

                        if (url != null && !url.equals("")) {
                            Intent intent = new Intent(_context, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", moduleList.get(webIndex).title);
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
                }
            } else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        Element file = (Element) root.getElementsByTagName("tel").item(0);
                        // Declared final because the dialog's positive-button listener uses it
                        // after this method returns.
                        final String tel = file.getFirstChild().getNodeValue();

                        // The dialog_tel_call string is formatted with the number. The cancel
                        // button has no listener, so it only closes the dialog.
                        String content = String.format(getResources().getString(R.string.dialog_tel_call), tel);
                        new AlertDialog.Builder(_context)
                                .setMessage(content)
                                .setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        // ACTION_CALL with a tel: URI asks the system to place the
                                        // call directly, rather than open the dialer.
                                        intent.setData(Uri.parse("tel:" + tel));
                                        _context.startActivity(intent);
                                        ((Activity)_context).overridePendingTransition(
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                })
                                .show();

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
            } else if (getClassName(msg).equals(GetBackgroundEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        // If the reply has no file element, the background stays as it was.
                        if (root.getElementsByTagName("file").item(0) != null) {
                            Element file = (Element) root.getElementsByTagName("file").item(0);
                            String url = file.getFirstChild().getNodeValue();

                            // The image loads through ImageLoader, and the callback runs later.
                            // Only LOAD_SUCCESS replaces the background, with obj cast to Bitmap;
                            // any other state leaves it unchanged.
                            ImageLoader.getPicBitmap(_context, url, new LoadCallback() {
                                @Override
                                public void result(int state, String id, Object obj) {
                                    if(state == LOAD_SUCCESS) {
                                        BitmapDrawable mBackground = new BitmapDrawable(getResources(), (Bitmap) obj);
                                        setBackgroundDrawable(mBackground);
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
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        // Only the first list element is used. If there is none, the branch
                        // returns without opening anything.
                        NodeList map = root.getElementsByTagName("list");
                        Element obj = (Element) map.item(0);
                        if (obj == null) {
                            return;
                        }
                        MapObject module = new MapObject();
                        module.setMapContentData(obj.getChildNodes());

                        // Outside the isTaiwan case the reply is parsed but no screen opens. The
                        // map point's coordinates, title, icon, phone and memo become extras.
                        if (Utility.isTaiwan()) {
                            Intent intent = new Intent(_context, MapViewActivity.class);
                            intent.putExtra("lat", module.lat);
                            intent.putExtra("lng", module.lng);
                            intent.putExtra("title", module.title);
                            intent.putExtra("img", module.icon);
                            intent.putExtra("tel", module.tel);
                            intent.putExtra("content", module.memo);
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
                }
            } else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element root = doc.getDocumentElement();

                        Element cid = (Element) root.getElementsByTagName("cid").item(0);
                        String content = cid.getFirstChild().getNodeValue();

                        // The first share element's text becomes the plain-text body of the share
                        // intent. The chooser is titled with the host activity's title.
                        Element file = (Element) root.getElementsByTagName("share").item(0);
                        String url = file.getFirstChild().getNodeValue();

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) _context).startActivity(Intent.createChooser(sendIntent, ((Activity) _context).getTitle()));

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
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    Document doc;
                    try {
                        db = dbf.newDocumentBuilder();
                        doc = db.parse(new InputSource(
                                new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));

                        Element root = doc.getDocumentElement();
                        // If the name or switch element is missing, mName or mSwitch keeps its
                        // value from an earlier reply, because both are fields rather than locals.
                        if (root.getElementsByTagName("name").item(0) != null) {
                            Element name = (Element) root.getElementsByTagName("name").item(0);
                            mName = name.getFirstChild().getNodeValue();
                        }

                        if (root.getElementsByTagName("switch").item(0) != null) {
                            Element sswitch = (Element) root.getElementsByTagName("switch").item(0);
                            mSwitch = sswitch.getFirstChild().getNodeValue();
                        }

                        // Only a switch text of exactly "1" turns the login switch on. Any other
                        // value, including the initial empty string, turns it off.
                        if (mSwitch.equals("1")) {
                            Utility.setLoginSwitch(true);
                        } else {
                            Utility.setLoginSwitch(false);
                        }

                        Intent intent = null;
                        // arg1 picks which saved cart data to use. Case 1 reads the plain cart
                        // fields, case 2 the card cart fields, and case 3 the paypal and branch
                        // fields. Any other value opens nothing, though the login switch above is
                        // still updated.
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
                                intent = new Intent(_context, ShoppingCardCartActivity.class);
                                intent.putExtra("aid", Utility.getAID());
                                intent.putExtra("moid", card_cart_moid);
                                intent.putExtra("apid", card_cart_apid);
                                intent.putExtra("title", card_cart_title);
                                Utility.setIsCashFlow(true);
                                _context.startActivity(intent);
                                ((Activity) _context).overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_left_out);
                                break;
                            case 3:
                                // For example, a tapped row whose shopcar3_show_store was "1"
                                // opens NewShoppingCartActivity with cid. "0" opens
                                // ShoppingBranchCertActivity and also passes cps_id.
                                if (cart_show_branch.equals("1")) {
                                    intent = new Intent(_context, NewShoppingCartActivity.class);
                                    intent.putExtra("aid", Utility.getAID());
                                    intent.putExtra("moid", paypal_cart_moid);
                                    intent.putExtra("apid", paypal_cart_apid);
                                    intent.putExtra("title", paypal_cart_title);
                                    intent.putExtra("cid", cart_show_cid);
                                } else if (cart_show_branch.equals("0")) {
                                    intent = new Intent(_context, ShoppingBranchCertActivity.class);
                                    intent.putExtra("aid", Utility.getAID());
                                    intent.putExtra("moid", paypal_cart_moid);
                                    intent.putExtra("apid", paypal_cart_apid);
                                    intent.putExtra("title", paypal_cart_title);
                                    intent.putExtra("cps_id", cart_branch_id);
                                    intent.putExtra("cid", cart_show_cid);
                                }

                                // Cash flow is set off here and in case 1, and on only in case 2.
                                Utility.setIsCashFlow(false);
                                // The start is skipped when cart_show_branch held neither "1" nor
                                // "0", because intent is still null.
                                if (intent != null) {
                                    _context.startActivity(intent);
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
