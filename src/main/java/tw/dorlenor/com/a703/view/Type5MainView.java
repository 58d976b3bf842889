/*
 * Builds a home screen that shows the app's modules as a pager of 3-column icon grids, with page
 * dots, that wraps around endlessly, and routes each tile tap to the matching screen. On
 * construction it queues two requests on ConnectionService, one for a background image and one for
 * the module list. Both are answered through the shared mHandler. The module-list reply fills
 * moduleList, builds the pages and dots, and only then sets the pager adapter. A tile tap either
 * starts an activity directly or queues a further request. mHandler parses that request's XML
 * reply to open a web page, map, dialer, share chooser or cart, using fields the tap stored first.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.object.ModuleObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.qrcode.CameraTestActivity;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.Utility;

public class Type5MainView extends RelativeLayout{
	/**
	 * Number of tiles per grid page, used to compute pageCount. ModuleAdapter repeats the value 9
	 * as a literal in getCount and getView, so both places must stay equal or the page split and
	 * the tile positions stop agreeing.
	 */
	private static final int GRIDVIEWCOUNT = 9;

	private ViewPager mPager;//页卡内容  
	private MyPagerAdapter mPaerAdapter;
	
	/**
	 * Holds two copies of every grid page (pageCount * 2 views). MyPagerAdapter cycles through it
	 * by position modulo its size, and the dot logic divides its size by 2 to get back to
	 * pageCount.
	 */
	private List<View> mListViews = new ArrayList<View>();//Tab页面列表  
	private Context _context;  
	String aid,pid;
	private ImageView imageView;
	private ImageView[] imageViews;
	private LinearLayout viewPoints;
	private TextView text;
	
	/**
	 * Filled only by the module-list reply in mHandler. Entries are appended and never cleared.
	 * Tile positions index into it as page * 9 + cell.
	 */
	private List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
	/**
	 * Set as ceil(moduleList.size() / 9). For example, 20 modules give ceil(2.22) = 3 pages, and 0
	 * modules give 0 pages, so no views are built at all.
	 */
	private int pageCount = 0;//分頁數
	
	/**
	 * Saved from the tapped tile for moid 14 before its switch request is queued. Case 1 of the
	 * switch reply reads them to build the ShoppingCartActivity intent.
	 */
	String cart_apid = "";
	String cart_moid = "";
	String cart_title = "";
	
	/**
	 * Saved from the tapped tile for moid 20. Case 2 of the switch reply reads them to open
	 * ShoppingCardCartActivity.
	 */
	String card_cart_apid = "";
	String card_cart_moid = "";
	String card_cart_title = "";
	
	/**
	 * Saved from the tapped tile for moid 22. Case 3 of the switch reply reads them together with
	 * the cart_show_branch, cart_show_cid and cart_branch_id fields below.
	 */
	String paypal_cart_apid = "";
	String paypal_cart_moid = "";
	String paypal_cart_title = "";
	
	/**
	 * Copied from the moid 22 tile. "1" opens NewShoppingCartActivity and "0" opens
	 * ShoppingBranchCertActivity. Any other value leaves no activity to start.
	 */
	String cart_show_branch = "0";
	String cart_show_cid = "";
	String cart_branch_id = "";
	
	/**
	 * Keep the last name and switch values from a switch reply. If a reply lacks an element, the
	 * earlier value stays in place.
	 */
	String mName = "";
	String mSwitch = "";
	
	/**
	 * Index into moduleList of the last tile that queued a URL, Facebook or YouTube request. Those
	 * reply handlers use it to title the WebViewActivity they open.
	 */
	int webIndex = 0;
	
	/**
	 * Layout-inflation constructor. It still needs the extra ids, because init immediately starts
	 * requests that use aid and pid.
	 */
	public Type5MainView(Context context, AttributeSet attrs,String aaid,String ppid) {
		super(context, attrs);
		_context = context;
		
		aid = aaid;
		pid = ppid;
		init(_context);
	}
	
	/**
	 * Code-built constructor. It behaves like the other one: it stores the ids, then init inflates
	 * the layout and queues the background and module-list requests.
	 */
	public Type5MainView(Context context,String aaid,String ppid) {
		super(context);
		_context = context;
		
		aid = aaid;
		pid = ppid;
		
		init(_context);
	}
	
	/**
	 * The context must be an Activity, because it is cast to read the window size here and later
	 * to start activities and set transitions. The pager only gets its adapter once the
	 * module-list reply arrives, so it stays empty until then.
	 */
	private void init(Context context){
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this RelativeLayout with attachToRoot true, so the findViewById calls
		// below search this view's own children.
		inflater.inflate(R.layout.view_type5_main, this,true);
		
		//背景图片
		GetBackgroundEvent event = new GetBackgroundEvent(_context, aid,pid);
		// The background reply is handled in the GetBackgroundEvent branch of mHandler, which sets
		// this view's background drawable on a successful image load.
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		mPager = (ViewPager) findViewById(R.id.module_list);
		viewPoints = (LinearLayout) findViewById(R.id.viewGroup);
		
		Rect frame = new Rect();
		((Activity)_context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float scale = context.getResources().getDisplayMetrics().density;
		
		LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  
				                                           LayoutParams.WRAP_CONTENT);
		// Places the pager so that a block of width plus 111 pixels sits vertically centered. For
		// example, a 1080 x 1920 screen gives (1920 - 1080 - 111) / 2 = 364 pixels of top margin.
		int marTop = (dm.heightPixels-dm.widthPixels-111)/2;
		rlp.topMargin = marTop;
		mPager.setLayoutParams(rlp);
		
	    LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  
                LayoutParams.WRAP_CONTENT);
		// Puts the dot row 10 pixels below that block. On the 1080 x 1920 example this is 364 +
		// 1080 + 111 + 10 = 1565 pixels from the top.
		rlp2.topMargin = marTop + dm.widthPixels + 111 + 10;
		rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		viewPoints.setLayoutParams(rlp2);
		
		mPaerAdapter = new MyPagerAdapter();
							
		// Queued after the layout is set up. Its reply is the only place where moduleList, the
		// pages and the dots are built.
		ClientModuleEvent event2 = new ClientModuleEvent(_context, aid);
		event2.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event2);
	}
	 
	/**
	 * Pager adapter over mListViews that reports an effectively infinite item count, so swiping
	 * never reaches an end. The same view objects are reused for every lap around the list.
	 */
	private class MyPagerAdapter extends PagerAdapter{  
		  
	    @Override  
	    public void destroyItem(View v, int position, Object object) {  
	   	
	    }  
	  
	    @Override  
	    public void finishUpdate(View container) {  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        // Integer.MAX_VALUE pages make the pager wrap around endlessly. Starting at
	        // mListViews.size() * 1000 leaves room to swipe left as well. An empty list reports 0,
	        // so the pager shows nothing before the modules load.
	        return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return view==object;  
	    }  
	  
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	    	try{
	    		// Maps the unbounded position onto a real view. With 6 views, position 6001 maps
	    		// to view 1.
	    		final View view = mListViews.get(position % mListViews.size()); 
	    		((ViewPager) container).addView(view, 0); 
	    	}catch(Exception exception){
	    		
	    	}
	    	
	    	// Returns the view even when addView threw, for example because that view object is
	    	// still attached from an earlier position. isViewFromObject then matches it by
	    	// identity.
	    	return mListViews.get(position % mListViews.size()); 
	    }  
	    @Override  
	    public void restoreState(Parcelable state, ClassLoader loader) {  
	          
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
	 * Single handler for every request this view queues. It branches on getClassName(msg) to tell
	 * which event replied, and acts only when msg.what is 10001. Each branch parses msg.obj as a
	 * UTF-8 XML string. Parse or configuration errors are printed and otherwise ignored.
	 */
	EventHandler mHandler = new EventHandler(){
    	
		@Override
		public void dispatchMessage(Message msg) {
			
			if(getClassName(msg).equals(ClientModuleEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							// Each list element becomes one ModuleObject, in document order. That
							// order decides the tile order across pages.
							NodeList root = node.getElementsByTagName("list");		
							for (int i = 0; i < root.getLength(); i++) {
								Element obj = (Element) root.item(i);
								ModuleObject module = new ModuleObject();
								module.setModuleData(obj.getChildNodes());
								moduleList.add(module);
							}
							
							// Integer division would lose the last partial page, so the size is
							// converted to double before ceil. For example, 10 modules give 2
							// pages, not 1.
							pageCount = (int)Math.ceil((double)moduleList.size()/GRIDVIEWCOUNT);
	                        
							// Builds each page twice, with grid indices 0..pageCount-1 followed by
							// the same indices again. For example, pageCount 3 gives adapters for
							// pages 0, 1, 2, 0, 1, 2. Keeping two copies gives the wrapping pager
							// separate view objects for neighbouring positions when there are only
							// one or two pages.
							for(int i=0;i<pageCount*2;i++){
								LayoutInflater mLayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// Inflated with attachToRoot false, so the page is not added to
								// this layout. The pager attaches it later in instantiateItem.
								View view = mLayoutInflater.inflate(R.layout.view_type5_pager_item, Type5MainView.this,false);
								GridView gridView = (GridView) view.findViewById(R.id.pager_item);
					            gridView.setAdapter(new ModuleAdapter(_context,i%pageCount));
					            mListViews.add(view);
							}
							mPager.setAdapter(mPaerAdapter);
							
							// The start position is a multiple of the view count, so it maps to
							// view 0 (page 0). For example, 6 views give item 6000, and 6000 % 6 =
							// 0.
							mPager.setCurrentItem(mListViews.size() * 1000);
							
							// One dot per distinct page, since mListViews holds each page twice.
							// Dot 0 starts highlighted to match the start position.
							imageViews = new ImageView[mListViews.size()/2];
							for (int i = 0; i < mListViews.size()/2; i++) {
								imageView = new ImageView(_context);
								imageViews[i] = imageView;
								if (i == 0) {
									imageViews[i].setBackgroundResource(R.drawable.type5_dot_now);
								} else {
									imageViews[i].setBackgroundResource(R.drawable.type5_dot);
								}
								// Dot size and margins are raw pixels, not density-scaled.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15,
										15);
								params.setMargins(5, 0, 5, 0);
								viewPoints.addView(imageViews[i], params);
							}

							mPager.setOnPageChangeListener(new OnPageChangeListener() {
								//当滑动状态改变时调用
								@Override
								public void onPageScrollStateChanged(int index) {
			
								}
			
								//当前页面被滑动时调用
								//index :当前页面，及你点击滑动的页面
								//positionOffset:当前页面偏移的百分比
								//positionOffsetPixels:当前页面偏移的像素位置
								@Override
								public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
									
								}
			
								//此方法是页面跳转完后得到调用，index是你当前选中的页面的Position（位置编号）
								@Override
								public void onPageSelected(int index) {
									for (int i = 0; i < imageViews.length; i++) {
										// Reduces the unbounded pager index to a page number by
										// taking it modulo pageCount. For example, index 6004 with
										// 3 pages highlights dot 6004 % 3 = 1, and every other dot
										// is reset to the plain drawable.
										imageViews[index%(mListViews.size()/2)].setBackgroundResource(R.drawable.type5_dot_now);
										if (index%(mListViews.size()/2) != i) {
											imageViews[i].setBackgroundResource(R.drawable.type5_dot);
										}
									}
								}
							});
							
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetUrlEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							// The first link element is read. If it has no child text, GA_url
							// becomes null and no web page opens. A response with no link element
							// at all fails on item(0).
							Node linkNode = node.getElementsByTagName("link").item(0).getFirstChild();
							String GA_url = linkNode != null ? linkNode.getNodeValue() : null;
							
							if(GA_url!=null && !GA_url.equals("")){
								Intent intent = new Intent(_context, WebViewActivity.class);
								intent.putExtra("url",GA_url);
								// The title comes from the tile recorded in webIndex when the
								// request was queued.
								intent.putExtra("title", moduleList.get(webIndex).title);
								((Activity)_context).startActivity(intent);
								((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetFaceBookEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							// Unlike the URL branch, this reads the first child of fb_link
							// directly, so the element must contain text.
							String GA_url = node.getElementsByTagName("fb_link").item(0).getFirstChild().getNodeValue();
							
							if(GA_url!=null && !GA_url.equals("")){
								Intent intent = new Intent(_context, WebViewActivity.class);
								intent.putExtra("url",GA_url);
								intent.putExtra("title", moduleList.get(webIndex).title);
								((Activity)_context).startActivity(intent);
								((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetYoutubeEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							// The youtube_link element must contain text. An empty string opens
							// nothing.
							String GA_url = node.getElementsByTagName("youtube_link").item(0).getFirstChild().getNodeValue();
						
							if(GA_url!=null && !GA_url.equals("")){
								Intent intent = new Intent(_context, WebViewActivity.class);
								intent.putExtra("url",GA_url);
								intent.putExtra("title", moduleList.get(webIndex).title);
								((Activity)_context).startActivity(intent);
								((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetTelEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
		            	builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		                Document doc;
		                try {
		                  	doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
		                	Element node = doc.getDocumentElement();
		                	// final so the dialog's click listener can build the tel: URI after
		                	// this method has returned.
		                	final String tel = node.getElementsByTagName("tel").item(0).getFirstChild().getNodeValue();
		                	// The number is formatted into the dialog_tel_call string. Cancel does
		                	// nothing, and only the OK button places the ACTION_CALL intent.
		                	String msg2 = String.format(getResources().getString(R.string.dialog_tel_call), tel);
		                	new AlertDialog.Builder(_context).setMessage(msg2).
		                  	setNegativeButton(getResources().getString(R.string.dialog_cancel),null).
		                  	setPositiveButton(getResources().getString(R.string.dialog_ok),
		                  	new DialogInterface.OnClickListener(){
		                  		                  		  
		                  		@Override
		                          public void onClick(DialogInterface dialog, int which) {
		                  			Intent intent = new Intent();
									intent.setAction(Intent.ACTION_CALL); 
									intent.setData(Uri.parse("tel:"+tel));
									_context.startActivity(intent);
									((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		                          }                   
		                  	}).show();
		                   	
		                } catch (SAXException e) {
		                	e.printStackTrace();
		                } catch (IOException e) {
		                	e.printStackTrace();
		                }
		             } catch (ParserConfigurationException e) {
		            	e.printStackTrace();
		             }      	
				}
			}else if(getClassName(msg).equals(GetBackgroundEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							
							// The file element is optional. Without it the current background
							// stays unchanged.
							if(node.getElementsByTagName("file").item(0)!=null){
								String s = ((Element)node.getElementsByTagName("file").item(0)).getFirstChild().getNodeValue();
								// The image loads asynchronously. Only the LOAD_SUCCESS state
								// replaces this view's background, and any other state is ignored.
								ImageLoader.getPicBitmap(_context, s,new LoadCallback() {						
									@Override
									public void result(int state, String imgSrc, Object bitmap) {
										if (state == LoadCallback.LOAD_SUCCESS) {
											BitmapDrawable mBitmap = new BitmapDrawable(getResources(),(Bitmap) bitmap);
											setBackgroundDrawable(mBitmap);
										} 
									}
								});
							}
							
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetMapEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							// Only the first list element is used. Its children fill the MapObject
							// whose fields go into the MapViewActivity extras.
							Element obj = (Element) node.getElementsByTagName("list").item(0);
							MapObject map = new MapObject();
							map.setMapContentData(obj.getChildNodes());
							
							// The map screen opens only when Utility.isTaiwan() is true. Otherwise
							// the reply is parsed and then dropped.
							if(Utility.isTaiwan()){
								Intent intent = new Intent(_context, MapViewActivity.class);
								intent.putExtra("lat",map.lat);
								intent.putExtra("lng",map.lng);
								intent.putExtra("title",map.title);
								intent.putExtra("img",map.icon);
								intent.putExtra("tel",map.tel);
								intent.putExtra("content",map.memo);
								_context.startActivity(intent);
								
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetShareEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
							String shareCid = node.getElementsByTagName("cid").item(0).getFirstChild().getNodeValue();
							// The share element's text becomes the shared body. The chooser is
							// titled with the hosting activity's title.
							String content = node.getElementsByTagName("share").item(0).getFirstChild().getNodeValue();
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
						
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							shareIntent.putExtra(Intent.EXTRA_TEXT, content);
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							((Activity)_context).startActivity(Intent.createChooser(shareIntent,((Activity)_context).getTitle()));
							
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}else if(getClassName(msg).equals(GetSwitchEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilder builder;
					try {
						builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc;
						try {
							doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
							
							Element node = doc.getDocumentElement();
						    
							if(node.getElementsByTagName("name").item(0)!=null){
								mName = node.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
							}
						    
							if(node.getElementsByTagName("switch").item(0)!=null){
								mSwitch = node.getElementsByTagName("switch").item(0).getFirstChild().getNodeValue();
							}
							
						    // Any value other than "1", including the empty default when no switch
						    // element has ever arrived, turns the login switch off.
						    if(mSwitch.equals("1")){
						    	Utility.setLoginSwitch(true);
						    }else{
						    	Utility.setLoginSwitch(false);
						    }
							// msg.arg1 selects which cart to open: 1 for the moid 14 tile, 2 for
							// moid 20 and 3 for moid 22. Each click handler queues its
							// GetSwitchEvent with the matching last argument, and the intent
							// extras come from the fields that tap saved.
							switch(msg.arg1){
								case 1:
										Intent intent = new Intent(_context, ShoppingCartActivity.class);
										intent.putExtra("aid",Utility.getAID());
										intent.putExtra("moid",cart_moid);
										intent.putExtra("apid",cart_apid);
										intent.putExtra("title",cart_title);
										// The cash-flow flag is set before starting the activity,
										// so the cart screen sees the value for its own kind:
										// false for this cart, true for the card cart.
										Utility.setIsCashFlow(false);
										_context.startActivity(intent);
										((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									break;
								case 2:
										Intent intent4 = new Intent(_context, ShoppingCardCartActivity.class);
										intent4.putExtra("aid",Utility.getAID());
										intent4.putExtra("moid",card_cart_moid);
										intent4.putExtra("apid",card_cart_apid);
										intent4.putExtra("title",card_cart_title);
										Utility.setIsCashFlow(true);
										_context.startActivity(intent4);
										((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									break;
								case 3:
										Intent intent3 = null;
										// Chooses between two paypal-cart screens by
										// cart_show_branch. Only the "0" path passes cps_id.
										if(cart_show_branch.equals("1")){		
											intent3 = new Intent(_context,NewShoppingCartActivity.class);
											intent3.putExtra("aid",Utility.getAID());
											intent3.putExtra("moid",paypal_cart_moid);
											intent3.putExtra("apid",paypal_cart_apid);
											intent3.putExtra("cid",cart_show_cid);
											intent3.putExtra("title",paypal_cart_title);
										}else if(cart_show_branch.equals("0")){
											intent3 = new Intent(_context,ShoppingBranchCertActivity.class);
											intent3.putExtra("aid",Utility.getAID());
											intent3.putExtra("moid",paypal_cart_moid);
											intent3.putExtra("apid",paypal_cart_apid);
											intent3.putExtra("title",paypal_cart_title);
											intent3.putExtra("cps_id",cart_branch_id);
											intent3.putExtra("cid",cart_show_cid);
										}
										Utility.setIsCashFlow(false);
										// intent3 stays null when cart_show_branch is neither "1"
										// nor "0". In that case no activity starts, but the
										// transition call below still runs.
										if(intent3 != null){
											_context.startActivity(intent3);
										}
	
										((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									break;
								}
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} 
		        }
			}
		}
		
    }; 
    
    /**
     * Caches one tile's icon and label views in the tile's tag, so recycled tiles skip
     * findViewById.
     */
    class ViewHolder {
		PicImageView img;
		TextView content;
	}
    
    /**
     * Grid adapter for one page. mIndex is the page number, and tile position p maps to
     * moduleList[mIndex * 9 + p]. getItem and getItemId return fixed placeholders, since the grid
     * uses only getView.
     */
    class ModuleAdapter extends BaseAdapter{
    	Context mContext;
		LayoutInflater mInflater;
		int mIndex;
		
		public ModuleAdapter(Context context,int index) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mIndex = index;
		}
		
		@Override
		public int getCount() {
			// Full pages report 9 tiles, and the last page reports the remainder. For example,
			// with 20 modules page 2 has (2 + 1) * 9 = 27 > 20, so it shows 20 - 18 = 2 tiles.
			if((mIndex+1)*9<=moduleList.size()){
				return 9;
			}else{
				return moduleList.size() - mIndex*9;
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Global index into moduleList. It is final so the click listener below captures it.
			// For example, page 1, cell 4 gives 13.
			final int pos = mIndex*9 + position;
			ViewHolder holder;
			// A null convertView or a plain TextView gets a freshly inflated tile. Any other
			// recycled view is expected to carry a ViewHolder in its tag.
			if(convertView == null || convertView instanceof TextView){
				  convertView = mInflater.inflate(R.layout.view_type5_index_grid_item, null);
				  holder = new ViewHolder();
				  holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				  holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				  
				  DisplayMetrics dm;    
				  dm = new DisplayMetrics();  
				  ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				  
				  final float scale = _context.getResources().getDisplayMetrics().density;
				  // Square tiles one third of the screen width, for example 360 x 360 on a
				  // 1080-pixel-wide screen, so three columns fill the width.
				  AbsListView.LayoutParams rlp = new AbsListView.LayoutParams((int)(dm.widthPixels/3),  
						  													  (int)(dm.widthPixels/3));	
				  
				  convertView.setLayoutParams(rlp);
				  convertView.setTag(holder);
			}else{
				  holder = (ViewHolder) convertView.getTag();
			}
			
			// The guard skips binding when pos is past the end of the list. The icon is only set
			// when the module has a non-empty icon, so a recycled tile can keep a previous icon.
			if(pos<moduleList.size()){
				holder.content.setText(moduleList.get(pos).title);
				
				if(moduleList.get(pos).icon!=null && !moduleList.get(pos).icon.equals("")){
					holder.img.setPic(moduleList.get(pos).icon,false);
				}
				
			}
			
			// A new listener is set on every bind, so a recycled tile always acts for its current
			// pos rather than the module it showed before.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// moid must be a decimal integer string, or parseInt throws. Values with no
					// case, such as 3, 6, 25 and 26, do nothing.
					switch(Integer.parseInt(moduleList.get(pos).moid)){
						case 1:
								Intent intent = new Intent(_context, ArticleActivity.class);
								intent.putExtra("aid",Utility.getAID());
								intent.putExtra("moid",moduleList.get(pos).moid);
								intent.putExtra("apid",moduleList.get(pos).apid);
								intent.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 2:
								Intent intent2 = new Intent(_context, ArticleListActivity.class);
								intent2.putExtra("aid",Utility.getAID());
								intent2.putExtra("moid",moduleList.get(pos).moid);
								intent2.putExtra("apid",moduleList.get(pos).apid);
								intent2.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent2);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 4:
								Intent intent3 = new Intent(_context, AlbumActivity.class);
								intent3.putExtra("aid",Utility.getAID());
								intent3.putExtra("moid",moduleList.get(pos).moid);
								intent3.putExtra("apid",moduleList.get(pos).apid);
								intent3.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent3);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 5:
								// Opens nothing directly. The URL reply in mHandler opens the
								// WebViewActivity, titled from webIndex.
								GetUrlEvent event = new GetUrlEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
								event.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event);
							    webIndex = pos;
							break;
						case 7:
								Intent intent6 = new Intent(_context, MapListActivity.class);
								intent6.putExtra("aid",Utility.getAID());
								intent6.putExtra("moid",moduleList.get(pos).moid);
								intent6.putExtra("apid",moduleList.get(pos).apid);
								intent6.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent6);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 8:
								Intent intent4 = new Intent(_context, MessageListActivity.class);
								intent4.putExtra("aid",Utility.getAID());
								intent4.putExtra("moid",moduleList.get(pos).moid);
								intent4.putExtra("apid",moduleList.get(pos).apid);
								intent4.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent4);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 9:
								GetFaceBookEvent event3 = new GetFaceBookEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
								event3.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event3);
							    webIndex = pos;
							break;
						case 10:
								GetYoutubeEvent event4 = new GetYoutubeEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
								event4.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event4);
							    webIndex = pos;
							break;
						case 11:
								Intent intent8 = new Intent(_context, RecoLinkActivity.class);
								intent8.putExtra("aid",Utility.getAID());
								intent8.putExtra("moid",moduleList.get(pos).moid);
								intent8.putExtra("apid",moduleList.get(pos).apid);
								intent8.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent8);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 12:
								Intent intent5 = new Intent(_context, FormActivity.class);
								intent5.putExtra("aid",Utility.getAID());
								intent5.putExtra("moid",moduleList.get(pos).moid);
								intent5.putExtra("apid",moduleList.get(pos).apid);
								intent5.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent5);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 13:
								// The GetTelEvent branch of mHandler shows the call-confirmation
								// dialog once the number arrives.
								GetTelEvent event6 = new GetTelEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
								event6.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event6);
							break;
						case 14:
								// The cart fields must be saved before the switch request is
								// queued, because case 1 of the reply reads them.
								cart_apid = moduleList.get(pos).apid;
								cart_moid = moduleList.get(pos).moid;
								cart_title = moduleList.get(pos).title;
								GetSwitchEvent event9 = new GetSwitchEvent(_context, aid,cart_moid,cart_apid,"3",1);
								event9.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event9);
							break;
						case 15:
								Intent intent9 = new Intent(_context,Article3TypeListActivity.class);
								intent9.putExtra("aid",Utility.getAID());
								intent9.putExtra("moid",moduleList.get(pos).moid);
								intent9.putExtra("apid",moduleList.get(pos).apid);
								intent9.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent9);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 16:
								Intent intent10 = new Intent(_context,BookingMainActivity.class);
								intent10.putExtra("aid",Utility.getAID());
								intent10.putExtra("moid",moduleList.get(pos).moid);
								intent10.putExtra("apid",moduleList.get(pos).apid);
								intent10.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent10);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 17:
								// The map screen opens from the GetMapEvent branch of mHandler,
								// and only when Utility.isTaiwan() is true.
								GetMapEvent event12 = new GetMapEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid,null);
								event12.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event12);
							break;
						case 18:
								GetShareEvent event13 = new GetShareEvent(_context, Utility.getAID(),moduleList.get(pos).moid,moduleList.get(pos).apid);
								event13.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event13);
							break;
						case 19:
								Intent intent15 = new Intent(_context, HospitalActivity.class);
								intent15.putExtra("aid",Utility.getAID());
								intent15.putExtra("moid",moduleList.get(pos).moid);
								intent15.putExtra("apid",moduleList.get(pos).apid);
								intent15.putExtra("title",moduleList.get(pos).title);
								_context.startActivity(intent15);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 20:
						        card_cart_apid = moduleList.get(pos).apid;
								card_cart_moid = moduleList.get(pos).moid;
								card_cart_title = moduleList.get(pos).title;
								GetSwitchEvent event10 = new GetSwitchEvent(_context, aid,card_cart_moid,card_cart_apid,"3",2);
								event10.setHandler(mHandler);
							    ConnectionService.getInstance().addAction(event10);
							break;
						case 21:
							Intent intent16 = new Intent(_context, CameraTestActivity.class);
							intent16.putExtra("title",moduleList.get(pos).title);
							_context.startActivity(intent16);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 22:
							paypal_cart_apid = moduleList.get(pos).apid;
							paypal_cart_moid = moduleList.get(pos).moid;
							paypal_cart_title = moduleList.get(pos).title;
							// Also stores branch, cid and order-memo settings: the branch values
							// in this view's fields for case 3 of the switch reply, the memo and
							// ticket settings in Utility.
							cart_show_branch = moduleList.get(pos).shopcar3_show_store;
							cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
							cart_show_cid = moduleList.get(pos).cid;
							Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
							Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
							Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
							Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);
							
							GetSwitchEvent event11 = new GetSwitchEvent(_context, aid,paypal_cart_moid,paypal_cart_apid,"3",3);
							event11.setHandler(mHandler);
						    ConnectionService.getInstance().addAction(event11);
							break;
						case 23:
							Intent intent17 = new Intent(_context, HouseActivity.class);
							intent17.putExtra("title",moduleList.get(pos).title);
							intent17.putExtra("aid",Utility.getAID());
							intent17.putExtra("moid",moduleList.get(pos).moid);
							intent17.putExtra("apid",moduleList.get(pos).apid);
							intent17.putExtra("cid",moduleList.get(pos).cid);
							_context.startActivity(intent17);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 24:
							Intent intent18 = new Intent(_context, CarLoginActivity.class);
							intent18.putExtra("title",moduleList.get(pos).title);
							intent18.putExtra("aid",Utility.getAID());
							intent18.putExtra("moid",moduleList.get(pos).moid);
							intent18.putExtra("apid",moduleList.get(pos).apid);
							intent18.putExtra("cid",moduleList.get(pos).cid);
							_context.startActivity(intent18);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 27:
							// Opens GirlActivity until GirlUtility reports that settings exist,
							// then opens GirlDiaryActivity.
							if(!GirlUtility.isSetting(_context)){
								Intent girlIntent = new Intent(_context, GirlActivity.class);
								_context.startActivity(girlIntent);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}else{
								Intent girlIntent = new Intent(_context, GirlDiaryActivity.class);
								_context.startActivity(girlIntent);
								((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
							break;
						case 28:
							Intent intent19 = new Intent(_context, CouponActivity.class);
							intent19.putExtra("type",Utility.getAPPLayoutData().app_sign_interface);
							intent19.putExtra("title",moduleList.get(pos).title);
							intent19.putExtra("aid",Utility.getAID());
							intent19.putExtra("moid",moduleList.get(pos).moid);
							intent19.putExtra("apid",moduleList.get(pos).apid);
							intent19.putExtra("cid",moduleList.get(pos).cid);
							// The coupon module keeps its own Utility, so the API host and AID are
							// copied into it before its activity starts.
							com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
							com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
							_context.startActivity(intent19);
							((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							break;
						case 29:
							// A stored user account opens MemberActivity directly. Otherwise a
							// toast is shown and a login screen opens with isIndex and isMember
							// set.
							if (LCRMUtility.getUserAccount(_context) != null) {
				        		Intent intent20 = new Intent(_context,MemberActivity.class);
				        		intent20.putExtra("account",LCRMUtility.getUserAccount(_context));
				        		_context.startActivity(intent20);
				        		((Activity)_context).overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
						   }else{			        		   
							   Toast.makeText(_context, 
									   _context.getResources().getString(R.string.login_fb),
									   Toast.LENGTH_SHORT).show();		        
					        	
							   Intent intent20 = null;		        	
							   // app_sign_interface "1" selects IndexActivity as the login screen.
							   // Any other value selects ModeLoginActivity.
							   if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
					        		intent20 = new Intent(_context, IndexActivity.class);
							   } else {
							      intent20 = new Intent(_context, ModeLoginActivity.class);
							   }		
					        	
						       intent20.putExtra("isIndex",true);
				                intent20.putExtra("isMember",true);
				                
				                _context.startActivity(intent20);
				        		((Activity)_context).overridePendingTransition(
										R.anim.push_up_in, R.anim.push_up_out);
							}
							break;
						default:
							break;
					}
				}
			});
			return convertView;
		}
    	
    }
}
