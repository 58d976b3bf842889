/*
 * Builds a home screen with two swiping pagers: a banner carousel at the top, filled from a
 * background request, and a looping grid pager of module icons below it, four per page, filled
 * from a module-list request. Both requests are queued on ConnectionService during construction.
 * Their XML replies come back through mHandler, which parses each one with DOM, fills moduleList,
 * mListViews and mContentListView, then attaches adapters and indicator dots. Tapping a grid cell
 * dispatches on the module's moid. Most values start an activity directly; others queue a further
 * request whose reply mHandler turns into a web page, call dialog, map, share chooser or cart
 * screen, using fields the tap stored just before. An optional countdown timer advances the banner
 * pager and is started and cancelled with window attachment.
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
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import org.w3c.dom.Node;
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
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Holds all state for both pagers. The context passed in must be an Activity, because init and the
 * click handlers cast it to Activity for window metrics and transitions.
 */
public class Type7MainView extends RelativeLayout {
    
    /**
     * Containers for the indicator dots of the header pager and the module pager. Dots are added
     * when the matching reply is handled: one per banner or one per distinct grid page.
     */
    private LinearLayout dotsHeaderLayout;
    private LinearLayout dotsContentLayout;
    /**
     * Each page-change listener highlights the dot at index modulo the array length. dotsHeader
     * stays null until the background reply builds it together with the banners.
     */
    private ImageView[] dotsHeader;
    private ImageView[] dotsContent;
    /**
     * Scratch reference reused while building dots, so after each loop it points at the last dot
     * created.
     */
    private ImageView imageView;
    
    /**
     * Number of cells per grid page. ModuleAdapter uses it to map a page and cell to a moduleList
     * index; the module-list reply and ContentPagerAdapter use the literal 4 for the same page
     * size.
     */
    private static final int GRIDVIEWCOUNT = 4;
    
    private RelativeLayout group;
    /**
     * Reassigned for every banner built in the background reply; the banners themselves are kept
     * in mListViews.
     */
    private PicImageView mPic;
    
    /**
     * Modules in server order. The module for a grid cell sits at pageIndex * 4 + cell. Only the
     * module-list reply appends to this list.
     */
    List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
    
    ModuleAdapter mAdapter;
    
    Context _context;
    
    private MyPagerAdapter mPagerAdapter;
    private ContentPagerAdapter mContentPagerAdapter;
    
	/**
	 * Banner views for the header pager. MyPagerAdapter maps any virtual position to position
	 * modulo this size.
	 */
	private List<View> mListViews = new ArrayList<View>();
	
	/**
	 * Grid page views, with each distinct page stored twice, so the size is 2 * pageCount.
	 */
	private List<View> mContentListView = new ArrayList<View>();
	
	private SmoothViewPager mHeaderPager;
	
	private ViewPager mContentPager;
	
	boolean isPageTouch = false;
	
    TextView text;
    
    String aid, pid;
    /**
     * Arguments of the last cart tap for each cart kind. They are kept in fields because the cart
     * screen opens only later, from the GetSwitchEvent reply in mHandler. cart_show_branch starts
     * as "0", which selects the branch screen in that reply.
     */
    String cart_apid = "", cart_moid = "", cart_title = "";
    String card_cart_apid = "", card_cart_moid = "", card_cart_title = "";
    String paypal_cart_apid = "", paypal_cart_moid = "", paypal_cart_title = "";
    String cart_show_branch = "0";
    String cart_branch_id = "";
    String cart_show_cid = "";
    
    /**
     * Last values parsed from a GetSwitchEvent reply. An absent element leaves the previous value,
     * and the initial empty mSwitch counts as off.
     */
    String mName = "";
    String mSwitch = "";
    /**
     * moduleList index of the module whose URL, Facebook or YouTube link was last requested. The
     * reply uses that module's title for the web screen.
     */
    int webIndex = 0;
    
	/**
	 * Both constructors store aid and pid before calling init, because init sends them in its
	 * first requests.
	 */
	public Type7MainView(Context context, AttributeSet attrs, String aid, String pid){
        super(context, attrs);
        this._context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
	}

	public Type7MainView(Context context, String aid, String pid){
        super(context);
        this._context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
	}
	
