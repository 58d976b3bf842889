/*
 * Shows a main screen made of a swipeable pager of background pictures with dot indicators, and a
 * circular menu of modules, both filled from XML replies to requests queued on ConnectionService.
 * Construction inflates the layout and queues the module-list and background requests. The replies
 * come back through mHandler.dispatchMessage, which picks a branch by event class name, parses the
 * XML and then fills views or starts activities. A menu pick either starts a screen at once or
 * queues a further request whose reply opens it. The paid-module picks store cart fields that the
 * later GetSwitchEvent reply reads. The autoplay timer is created by the background reply,
 * restarted on attach and cancelled on detach.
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
import android.view.WindowManager;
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
 * The context given to the constructors must be an Activity, because init and the reply handlers
 * cast it to Activity for the window, window manager, animations and share chooser.
 */
public class Type9MainView extends RelativeLayout {
    private PicImageView mPic;
	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Filled only by the ClientModuleEvent reply, which appends one entry per "list" element and
	 * never clears the list; menu position pos and webIndex both index into it.
	 */
	List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	ModuleAdapter mAdapter;
	/**
	 * Menu position saved when a web, Facebook or YouTube link request is queued, so the reply can
	 * use that module's title; if a second such pick is made before the first reply arrives, both
	 * replies use the later position.
	 */
	int webIndex=0;
	float mPointY =0;
	Context _context;
	/**
	 * Circular menu fed from moduleList; init sets its mRadius from the screen width.
	 */
	CircleMenuView mModuleList;
 
	private LinearLayout viewPoints;
	/**
	 * One picture view per background "list" entry; the pager page count and the number of dots
	 * both come from its size.
	 */
	private List<PicImageView> mListViews = new ArrayList<PicImageView>(); 
    /**
     * Dot indicators in step with mListViews, so index i marks picture i; created in the
     * background reply.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    /**
     * Set when menu case 14 is picked and read back when the GetSwitchEvent reply with arg1 1
     * arrives, since the reply itself does not carry them.
     */
    String cart_apid = "";
	String cart_moid = "";
	String cart_title = "";
	
	/**
	 * Set by menu case 20 and read by the GetSwitchEvent reply branch for arg1 2.
	 */
	String card_cart_apid = "";
	String card_cart_moid = "";
	String card_cart_title = "";
	
	/**
	 * Set by menu case 22 and read by the GetSwitchEvent reply branch for arg1 3.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid = "";
	String paypal_cart_title = "";
	/**
	 * Chooses the product cart screen: "1" opens NewShoppingCartActivity, "0" opens
	 * ShoppingBranchCertActivity, and any other value opens nothing.
	 */
	String cart_show_branch = "0";
	String cart_branch_id = "";
	String cart_show_cid = "";
	/**
	 * Taken from the switch reply; when a reply has no "switch" tag, mSwitch keeps its previous
	 * value, starting from the empty string.
	 */
	String mName = "";
	String mSwitch = "";
	boolean isMoving;
	/**
	 * Null until a background reply asks for autoplay; after that, each onFinish advances the
	 * pager and restarts the timer.
	 */
	private CountDownTimer mAutoTimer;
	
	String aid;
	String pid;
	/**
	 * Stores aid and pid before calling init, because init passes them to the requests it queues.
	 */
	public Type9MainView(Context context,String _aid, String _pid) {
		super(context);
		_context = context;
		aid = _aid;
		pid = _pid;
		init(_context);
	}

	public Type9MainView(Context context, AttributeSet attrs,String _aid, String _pid) {
		super(context, attrs);
		_context = context;
		aid = _aid;
		pid = _pid;
		init(_context);

	}
	
	TextView text ;
	