	/**
	 * Inflates the layout into this view and sets an optional background image. It then queues the
	 * module-list and background requests, sizes the header pager and installs the header dot
	 * listener. Both pagers stay empty until mHandler processes the replies.
	 */
	private void init(Context context){
		this._context = context;
		LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currentView = mInflater.inflate(R.layout.view_type7_main, this, true);
        
        dotsHeaderLayout = (LinearLayout) findViewById(R.id.header_viewGroup);
        dotsContentLayout = (LinearLayout) findViewById(R.id.viewGroup);
        
        mHeaderPager = (SmoothViewPager)findViewById(R.id.list_header);
        mContentPager = (ViewPager)findViewById(R.id.module_list);
        
        // The image loads asynchronously. On any status other than LOAD_SUCCESS, the view keeps
        // its default background.
        if(Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int statusCode, String comment, Object data) {
					if (statusCode == LoadCallback.LOAD_SUCCESS) {
						@SuppressWarnings("deprecation")
						BitmapDrawable background = new BitmapDrawable(getResources(),(Bitmap)data);
						setBackgroundDrawable(background);
					}
				}
			});
		}
    	
        // Both requests carry mHandler. Each reply fills only its own pager, so neither depends on
        // the other arriving first.
        ClientModuleEvent event = new ClientModuleEvent(_context, aid);
    	event.setHandler(mHandler);
    	ConnectionService.getInstance().addAction(event);
        
        GetBackgroundEvent event2 = new GetBackgroundEvent(_context, aid, pid);
    	event2.setHandler(mHandler);
    	ConnectionService.getInstance().addAction(event2);

    	DisplayMetrics dm = new DisplayMetrics();
		((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The header is as wide as the screen and 15/16 as tall. For example, 1080 px wide gives
		// 1080*15/16 = 1012 px after integer division.
		RelativeLayout.LayoutParams params = new 
    			RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels*15/16);
    	
    	mHeaderPager.setLayoutParams(params);
    	
    	// Created now but attached to mContentPager only in the module-list reply, once
    	// mContentListView holds pages.
    	mContentPagerAdapter = new ContentPagerAdapter();
        
        mHeaderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Lights the dot for index modulo the banner count and clears the rest. For
				// example, with 3 banners, index 7 lights dot 1. Pages exist only after the
				// background reply has built mListViews and dotsHeader together.
				for (int i = 0; i < dotsHeader.length; i++) {
					dotsHeader[index % mListViews.size()].setBackgroundResource(R.drawable.type5_dot_now);
					if (index % mListViews.size() != i) {
						dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Number of distinct grid pages, ceil(modules / 4). For example, 10 modules give 3 pages.
	 */
	private int pageCount = 0;
	
	/**
	 * Created only when the background reply enables auto play. While it is null, the attach and
	 * detach hooks skip it.
	 */
	private CountDownTimer autoPlayTimer;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoPlayTimer != null) {
			autoPlayTimer.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (autoPlayTimer != null) {
			autoPlayTimer.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * Receives every reply queued by this view. It picks a branch by the event class name from
	 * getClassName and acts only when msg.what is 10001, reading msg.obj as an XML string. Parse
	 * and IO exceptions are printed and the reply is dropped.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				if(msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	// The reply string is encoded as UTF-8 bytes and fed to the DOM parser
	                	// through an InputSource. Every branch below starts the same way.
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	// Each list element becomes one module. Modules are appended, so entries
	                	// already in the list stay.
	                	NodeList nodes = root.getElementsByTagName("list");
	                	for (int i = 0; i < nodes.getLength(); i++) {
	                		Element node = (Element) nodes.item(i);
	                		ModuleObject moduleObject = new ModuleObject();
	                		moduleObject.setModuleData(node.getChildNodes());
	                		moduleList.add(moduleObject);
	                    }
	                	
	                	// Divides by 4.0 and rounds up so a partly filled last page still counts.
	                	// For example, 10 modules give ceil(2.5) = 3 pages.
	                	pageCount = (int) Math.ceil((double)moduleList.size()/4);
	                	
	                	// each page is added twice so the looping pager has views to wrap around
	                	for (int j = 0; j < pageCount*2; j++) {
	                		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    	View viewBottomIndex = inflater.inflate(R.layout.view_type7_pager_item, Type7MainView.this, false);
	                    	
	                    	GridView gridview = (GridView)viewBottomIndex.findViewById(R.id.pager_item);
	                    	// j % pageCount gives the page index, so with 3 pages the six views
	                    	// show pages 0, 1, 2, 0, 1, 2. An empty module list gives pageCount 0,
	                    	// so the loop body and its modulo never run.
	                    	gridview.setAdapter(new ModuleAdapter(_context, j%pageCount));
	                    	mContentListView.add(viewBottomIndex);
	        		    }
	                	
	                	mContentPager.setAdapter(mContentPagerAdapter);
	          	      	// Starts far into the Integer.MAX_VALUE range so the user can swipe both
	          	      	// ways. size*1000 is a multiple of the size; for example, 6*1000 = 6000
	          	      	// maps to stored view 0 and dot 0.
	          	      	mContentPager.setCurrentItem(mContentListView.size() * 1000);
	          	      
	        		    // One dot per distinct page, which is half the stored views.
	        		    dotsContent = new ImageView[mContentListView.size()/2];
	       	            
	       	            for (int i = 0; i < mContentListView.size()/2; i++) {
	
	       	                imageView = new ImageView(_context);
	       	                dotsContent[i] = imageView;
	       	                if (i == 0) {
	       	                	dotsContent[i].setBackgroundResource(R.drawable.type5_dot_now);
	       	            	} else {
	       	                	dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
	       					}
	       	                
	       	                // Content dots are a fixed 15 by 15 pixels with 5 px side margins.
	       	                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
	       	                params.setMargins(5, 0, 5, 0);
	       	                dotsContentLayout.addView(dotsContent[i], params);
	       	          	}
	       	            
	       	         mContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							
							@Override
							public void onPageSelected(int index) {
								for (int i = 0; i < dotsContent.length; i++) {
									// Same highlighting as the header, modulo the distinct page
									// count. For example, with 3 pages, index 6004 lights dot 1,
									// since 6004 % 3 = 1.
									dotsContent[index % (mContentListView.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
									if (index % (mContentListView.size()/2) != i) {
										dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
									}
								}
							}
							
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
								
							}
							
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
	                } catch (SAXException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (ParserConfigurationException e) {
	                    e.printStackTrace();
	                }
	    	    }
				
			}
			
			else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
				if(msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	
	                	// Only the first link element is read.
	                	NodeList nodes = root.getElementsByTagName("link");
	                	String url = "";
                		// When the "link" element or its text child is absent, url stays null and
                		// nothing opens.
                		Element node = (Element) nodes.item(0);

                		Node data = node != null ? node.getFirstChild() : null;
                		url = data != null ? data.getNodeValue() : null;
                		
                		if(url != null && !url.equals("")){
		                	Intent mIntent = new Intent(_context, WebViewActivity.class);
			            	mIntent.putExtra("url", url);
			            	// The title comes from the module recorded in webIndex at tap time.
			            	mIntent.putExtra("title", moduleList.get(webIndex).title);
			            	((Activity)_context).startActivity(mIntent);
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
				
			}
			
			else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
				if(msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	
	                	// Reads the text of the first fb_link element; this branch expects the
	                	// element and its text child to be present. An empty url opens nothing.
	                	NodeList nodes = root.getElementsByTagName("fb_link");
	                	String url = "";
                		Element node = (Element) nodes.item(0);

                		Node data = node.getFirstChild();
                		url = data.getNodeValue();
                		if(url != null && !url.equals("")){
		    				Intent mIntent = new Intent(_context, WebViewActivity.class);
		    				mIntent.putExtra("url", url);
		    				mIntent.putExtra("title", moduleList.get(webIndex).title);
		    				((Activity)_context).startActivity(mIntent);
		    				((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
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
				
			}
			
			else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
				if(msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	
	                	// Reads the text of the first youtube_link element; it expects the element
	                	// and its text child to be present. An empty url opens nothing.
	                	NodeList nodes = root.getElementsByTagName("youtube_link");
	                	String url = "";
                		Element node = (Element) nodes.item(0);

                		Node data = node.getFirstChild();
                		url = data.getNodeValue();
                		if(url != null && !url.equals("")){
		    				Intent mIntent = new Intent(_context, WebViewActivity.class);
			            	mIntent.putExtra("url", url);
			            	mIntent.putExtra("title", moduleList.get(webIndex).title);
			            	((Activity)_context).startActivity(mIntent);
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
				
			}
			
			else if(getClassName(msg).equals(GetTelEvent.class.getName())){
				if(msg.what == 10001){
				
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	// The number is the first tel element's text. It is inserted into the
	                	// dialog_tel_call message with String.format and dialed only after the
	                	// user confirms.
	                	NodeList nodes = root.getElementsByTagName("tel");
	                	final String tel;
                		Element node = (Element) nodes.item(0);

                		Node data = node.getFirstChild();
                		tel = data.getNodeValue();
                		String comment = String.format(getResources().getString(R.string.dialog_tel_call), tel);
                		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
                		dialog.setMessage(comment).setNegativeButton(getResources().getString(R.string.dialog_cancel), null).setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
	                            // ACTION_CALL places the call directly instead of opening the
	                            // dialer; on Android this requires the CALL_PHONE permission.
	                            intent.setAction(Intent.ACTION_CALL);
	                            intent.setData(Uri.parse("tel:" + tel));
	                            _context.startActivity(intent);
	                            ((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								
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
				
			}
		
			else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				if(msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	// Each list element becomes one banner. mBGObject is final and created per
	                	// iteration, so each banner's click listener captures its own link.
	                	NodeList nodes = root.getElementsByTagName("list");
	                	for (int i = 0; i < nodes.getLength(); i++) {

	                		final BackgroundObject mBGObject = new BackgroundObject();
	                		Element node = (Element) nodes.item(i);
	                		mBGObject.setBackgroundData(node.getChildNodes());
	                		mPic = new PicImageView(_context);
							mPic.setPic(mBGObject.file);
							((ImageView)mPic.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.FIT_XY);
							mPic.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A banner without a link does nothing on tap. Otherwise its
									// link opens with ACTION_VIEW, and the system picks the app
									// that handles it.
									if(mBGObject.link != null && !mBGObject.link.equals("")){
										Intent info = new Intent(Intent.ACTION_VIEW, Uri.parse(mBGObject.link));
										_context.startActivity(info);
										((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}
								}
							});
							mListViews.add(mPic);
	                    }
	                	
	                	// One dot per banner, with the first one highlighted. The header pager
	                	// starts at item 0.
	                	dotsHeader = new ImageView[mListViews.size()];
	                	
	                	for (int i = 0; i < mListViews.size(); i++) {
	                		
	                		imageView = new ImageView(_context);
		                	imageView.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
	
		                    dotsHeader[i] = imageView;
		                    
		                    if (i == 0) {
		                    	dotsHeader[i].setBackgroundResource(R.drawable.type5_dot_now);
		                	} else {
		    	            	dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
		    				} 
		                    
		                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		    	                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	            params.setMargins(10, 0, 10, 0);
		    	            dotsHeaderLayout.addView(dotsHeader[i], params);
		                }
	                	
	                	// The adapter is attached only after mListViews and dotsHeader are filled,
	                	// so page callbacks find both.
	                	mPagerAdapter = new MyPagerAdapter();
	                    mHeaderPager.setAdapter(mPagerAdapter);
	                    
	                    // Auto play runs only when auto_play is "1" and auto_sec is not "0". If
	                    // auto_play exists, auto_sec must exist too, because its first child is
	                    // read without a check.
	                    if(root.getElementsByTagName("auto_play").item(0) != null){

		                    Element autoplay = (Element) root.getElementsByTagName("auto_play").item(0);
		                    String auto_status  = (autoplay.getFirstChild()).getNodeValue();
		                    
		                    Element autosec = (Element) root.getElementsByTagName("auto_sec").item(0);
		                    String auto_sec  = (autosec.getFirstChild()).getNodeValue();

		                    if(auto_status.equals("1")){
		                    	if(!auto_sec.equals("0")){
			                    	// Converts seconds to milliseconds. For example, "5" gives a
			                    	// 5000 ms countdown; the 1000 ms ticks do nothing.
			                    	int sec = Integer.parseInt(auto_sec) * 1000;
			                    	
			                    	// advance the header pager every interval and restart the timer
			                    	autoPlayTimer = new CountDownTimer(sec, 1000) {
			    				     public void onTick(long millisUntilFinished) {
			    				         
			    				     }

			    				     // Restarting from onFinish repeats the timer while the view
			    				     // is attached. Detaching the view cancels it.
			    				     public void onFinish() {
			    				         // Advances one page. With more than one banner the count
			    				         // is Integer.MAX_VALUE, so the position keeps growing and
			    				         // the dot listener wraps it by modulo.
			    				         mHeaderPager.setCurrentItem(mHeaderPager.getCurrentItem()+1);
			    				   		 this.start();
			    				     }
			    				  };
			                    	// A null window token means the view is not attached yet; in
			                    	// that case onAttachedToWindow starts the timer later.
			                    	if (getWindowToken() != null) {
			                    		autoPlayTimer.start();
			                    	}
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
	                
				}
				
			}
			
			else if(getClassName(msg).equals(GetMapEvent.class.getName())){
				if(msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	
	                	// Only the first list element is used as the map point.
	                	NodeList nodes = root.getElementsByTagName("list");
	                	Element node = (Element) nodes.item(0);
                		MapObject mapObject = new MapObject();
                		mapObject.setMapContentData(node.getChildNodes());
		                
		                // The map screen opens only when Utility.isTaiwan() returns true;
		                // otherwise this reply opens nothing.
		                if(Utility.isTaiwan()){
			                Intent mIntent = new Intent(_context, MapViewActivity.class);
				    		mIntent.putExtra("lat", mapObject.lat);
				    		mIntent.putExtra("lng", mapObject.lng);
				    		mIntent.putExtra("title", mapObject.title);
				    		mIntent.putExtra("tel", mapObject.tel);
				    		mIntent.putExtra("img", mapObject.icon);
				    		mIntent.putExtra("content", mapObject.memo);
				    		_context.startActivity(mIntent);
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
				
			}
			
			else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				if(msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	
	                	NodeList nodes2 = root.getElementsByTagName("cid");
            		    Element node2 = (Element) nodes2.item(0);
            		    node2.getFirstChild().getNodeValue();
	                	
	                	// The text of the first share element is sent as plain text through a
	                	// system chooser titled with the hosting activity's title.
	                	NodeList nodes = root.getElementsByTagName("share");
	                	 
	                	Element node = (Element) nodes.item(0);
	                	String url = (node.getFirstChild()).getNodeValue();
                		
                		Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                		mIntent.setType("text/plain");
                  		mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
                  		mIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                  		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  		((Activity)_context).startActivity(Intent.createChooser(mIntent, ((Activity)_context).getTitle()));
                	 
	                } catch (SAXException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
	                
				}
				
			}
			
			else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
				if(msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                try {
	                	DocumentBuilder builder = factory.newDocumentBuilder();
	                	InputSource is = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
	                	Document dom= builder.parse(is);

	                	Element root = dom.getDocumentElement();
	                	// Each element is read only when present, so a reply missing one keeps the
	                	// earlier mName or mSwitch.
	                	if(root.getElementsByTagName("name").item(0) != null){
		                	Element name = (Element) root.getElementsByTagName("name").item(0);
		                	mName = (name.getFirstChild()).getNodeValue();
	                	}
	                	if(root.getElementsByTagName("switch").item(0) != null){
		                	Element swit = (Element) root.getElementsByTagName("switch").item(0);
		                	mSwitch = (swit.getFirstChild()).getNodeValue();
	                	}
	                	
	                	// Any value other than "1", including the initial empty string, turns the
	                	// login switch off.
	                	if(mSwitch.equals("1"))
	                		Utility.setLoginSwitch(true);
	                	else
	                		Utility.setLoginSwitch(false);
	                	
	                	
                		// msg.arg1 selects the cart kind. 1 opens the plain cart with the cart_*
                		// fields, 2 opens the card cart with card_cart_* and cash flow on, and 3
                		// opens a branch-dependent cart with the paypal_cart_* fields. Any other
                		// value opens nothing.
                		switch(msg.arg1){
                		case 1:
                			Intent shoppingIntent = new Intent(_context, ShoppingCartActivity.class);
                			shoppingIntent.putExtra("aid", Utility.getAID());
                			shoppingIntent.putExtra("moid", cart_moid);
                			shoppingIntent.putExtra("apid", cart_apid);
                			shoppingIntent.putExtra("title", cart_title);
                			Utility.setIsCashFlow(false);
        	          		_context.startActivity(shoppingIntent);
        	          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                			break;
                		case 2:
                			Intent shoppingCardIntent = new Intent(_context, ShoppingCardCartActivity.class);
                			shoppingCardIntent.putExtra("aid", Utility.getAID());
                			shoppingCardIntent.putExtra("moid", card_cart_moid);
                			shoppingCardIntent.putExtra("apid", card_cart_apid);
                			shoppingCardIntent.putExtra("title", card_cart_title);
                			Utility.setIsCashFlow(true);
        	          		_context.startActivity(shoppingCardIntent);
        	          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                			break;
                		case 3:
                			Intent paypalIntent = null;
                			// cart_show_branch, cart_branch_id and cart_show_cid were stored from
                			// the module tapped in case 22 of the grid click.
                			if ("1".equals(cart_show_branch)) {//-------------新購物車樣式
                				paypalIntent = new Intent(_context, NewShoppingCartActivity.class);
                				paypalIntent.putExtra("aid", Utility.getAID());
								paypalIntent.putExtra("moid", paypal_cart_moid);
								paypalIntent.putExtra("apid", paypal_cart_apid);
								paypalIntent.putExtra("title", paypal_cart_title);
								paypalIntent.putExtra("cid", cart_show_cid);
							} else if ("0".equals(cart_show_branch)) {//-------------分店選擇
								paypalIntent = new Intent(_context, ShoppingBranchCertActivity.class);
								paypalIntent.putExtra("aid", Utility.getAID());
								paypalIntent.putExtra("moid", paypal_cart_moid);
								paypalIntent.putExtra("apid", paypal_cart_apid);
								paypalIntent.putExtra("title", paypal_cart_title);
								paypalIntent.putExtra("cps_id", cart_branch_id);
								paypalIntent.putExtra("cid", cart_show_cid);
							}
							// If cart_show_branch is neither "1" nor "0", paypalIntent is still
							// null at this point, and no cart screen opens.
							Utility.setIsCashFlow(false);
							if (paypalIntent != null) {
    	          				_context.startActivity(paypalIntent);
    	          				((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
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
	
	/**
	 * Serves banners from mListViews over a virtual range, reusing the same view object for every
	 * position with the same remainder.
	 */
	private class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
        	// A single banner gets 1 page, so it does not loop. No banners give no pages.
        	if(mListViews.size() > 1)
        		return Integer.MAX_VALUE;
        	else
        		return mListViews.isEmpty() ? 0 : 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        /**
         * Removes nothing, so instantiated banners stay children of the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	if(position >= mListViews.size()){
        		int page = position % mListViews.size();
        	}
        }

        /**
         * Adds the banner at position modulo the banner count. If that view is already a child,
         * addView throws and the empty catch ignores it, so the existing view is returned as the
         * page object.
         */
        @Override
        public Object instantiateItem(View container, int position) {
        	
        	try{
        		((ViewPager)container).addView(mListViews.get(position % mListViews.size()), 0);
        	}catch(Exception e){
        		
        	}
            return  mListViews.get(position % mListViews.size());
        }

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
    }
	
	/**
	 * Serves grid pages from mContentListView over a virtual range, mapping each position by
	 * modulo to one of the stored views.
	 */
	private class ContentPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
        	// More than 4 modules means more than one grid page, so the pager loops; for example,
        	// 5 modules give 2 pages. With 1 to 4 modules there is a single page at position 0,
        	// and no modules give no pages.
        	if(moduleList.size() > 4){
        		return Integer.MAX_VALUE;
        	}
        	else{
        		return mContentListView.isEmpty() ? 0 : 1;
        	}
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	if(position >= mContentListView.size()){
        		int page = position % mContentListView.size();
        	}
        }

        @Override
        public Object instantiateItem(View container, int position) {
        	// Position modulo twice the page count picks a stored view; for example, 6001 with six
        	// views gives view 1, which shows page 1. An addView failure for an attached view is
        	// ignored, as in the banner adapter.
        	try{
        		((ViewPager)container).addView(mContentListView.get(position % mContentListView.size()), 0);
        	}catch(Exception e){
        		
        	}
            return  mContentListView.get(position % mContentListView.size());
        }

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
    }
	
	/**
	 * Cached on each grid cell with setTag so a reused cell skips findViewById. Only img is
	 * filled.
	 */
	class ViewHolder {
		PicImageView img;
		ImageView mask;
	}
	
	/**
	 * Adapter for one grid page. mIndex is the page number, and cell position p shows module
	 * mIndex*4+p.
	 */
	class ModuleAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;
		int mIndex;
		
    	public ModuleAdapter(Context context, int index) {
    		this.mContext = context;
    		mInflater = LayoutInflater.from(context);
    		mIndex = index;
		}
    	
    	@Override
    	public int getCount() {
    		// A full page has 4 cells; the last page has the remainder. For example, with 10
    		// modules, page 2 gives 10 - 8 = 2 cells.
    		if((mIndex+1)*GRIDVIEWCOUNT <= moduleList.size())
    			return GRIDVIEWCOUNT;
    		else
    			return (moduleList.size()-(mIndex)*GRIDVIEWCOUNT);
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
    		// Converts the cell to a module index. For example, page 1, cell 3 gives 1*4+3 = 7.
    		final int pos = mIndex*GRIDVIEWCOUNT + position;
    		ViewHolder mViewHolder;
    		// A null or TextView convertView is inflated fresh; any other view is reused with its
    		// tagged holder.
    		if (convertView == null || convertView instanceof TextView) {
    			convertView = mInflater.inflate(R.layout.view_type7_grid_item, null);
    			mViewHolder = new ViewHolder();
    			mViewHolder.img = (PicImageView)convertView.findViewById(R.id.item_module_icon);
    			
    			DisplayMetrics dm = new DisplayMetrics();
    			((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
    			float density = _context.getResources().getDisplayMetrics().density;
    			// Cells are a quarter of the screen wide and 11/8 of that tall. For example, 1080
    			// px gives 270 by 371 px after integer division.
    			int width = dm.widthPixels/4;
    			
    			int height = width*11/8;

    			convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
    			
    			convertView.setTag(mViewHolder);
    		} 
    		else {
    			mViewHolder = (ViewHolder) convertView.getTag();
    		}

    		// The icon is set only when the module has a non-empty icon value.
    		if(pos < moduleList.size()){
    			if(moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")){
					mViewHolder.img.setPic((moduleList.get(pos).icon), false);
					mViewHolder.img.setImageFitXY();
    			}
				
    		}
	
    		
    		// A new listener is set on every getView call, so a reused cell always acts for the
    		// current pos.
    		convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// moid must be decimal text for parseInt. Values with no case, such as 3, 6,
					// 25 or 26, do nothing.
					switch(Integer.parseInt(moduleList.get(pos).moid)){
						case 1:
							Intent mIntent = new Intent(_context, ArticleActivity.class);
							mIntent.putExtra("aid", Utility.getAID());
							mIntent.putExtra("moid", moduleList.get(pos).moid);
							mIntent.putExtra("apid", moduleList.get(pos).apid);
				          	mIntent.putExtra("title", moduleList.get(pos).title);
				          	_context.startActivity(mIntent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
							Intent artlstIntent = new Intent(_context, ArticleListActivity.class);
							artlstIntent.putExtra("aid", Utility.getAID());
							artlstIntent.putExtra("moid", moduleList.get(pos).moid);
							artlstIntent.putExtra("apid", moduleList.get(pos).apid);
							artlstIntent.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(artlstIntent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 4:
							Intent albumintent = new Intent(_context, AlbumActivity.class);
					    	albumintent.putExtra("aid", Utility.getAID());
					    	albumintent.putExtra("moid", moduleList.get(pos).moid);
					    	albumintent.putExtra("apid", moduleList.get(pos).apid);
					    	albumintent.putExtra("title", moduleList.get(pos).title);
					    	_context.startActivity(albumintent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					    	break;
						case 5:
							// Cases 5, 9 and 10 open no screen here. They queue a link request and
							// record pos in webIndex; the reply in mHandler opens the web screen
							// with that module's title.
							GetUrlEvent event1 = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					    	event1.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(event1);
					    	webIndex = pos;
							break;
						case 7:
				    		Intent mapIntent = new Intent(_context, MapListActivity.class);
				    		mapIntent.putExtra("aid", Utility.getAID());
				    		mapIntent.putExtra("moid", moduleList.get(pos).moid);
				    		mapIntent.putExtra("apid", moduleList.get(pos).apid);
				    		mapIntent.putExtra("title", moduleList.get(pos).title);
				    		_context.startActivity(mapIntent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					    	break;
						case 8:
							Intent messagelistIntent = new Intent(_context, MessageListActivity.class);
							messagelistIntent.putExtra("aid", Utility.getAID());
							messagelistIntent.putExtra("moid", moduleList.get(pos).moid);
							messagelistIntent.putExtra("apid", moduleList.get(pos).apid);
							messagelistIntent.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(messagelistIntent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        	
						    break;
						case 9:
							GetFaceBookEvent event3 = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
					    	event3.setHandler(mHandler);
					    	ConnectionService.getInstance().addAction(event3);
					    	webIndex = pos;
							break;
						case 10:
							GetYoutubeEvent event4 = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
			            	event4.setHandler(mHandler);
			            	ConnectionService.getInstance().addAction(event4);
			            	webIndex = pos;
							break;
						case 11:
			              	Intent intent9 = new Intent(_context, RecoLinkActivity.class);
			              	intent9.putExtra("aid", Utility.getAID());
			              	intent9.putExtra("moid", moduleList.get(pos).moid);
			              	intent9.putExtra("apid", moduleList.get(pos).apid);
				          	intent9.putExtra("title", moduleList.get(pos).title);
				          	_context.startActivity(intent9);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			              	
							break;
						case 12:
							Intent formintent = new Intent(_context, FormActivity.class);
							formintent.putExtra("aid", Utility.getAID());
							formintent.putExtra("moid", moduleList.get(pos).moid);
							formintent.putExtra("apid", moduleList.get(pos).apid);
							formintent.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(formintent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
							break;
						case 13:
							// The phone number is fetched first; mHandler shows a confirm dialog
							// before dialing.
							GetTelEvent event2 = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
				            event2.setHandler(mHandler);
				            ConnectionService.getInstance().addAction(event2);
				            
				            break;
						case 14:
							// The cart arguments go into fields before the switch request, because
							// mHandler builds the cart intent from them when the reply arrives.
							// This request's last argument is 1, matching case 1 of mHandler's
							// msg.arg1 switch.
							cart_apid = moduleList.get(pos).apid;
							cart_moid = moduleList.get(pos).moid;
							cart_title = moduleList.get(pos).title;
							
							GetSwitchEvent switchEvent = new GetSwitchEvent(_context, aid, cart_moid, cart_apid, "3", 1);
				        	switchEvent.setHandler(mHandler);
				        	ConnectionService.getInstance().addAction(switchEvent);
				        	
							break;
						case 15:
							Intent artlistIntent = new Intent(_context, Article3TypeListActivity.class);
							artlistIntent.putExtra("aid", Utility.getAID());
							artlistIntent.putExtra("moid", moduleList.get(pos).moid);
							artlistIntent.putExtra("apid", moduleList.get(pos).apid);
							artlistIntent.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(artlistIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 16:
			              	Intent bookingIntent = new Intent(_context, BookingMainActivity.class);
			              	bookingIntent.putExtra("aid", Utility.getAID());
			              	bookingIntent.putExtra("moid", moduleList.get(pos).moid);
			              	bookingIntent.putExtra("apid", moduleList.get(pos).apid);
			              	bookingIntent.putExtra("title", moduleList.get(pos).title);
			              	_context.startActivity(bookingIntent);
			          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			              	
							break;
						case 17:
							// The map point is fetched first, and mHandler opens the map from the
							// reply.
							GetMapEvent mapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid, null);
				        	mapEvent.setHandler(mHandler);
				        	ConnectionService.getInstance().addAction(mapEvent);
				        	
							break;
						case 18:
							// The share text is fetched first, and mHandler opens the share
							// chooser from the reply.
							GetShareEvent shareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
				        	shareEvent.setHandler(mHandler);
				        	ConnectionService.getInstance().addAction(shareEvent);
							break;
						case 19:
							Intent hospitalintent = new Intent(_context, HospitalActivity.class);
							hospitalintent.putExtra("aid", Utility.getAID());
							hospitalintent.putExtra("moid", moduleList.get(pos).moid);
							hospitalintent.putExtra("apid", moduleList.get(pos).apid);
							hospitalintent.putExtra("title", moduleList.get(pos).title);
							_context.startActivity(hospitalintent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 20:
							card_cart_apid = moduleList.get(pos).apid;
							card_cart_moid = moduleList.get(pos).moid;
							card_cart_title = moduleList.get(pos).title;
							
							// Same pattern as case 14, with the card_cart_* fields and last
							// argument 2, matching case 2 of mHandler's switch.
							GetSwitchEvent cardSwitchEvent = new GetSwitchEvent(_context, aid, card_cart_moid, card_cart_apid, "3", 2);
							cardSwitchEvent.setHandler(mHandler);
				        	ConnectionService.getInstance().addAction(cardSwitchEvent);
							
							break;
						case 21:
							Intent scannerintent = new Intent(_context, CameraTestActivity.class);
				          	scannerintent.putExtra("title", moduleList.get(pos).title);
				          	_context.startActivity(scannerintent);
				      		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 22:
							// Besides the cart arguments, the branch setting, branch id and cid
							// are stored for case 3 of mHandler's switch. The order memo and
							// ticket settings are pushed into Utility before the request is
							// queued.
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

							GetSwitchEvent paypalSwitchEvent = new GetSwitchEvent(_context, aid, paypal_cart_moid, paypal_cart_apid, "3", 3);
				        	paypalSwitchEvent.setHandler(mHandler);
				        	ConnectionService.getInstance().addAction(paypalSwitchEvent);
				        	
							break;
						case 23:
		                	Intent houseIntent = new Intent(_context, HouseActivity.class);
		                	houseIntent.putExtra("title", moduleList.get(pos).title);
		                	houseIntent.putExtra("aid", Utility.getAID());
		                	houseIntent.putExtra("moid", moduleList.get(pos).moid);
		                	houseIntent.putExtra("apid", moduleList.get(pos).apid);
		                	houseIntent.putExtra("cid", moduleList.get(pos).cid);
		                	_context.startActivity(houseIntent);
			          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			          		
							break;
						case 24:
							Intent carLoginIntent = new Intent(_context, CarLoginActivity.class);
							carLoginIntent.putExtra("title", moduleList.get(pos).title);
							carLoginIntent.putExtra("aid", Utility.getAID());
							carLoginIntent.putExtra("moid", moduleList.get(pos).moid);
							carLoginIntent.putExtra("apid", moduleList.get(pos).apid);
							carLoginIntent.putExtra("cid", moduleList.get(pos).cid);
							_context.startActivity(carLoginIntent);
							((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 27:
							// Opens the setup screen while GirlUtility.isSetting returns false;
							// once it returns true, the diary screen opens instead.
							if(!GirlUtility.isSetting(_context)){
								Intent girlIntent = new Intent(_context, GirlActivity.class);
			              		_context.startActivity(girlIntent);
				          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
							}else{
			            		Intent diaryIntent = new Intent(_context, GirlDiaryActivity.class);
			              		_context.startActivity(diaryIntent);
				          		((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			            	}
							break;
						case 28:
			              	Intent couponintent = new Intent(_context, CouponActivity.class);
			              	couponintent.putExtra("title", moduleList.get(pos).title);
			              	couponintent.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
			              	couponintent.putExtra("aid", Utility.getAID());
			              	couponintent.putExtra("moid", moduleList.get(pos).moid);
			              	couponintent.putExtra("apid", moduleList.get(pos).apid);
			              	couponintent.putExtra("cid", moduleList.get(pos).cid);
			              	
			              	// The coupon module keeps its own API host and AID, so both are copied
			              	// from this app's Utility before the coupon screen starts.
			              	com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
			              	com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
			              	
			              	_context.startActivity(couponintent);
				          	((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			              	
							break;
			              case 29: //會員中心
			            	 // A stored account opens the member screen with that account. Without
			            	 // one, a toast is shown and a login screen opens: IndexActivity when
			            	 // app_sign_interface is "1", ModeLoginActivity otherwise, both with
			            	 // isIndex and isMember set.
			            	 if(LCRMUtility.getUserAccount(_context) != null){
								Intent mMemberIntent = new Intent(_context, MemberActivity.class);
								mMemberIntent.putExtra("account", LCRMUtility.getUserAccount(_context));
								_context.startActivity(mMemberIntent);
								((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			            	 }else{
			            		 Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
			            		 
				            	 Intent intent;
								if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
					              	intent = new Intent(_context, IndexActivity.class);
								}
				            	else{
				              		intent = new Intent(_context, ModeLoginActivity.class);
				              	}
				              	intent.putExtra("isIndex", true);
				              	intent.putExtra("isMember", true);
				          		_context.startActivity(intent);
				          		((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			            	 }
							break;
		            }//end switch
					
				}
			});

    		return convertView;
    	}

    }
}