	/**
	 * Order matters: the layout is inflated before the findViewById calls, and the requests are
	 * queued with mHandler already set, so replies land in dispatchMessage.
	 */
	private void init(Context context){
		_context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes this view the parent, so the findViewById calls
		// below find the layout's children.
		mInflater.inflate(R.layout.view_type9_main, this, true);
		mPager = (ViewPager) findViewById(R.id.back_list);
		mModuleList = (CircleMenuView) findViewById(R.id.pathmenu);
		viewPoints = (LinearLayout)findViewById(R.id.dot_layout);
	
		mAdapter = new ModuleAdapter(_context);
        // The reply fills moduleList and the circular menu; until then OnSelect has no modules to
        // pick.
        ClientModuleEvent mAct = new ClientModuleEvent(_context,aid);
		mAct.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mAct);
		
		// pos indexes moduleList. The module's moid, parsed as an int, picks the action. Most
		// cases start a screen with aid, moid, apid and title extras and a slide-left animation.
		// Cases 5, 9, 10, 13, 17 and 18 queue a request, and the reply opens the result. Cases 14,
		// 20 and 22 store cart fields and queue a GetSwitchEvent. Unlisted moids do nothing.
		mModuleList.setOnClickListener(new CircleMenuView.OnClickIconListener() {
			
			@Override
			public void OnSelect(int pos) {
				Intent intent;
				// A moid that is not a decimal integer throws NumberFormatException here.
				switch (Integer.parseInt(moduleList.get(pos).moid)) {
				case 1:
					//簡介
					intent = new Intent(_context, ArticleActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 2:
					//列表
					intent = new Intent(_context, ArticleListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;					
				case 4:
					//相簿
					intent = new Intent(_context, AlbumActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 5:
					//網頁
					GetUrlEvent geAct = new GetUrlEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
					geAct.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct);
					webIndex = pos;
					break;
				case 7:
					//地圖
					intent = new Intent(_context, MapListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 8:
					//公佈欄
					intent = new Intent(_context, MessageListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 9:
					//FB粉絲
					GetFaceBookEvent geAct9 = new GetFaceBookEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
					geAct9.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct9);
					webIndex = pos;
					break;
				case 10:
					//Youtube
					GetYoutubeEvent geAct10 = new GetYoutubeEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
					geAct10.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct10);
					webIndex = pos;
					break;
				case 11:
					//推薦連結
					intent = new Intent(_context, RecoLinkActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 12:
					//線上表單
					intent = new Intent(_context, FormActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 13:
					//電話
					GetTelEvent geAct13 = new GetTelEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
					geAct13.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct13);
					break;
				case 14:
					//付費閱讀
					cart_apid = moduleList.get(pos).apid;
					cart_moid = moduleList.get(pos).moid;
					cart_title = moduleList.get(pos).title;
					GetSwitchEvent geAct14 = new GetSwitchEvent(_context,aid,cart_moid,cart_apid,"3",1);
					geAct14.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct14);
					
					break;
				case 15:
					//好文3型
					intent = new Intent(_context, Article3TypeListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 16:
					//booking
					intent = new Intent(_context, BookingMainActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);

					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 17:
					//一般地圖
					GetMapEvent geAct17 = new GetMapEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid,null);
					geAct17.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct17);
					break;
				case 18:
					//分享	
					GetShareEvent geAct18 = new GetShareEvent(_context,Utility.getAID(), moduleList.get(pos).moid,moduleList.get(pos).apid);
					geAct18.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct18);
					break;
				case 19:
					//醫院
					intent = new Intent(_context, HospitalActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 20:
					//付費文章
					card_cart_apid = moduleList.get(pos).apid;
					card_cart_moid = moduleList.get(pos).moid;
					card_cart_title = moduleList.get(pos).title;
					GetSwitchEvent geAct20 = new GetSwitchEvent(_context,aid,card_cart_moid,card_cart_apid,"3",2);
					geAct20.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct20);
					
					break;
				case 21:
					//QRcode
					intent = new Intent(_context, CameraTestActivity.class);
					intent.putExtra("title", moduleList.get(pos).title);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 22:
					//付費商品
					paypal_cart_apid = moduleList.get(pos).apid;
					paypal_cart_moid = moduleList.get(pos).moid;
					paypal_cart_title = moduleList.get(pos).title;
					
					
					// Besides the cart fields, this case pushes order-memo and ticket settings
					// into Utility's static state before the request is queued, so they are
					// already set when the cart screen opens from the reply.
					cart_show_branch = moduleList.get(pos).shopcar3_show_store;
					cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
					cart_show_cid = moduleList.get(pos).cid;
					Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
					Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
					Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
					Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);
					GetSwitchEvent geAct22 = new GetSwitchEvent(_context,aid,paypal_cart_moid,paypal_cart_apid,"3",3);
					geAct22.setHandler(mHandler);
					ConnectionService.getInstance().addAction(geAct22);
					
					break;
				case 23:
					//不動產
					intent = new Intent(_context,HouseActivity.class);
					intent.putExtra("title", moduleList.get(pos).title);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("cid", moduleList.get(pos).cid);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 24:
					//車市
					intent = new Intent(_context,CarLoginActivity.class);
					intent.putExtra("title", moduleList.get(pos).title);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("cid", moduleList.get(pos).cid);
					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 27:
					//女孩日記
		    		if(!GirlUtility.isSetting(_context)){
		    			intent = new Intent(_context, GirlActivity.class);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
		    		}else{
		    			intent = new Intent(_context, GirlDiaryActivity.class);
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					break;

				case 28:
					//電子票券
					intent = new Intent(_context, CouponActivity.class);
					intent.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
					intent.putExtra("title", moduleList.get(pos).title);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", moduleList.get(pos).moid);
					intent.putExtra("apid", moduleList.get(pos).apid);
					intent.putExtra("cid", moduleList.get(pos).cid);
					
					// The coupon module keeps its own Utility, so the API host and AID are copied
					// into it before its activity starts.
					com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
					com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());

					_context.startActivity(intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
					break;
				case 29:
					// With a stored account, the member screen opens with it. Otherwise a toast is
					// shown and a login screen opens: IndexActivity when app_sign_interface is
					// "1", ModeLoginActivity for any other value. Both branches slide up.
					if(LCRMUtility.getUserAccount(_context)!=null){
						intent = new Intent(_context, MemberActivity.class);
						intent.putExtra("account",LCRMUtility.getUserAccount(_context));
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}else{
						Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
						
						if (Utility.getAPPLayoutData().app_sign_interface.equals("1")){
							intent = new Intent(_context,IndexActivity.class);
							
						}else{
							intent = new Intent(_context, ModeLoginActivity.class);
						
						}
						intent.putExtra("isIndex", true);
						intent.putExtra("isMember", true);
						_context.startActivity(intent);	
						((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					}
					
					
					break;

				default:
					break;
				}
			
			}
			
		});
		// The reply builds the background pictures, dots and the optional autoplay timer.
		GetBackgroundEvent mAct2 = new GetBackgroundEvent(_context,aid,pid);
		mAct2.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mAct2);
		
		Rect frame = new Rect();
		((Activity) _context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		final DisplayMetrics dm = new DisplayMetrics(); 
	   	final WindowManager mWManager;  
	   	mWManager = ((Activity) _context).getWindowManager();  
	   	mWManager.getDefaultDisplay().getMetrics(dm); 
	   	
	   	final float density = context.getResources().getDisplayMetrics().density;
	   	// The radius is 1.1 times half the screen width; for example, a 1080-pixel-wide screen
	   	// gives 540 × 1.1 = 594.
	   	mModuleList.mRadius = (int)((dm.widthPixels/2)*1.1);
	   	// cos(π/2) is about 6e-17 in doubles, so the term added is near zero and the int cast
	   	// leaves the screen height; for example, 1920 stays 1920.
	   	mPointY = (int)((dm.heightPixels+mModuleList.mRadius*Math.cos(Math.PI/2)));
	   	

		// Page numbers can be very large because the adapter reports Integer.MAX_VALUE pages, so
		// the dot is found modulo the picture count. For example, with 3 pictures page 7 lights
		// dot 1, and the other dots get the plain image.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		@Override
            public void onPageSelected(int arg0) {
    			
    			for(int i = 0; i < imageViews.length ; i++){
	    			imageViews[arg0 % mListViews.size()].setBackgroundResource(R.drawable.type5_dot_now);
	    			if (arg0 % mListViews.size() != i) {
	    				imageViews[i].setBackgroundResource(R.drawable.type5_dot);
	    			}
    			}
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
    	});

	}
	
	

	/**
	 * Each branch matches the event class name of the message and acts only when msg.what is
	 * 10001; other codes are ignored. Every branch parses msg.obj as a UTF-8 XML string with a new
	 * DocumentBuilder, and parse or IO errors are printed and otherwise dropped.
	 */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg){
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())) {
				if(msg.what ==10001){
					
					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// getElementsByTagName finds "list" elements at any depth under the root,
						// in document order, and that order becomes the menu order.
						NodeList entryList = root.getElementsByTagName("list");
						
						for (int i = 0; i < entryList.getLength(); i++) {
							Element entry = (Element) entryList.item(i);
							ModuleObject obj = new ModuleObject();
							obj.setModuleData(entry.getChildNodes());
							moduleList.add(obj);

						}
					
						// setModules comes before setupViews, so the menu builds its items from
						// the new list.
						mModuleList.setModules(moduleList);
						mModuleList.setupViews();
	
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}else if(getClassName(msg).equals(GetUrlEvent.class.getName())) {
				if(msg.what ==10001){

					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList entryList = root.getElementsByTagName("link");
						Element entry = (Element) entryList.item(0);
						NodeList entry2 = entry.getChildNodes();
						// The value is null when the first "link" element has no child nodes, and
						// then no web view opens.
						String url = entry2.getLength() > 0 ? entry2.item(0).getNodeValue() : null;
						if(url!=null && !url.equals("")){
							Intent intent = new Intent(_context, WebViewActivity.class);	    					
							intent.putExtra("url", url);
							intent.putExtra("title", moduleList.get(webIndex).title);
							_context.startActivity(intent);	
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
			}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
				if(msg.what ==10001){

					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Takes the text of the first "fb_link" element and opens it in
						// WebViewActivity under the title of the module at webIndex.
						NodeList entryList = root.getElementsByTagName("fb_link");
						Element entry = (Element) entryList.item(0);
						NodeList entry2 = entry.getChildNodes();
						String url = entry2.item(0).getNodeValue();
						if(url!=null && !url.equals("")){
							Intent intent = new Intent(_context, WebViewActivity.class);	    					
							intent.putExtra("url", url);
							intent.putExtra("title", moduleList.get(webIndex).title);
							_context.startActivity(intent);	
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
			}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
				if(msg.what ==10001){

					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Same as the Facebook branch, but reads the first "youtube_link" element.
						NodeList entryList = root.getElementsByTagName("youtube_link");
						Element entry = (Element) entryList.item(0);
						NodeList entry2 = entry.getChildNodes();
						String url = entry2.item(0).getNodeValue();
						if(url!=null && !url.equals("")){
							Intent intent = new Intent(_context, WebViewActivity.class);	    					
							intent.putExtra("url", url);
							intent.putExtra("title", moduleList.get(webIndex).title);
							_context.startActivity(intent);	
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
			}else if(getClassName(msg).equals(GetTelEvent.class.getName())) {
				if(msg.what ==10001){

					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						NodeList entryList = root.getElementsByTagName("tel");
						Element entry = (Element) entryList.item(0);
						NodeList entry2 = entry.getChildNodes();
						// Final so the dialog's button listener can use it. The cancel button has
						// a null listener, so it only closes the dialog.
						final String tel = entry2.item(0).getNodeValue();
						String getname = String.format(getResources().getString(R.string.dialog_tel_call),tel);
						AlertDialog dialog = new AlertDialog.Builder(_context)
						 .setMessage(getname)
						 .setNegativeButton(getResources().getString(R.string.dialog_cancel),null)
						 .setPositiveButton(getResources().getString(R.string.dialog_ok)
								 ,new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent myIntentDial = new Intent();
										myIntentDial.setAction(Intent.ACTION_CALL);   
										// ACTION_CALL dials the number at once instead of only
										// filling in the dialer.
										myIntentDial.setData(Uri.parse("tel:" + tel));  
										_context.startActivity(myIntentDial);
										((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
			}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				
				if(msg.what ==10001){
					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();		
						
						NodeList entryList = root.getElementsByTagName("list");
						
						for (int i = 0; i < entryList.getLength(); i++) {
							Element entry = (Element) entryList.item(i);
							// Final and created per entry, so each picture's click listener keeps
							// its own link; mPic is overwritten on every pass and is not used by
							// the listener.
							final BackgroundObject mBGObject = new BackgroundObject();
							mBGObject.setBackgroundData(entry.getChildNodes());
							mPic = new PicImageView(_context);
							final DisplayMetrics dm = new DisplayMetrics(); 
						   	final WindowManager mWManager;  
						   	mWManager = ((Activity) _context).getWindowManager();  
						   	mWManager.getDefaultDisplay().getMetrics(dm); 
							// Each picture is the screen width wide and 1.5 times that tall; for
							// example, 1080 px wide gives 1080 × 1620.
							LayoutParams pic_params = new LayoutParams(dm.widthPixels,(dm.widthPixels*3/2));
							final ImageView mmImgView = (ImageView) mPic.findViewById(R.id.pic_imageView);
							mmImgView.setScaleType(ImageView.ScaleType.FIT_XY);
							mPic.setPic(mBGObject.file);
							mPic.setLayoutParams(pic_params);
							mPic.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Pictures with an empty or missing link do nothing when
									// clicked.
									if(mBGObject.link!=null && !mBGObject.link.equals("")){
										Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(mBGObject.link));
										_context.startActivity(it);
										((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							});
						    mListViews.add(mPic);
						}
						// The adapter is set only after every picture is in mListViews, because
						// getCount reads that size.
						mPagerAdapter = new MyPagerAdapter();
						mPager.setAdapter(mPagerAdapter);
					 
					    imageViews = new ImageView[mListViews.size()];
					 
					    for(int i = 0; i < mListViews.size(); i++){
					      imageView = new ImageView(_context);
					      // Dots are 15 × 15 raw pixels, not density-scaled, and the first one
					      // starts as the current dot.
					      LayoutParams pic_params = new LayoutParams(15,15);
					      imageView.setLayoutParams(pic_params);
					      imageViews[i] = imageView;
					     
					      if(i==0)
					        imageViews[i].setBackgroundResource(R.drawable.type5_dot_now);
					      else
					        imageViews[i].setBackgroundResource(R.drawable.type5_dot);
					        // Runs for every dot; without braces, the else covers only the
					        // setBackgroundResource line above.
					        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
					        margin.setMargins(5, 0, 5, 0);
					        viewPoints.addView(imageViews[i], margin);
					    }
					    
					    // Autoplay is read only when an "auto_play" tag exists; the first
					    // "auto_sec" element is then read as well.
					    if(root.getElementsByTagName("auto_play").item(0)!=null){
						    Element auto_play_E = (Element) root.getElementsByTagName("auto_play").item(0);
						    String auto_play = auto_play_E.getFirstChild().getNodeValue();
						    Element auto_sec_E = (Element) root.getElementsByTagName("auto_sec").item(0);
						    String auto_sec = auto_sec_E.getFirstChild().getNodeValue();
						    if(auto_play.equals("1") && !auto_sec.equals("0")){
						    	// The period is auto_sec seconds, for example "5" gives 5000 ms.
						    	// onFinish moves one page on and restarts the timer, so the pager
						    	// advances every 5 s; the 1000 ms ticks do nothing.
						    	int millisInFuture = (Integer.parseInt(auto_sec)*1000);
						    	mAutoTimer = new CountDownTimer(millisInFuture, 1000){

									@Override
									public void onFinish() {
										// With one picture getCount is 1, so ViewPager stays on
										// page 0; with more, the index just keeps growing through
										// the modulo mapping.
										mPager.setCurrentItem(mPager.getCurrentItem()+1);
										this.start();
									}

									@Override
									public void onTick(long millisUntilFinished) {
										
									}

						    	}.start();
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
			}else if(getClassName(msg).equals(GetMapEvent.class.getName())) {
				if(msg.what ==10001){
					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();		
						
						NodeList entryList = root.getElementsByTagName("list");
						 	// Only the first "list" entry is used; MapObject supplies the
						 	// coordinates, title, icon, telephone and memo extras.
						 	Element entry = (Element) entryList.item(0);
							MapObject map = new MapObject();
							map.setMapContentData(entry.getChildNodes());
							if(Utility.isTaiwan()){
								Intent intent = new Intent(_context, MapViewActivity.class);	
								intent.putExtra("lat", map.lat);
								intent.putExtra("lng", map.lng);
								intent.putExtra("title", map.title);
								intent.putExtra("img", map.icon);
								intent.putExtra("tel", map.tel);
								intent.putExtra("content", map.memo);
								_context.startActivity(intent);
								((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				if (msg.what == 10001) {
					// Both tags are read, but only the share text goes into the intent; cid is not
					// used after parsing.
					String cid = "";
					String share = "";
			
					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						Element id_E = (Element) root.getElementsByTagName("cid").item(0);
						NodeList id_L = id_E.getChildNodes();
						cid = id_L.item(0).getNodeValue();
						Element share_E = (Element) root.getElementsByTagName("share").item(0);
						NodeList share_L = share_E.getChildNodes();
						share = share_L.item(0).getNodeValue();
						
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"分享");
			
						shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, share);
						// The chooser is titled with the hosting Activity's title, and the text is
						// sent as plain text.
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
						((Activity) _context).startActivity(Intent.createChooser(
								shareIntent, (( Activity) _context).getTitle()));
					}  catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())) {
				if(msg.what ==10001){
					
					
					Document doc;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// The "name" and "switch" tags are both optional; a missing tag leaves its
						// field as it was.
						if(root.getElementsByTagName("name").item(0)!=null){
							Element name_E = (Element) root.getElementsByTagName("name").item(0);
							NodeList name_L = name_E.getChildNodes();
							mName = name_L.item(0).getNodeValue();
						}
						if(root.getElementsByTagName("switch").item(0)!=null){
							Element switch_E = (Element) root.getElementsByTagName("switch").item(0);
							NodeList switch_L = switch_E.getChildNodes();
							mSwitch = switch_L.item(0).getNodeValue();
						}
						
						// Only "1" turns the login switch on; any other value, including the
						// initial empty string, turns it off.
						if(mSwitch.equals("1")){
							Utility.setLoginSwitch(true);
						}else{
							Utility.setLoginSwitch(false);
						}
						Intent intent = null;
						// msg.arg1 picks which stored cart fields to use: 1 for the reading cart,
						// 2 for the card cart, 3 for the product cart.
						switch (msg.arg1) {
						case 1:
							//付費閱讀
							intent = new Intent(_context, ShoppingCartActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", cart_moid);
							intent.putExtra("apid", cart_apid);
							intent.putExtra("title", cart_title);
							Utility.setIsCashFlow(false);
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
							break;
						case 2:
							//付費文章
							intent = new Intent(_context, ShoppingCardCartActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", card_cart_moid);
							intent.putExtra("apid", card_cart_apid);
							intent.putExtra("title", card_cart_title);
							// Only the card cart sets the cash-flow flag to true; cases 1 and 3
							// set it to false.
							Utility.setIsCashFlow(true);
							_context.startActivity(intent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
							break;
						case 3:
							//付費商品
							if(cart_show_branch.equals("1")){
								intent = new Intent(_context, NewShoppingCartActivity.class);
								intent.putExtra("aid", Utility.getAID());
								intent.putExtra("moid", paypal_cart_moid);
								intent.putExtra("apid", paypal_cart_apid);
								intent.putExtra("title", paypal_cart_title);
								intent.putExtra("cid", cart_show_cid);
					
								
							}else if(cart_show_branch.equals("0")){
								intent = new Intent(_context, ShoppingBranchCertActivity.class);
								intent.putExtra("aid", Utility.getAID());
								intent.putExtra("moid", paypal_cart_moid);
								intent.putExtra("apid", paypal_cart_apid);
								intent.putExtra("title", paypal_cart_title);
								intent.putExtra("cps_id", cart_branch_id);
								intent.putExtra("cid", cart_show_cid);
						
							}
							Utility.setIsCashFlow(false);
							// intent stays null when cart_show_branch is neither "1" nor "0", and
							// then nothing opens.
							if (intent != null) {
								_context.startActivity(intent);
								((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							
							break;
						
						default:
							break;
						}
						
					}  catch (SAXException e) {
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
	 * CountDownTimer.start restarts the full period, so reattaching resumes autoplay from a fresh
	 * countdown.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoTimer != null) {
			mAutoTimer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling stops onFinish, which is the only place the timer advances the pager and
		// restarts itself.
		super.onDetachedFromWindow();
		if (mAutoTimer != null) {
			mAutoTimer.cancel();
		}
	}
	/**
	 * Endless-swipe adapter over mListViews that uses the older View-container overloads of
	 * PagerAdapter.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		 public int getCount() {
		  // With more than one picture the pager reports Integer.MAX_VALUE pages so it can be
		  // swiped endlessly. Every page position is mapped back onto mListViews with position %
		  // size. One picture gives a single page; none gives no pages.
		  return mListViews.size() > 1 ?Integer.MAX_VALUE:mListViews.size();
		 }
		 
		 @Override
		 public Object instantiateItem(View container, int position) {
		  try {
			  ((ViewPager) container).addView(mListViews.get(position % mListViews.size()), 0);
		  }catch (Exception e) {
		  }
		 
		  return mListViews.get(position % mListViews.size());
		 }
		 
		 @Override
		 public void destroyItem(View container, int position, Object object) {
   
		  if (position >= mListViews.size()) {
			  int k = position % mListViews.size();
		  }
		 }

		 @Override
		 public boolean isViewFromObject(View arg0, Object arg1) {
			  // instantiateItem returns the page view itself, so identity is the match test.
			  return arg0 == arg1;
		 }

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
	}
	 /**
	  * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	  */
	 class ViewHolder {
		PicImageView img ;
		TextView content;
		ImageView bgView;
	}
	/**
	 * Row adapter over moduleList; getItem returns null and every id is 0, so callers can use only
	 * the position.
	 */
	class ModuleAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		
		public ModuleAdapter (Context context){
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
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null){
				view = mInflater.inflate(R.layout.view_type2_index_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) view.findViewById(R.id.item_module_icon);
				holder.content = (TextView) view.findViewById(R.id.item_module_name);
				holder.bgView = (ImageView)view.findViewById(R.id.imageView1);
				// Swaps in the pressed image on down and the normal one on up, and returns true so
				// this listener consumes every touch on the image.
				holder.bgView.setOnTouchListener(new View.OnTouchListener() {
	    			
	    			@Override
	    			public boolean onTouch(View v, MotionEvent event) {
	    				switch (event.getAction()) {
	    		            case MotionEvent.ACTION_DOWN: 	            	
	    		            	((ImageView)v).setImageResource(R.drawable.type2_btm_click);
	    		                break;
	    		            case MotionEvent.ACTION_UP:
	    		            	((ImageView)v).setImageResource(R.drawable.type2_btm);
	    		                break;
	    		            }
	    				return true;
	    			}
	    		});
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// Runs for new and recycled rows alike, so each row shows the title of the module at
			// pos.
			holder.bgView.setEnabled(true);
			holder.content.setText(moduleList.get(pos).title);
			// The icon is loaded only when the module has a non-empty icon address.
			if(moduleList.get(pos).icon!=null && !moduleList.get(pos).icon.equals("")){
				holder.img.setPic(moduleList.get(pos).icon , true);
			}
			
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
		
	}

}
