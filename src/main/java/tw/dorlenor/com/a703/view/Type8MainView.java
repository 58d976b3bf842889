/*
 * Builds a home screen with two pagers: a header carousel of banner images and a content pager of
 * grid pages, each holding up to four module icons. init queues a background request and a
 * module-list request on ConnectionService. mHandler parses each XML reply, fills mListViews or
 * moduleList and mContentListView, then attaches the matching adapter and builds the indicator
 * dots. Tapping a grid cell either starts an activity directly or queues another request; mHandler
 * turns that reply into a web page, call dialog, map screen, share chooser or cart screen. Fields
 * such as webIndex and the cart_* group carry the tapped module from the click to that reply, and
 * an optional CountDownTimer advances the header while the view is attached.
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
import java.io.InputStream;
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

public class Type8MainView extends RelativeLayout {
    /**
     * Held as a Context but cast to Activity wherever screen metrics, transitions or the activity
     * title are needed, so this view must be built with an Activity or those casts throw
     * ClassCastException.
     */
    Context _context;
    /**
     * Sent with the module, background and cart switch requests; every other request in the click
     * handler uses Utility.getAID() instead.
     */
    String aid;
    /**
     * Only the background request in init uses it.
     */
    String pid;
    private SmoothViewPager mHeaderPager;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Banner views for the header pager, one per <list> in the background reply. MyPagerAdapter
     * and the header dot listener both index it modulo its size, so it must hold at least one view
     * whenever the header adapter is attached.
     */
    private List<View> mListViews = new ArrayList<View>();
    /**
     * Reassigned for each banner while the background reply is parsed; after the loop it refers
     * only to the last banner.
     */
    private PicImageView mPic;
    /**
     * One indicator per banner, created in the background reply, and null until that reply
     * arrives.
     */
    private ImageView[] dotsHeader;
    private LinearLayout dotsHeaderLayout;    
    private LinearLayout dotsContentLayout;
    /**
     * Content indicators, one per distinct grid page, which is half the size of mContentListView.
     */
    private ImageView[] dotsContent;
    private RelativeLayout group;
    /**
     * Scratch field reused by both dot-building loops; the reference that lasts is the one each
     * iteration stores in its dot array.
     */
    private ImageView imageView;
    ModuleAdapter mAdapter;
    TextView text;
    
    /**
     * Modules in the order their <list> elements appear in the module reply. Grid cells, webIndex
     * and the cart fields all index into or copy from it, so this order decides which cell maps to
     * which module.
     */
    List<ModuleObject> moduleList = new ArrayList<ModuleObject>();
    
    boolean isPageTouch = false;
    private ViewPager mContentPager;
    private ContentPagerAdapter mContentPagerAdapter;
    /**
     * Content pages; the module reply adds two views per grid page, so position modulo this size
     * cycles through every page twice.
     */
    private List<View> mContentListView = new ArrayList<View>();
    /**
     * Modules per grid page, used by ModuleAdapter; the page count in the module reply and
     * ContentPagerAdapter.getCount use the literal 4 alongside it.
     */
    private static final int GRIDVIEWCOUNT = 4;
    /**
     * Copied from the tapped module in click case 14 and read when the GetSwitchEvent reply with
     * arg1 of 1 arrives, because the reply carries only switch data.
     */
    String cart_apid = "";
    String cart_moid = "";
    String cart_title = "";
    /**
     * Same hand-off as the cart_* fields, for click case 20 and arg1 of 2.
     */
    String card_cart_apid = "";
    String card_cart_moid = "";
    String card_cart_title = "";
    /**
     * Same hand-off, for click case 22 and arg1 of 3.
     */
    String paypal_cart_apid = "";
    String paypal_cart_moid = "";
    String paypal_cart_title = "";
    /**
     * Copied from shopcar3_show_store in case 22: "1" opens NewShoppingCartActivity, "0" opens
     * ShoppingBranchCertActivity, and any other value opens neither.
     */
    String cart_show_branch = "0";
    /**
     * Copied from shopcar3_cps_id and sent as cps_id, but only on the ShoppingBranchCertActivity
     * path.
     */
    String cart_branch_id = "";
    String cart_show_cid = "";
    /**
     * Filled from the <name> and <switch> elements of the switch reply. When a reply lacks an
     * element, the field keeps its earlier value; the empty initial mSwitch turns the login switch
     * off.
     */
    String mName = "";
    String mSwitch = "";
    /**
     * Index in moduleList of the last cell tapped in click case 5, 9 or 10. Each such tap
     * overwrites it, and the link replies read the WebViewActivity title from the module at this
     * index.
     */
    int webIndex = 0;
    
    /**
     * aid and pid are stored before init because init sends both in its first requests.
     */
    public Type8MainView(Context context, AttributeSet attrs, String aid, String pid) {
        super(context, attrs);
        this._context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
    }

    /**
     * Same setup as the attribute-taking constructor, for creation in code.
     */
    public Type8MainView(Context context, String aid, String pid) {
        super(context);
        this._context = context;
        this.aid = aid;
        this.pid = pid;
        init(_context);
    }

    /**
     * Builds the static layout and queues the two startup requests. Pages, dots and adapters are
     * filled only when mHandler receives the replies, so both pagers stay empty until then.
     */
    private void init(Context context) {
        this._context = context;
        // Inflating with attachToRoot true adds the layout as children of this view, which is why
        // the findViewById calls below search this view.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        mInflater.inflate(R.layout.view_type8_main, this, true);
        dotsHeaderLayout = (LinearLayout) findViewById(R.id.header_viewGroup);
        dotsContentLayout = (LinearLayout) findViewById(R.id.viewGroup);
        
        mHeaderPager = (SmoothViewPager) findViewById(R.id.list_header);
        mContentPager = (ViewPager) findViewById(R.id.module_list);
        
        // Requests the module list; the ClientModuleEvent branch of mHandler builds the grid pages
        // from the reply.
        ClientModuleEvent event1 = new ClientModuleEvent(_context, this.aid);
        event1.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event1);
        
        // Requests the header banners; the GetBackgroundEvent branch of mHandler builds the banner
        // views, their dots and the optional auto-play timer.
        GetBackgroundEvent event = new GetBackgroundEvent(_context, this.aid, this.pid);
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);
        
        // Metrics come from the activity's default display, so the header scales to the screen
        // width.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Header height is three quarters of the width, multiplied before dividing to keep
        // precision: a 1080-pixel-wide screen gives 1080*3/4 = 810 pixels high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels,
                metrics.widthPixels*3/4);
        mHeaderPager.setLayoutParams(params);
        
        // The image loads asynchronously and only LOAD_SUCCESS replaces the background, so on
        // failure the view keeps the background the layout gave it.
        if (Utility.getAPPLayoutData().inside != null) {
            ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
                
                @Override
                public void result(int res, String msg, Object data) {
                    if (res == LoadCallback.LOAD_SUCCESS) {
                        BitmapDrawable bb = new BitmapDrawable(getResources(), (Bitmap) data);
                        setBackgroundDrawable(bb);
                    }
                }
            });
        }
        
        // Created now but attached to mContentPager only after the module reply has produced
        // pages.
        mContentPagerAdapter = new ContentPagerAdapter();        
        // Keeps the header dots in step with the pager, whose positions run far past the banner
        // count.
        mHeaderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageSelected(int arg0) {
                // The selected position is reduced modulo the banner count: with 3 banners,
                // position 7 gives 7 % 3 = 1, so dot 1 is marked current and every other dot is
                // reset.
                for (int i = 0; i < dotsHeader.length; i++) {
                    dotsHeader[arg0 % mListViews.size()].setBackgroundResource(R.drawable.type5_dot_now);
                    if (arg0 % mListViews.size() != i) {
                        dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
                    }
                }
            }
        });
                
    }
    
    /**
     * Null unless the background reply turns auto play on; after that, attaching and detaching
     * start and cancel it.
     */
    private CountDownTimer mAutoPlayTimer;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // CountDownTimer.start begins a fresh countdown, so reattaching restarts the full interval
        // rather than resuming it.
        if (mAutoPlayTimer != null) {
            mAutoPlayTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps onFinish from firing, and so from restarting the timer, once the view
        // is off screen.
        if (mAutoPlayTimer != null) {
            mAutoPlayTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Number of distinct grid pages, set from the module reply.
     */
    private int pageCount = 0;
    /**
     * Receives the reply to every request this view queues. A branch is chosen by comparing
     * getClassName(msg) with an event class name, and each branch acts only when msg.what is
     * 10001; any other code is ignored without telling the user.
     */
    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(ClientModuleEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        // The reply arrives as a String in msg.obj and is encoded as UTF-8 into
                        // the byte stream the parser reads through InputSource.
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element root = doc.getDocumentElement();
                        
                        // getElementsByTagName searches all descendants, so every <list> element
                        // under the root becomes a module, in document order.
                        NodeList items0 = root.getElementsByTagName("list");
                        for (int i = 0; i < items0.getLength(); i++) {
                            Element item0 = (Element) items0.item(i);
                            
                            ModuleObject vo = new ModuleObject();
                            vo.setModuleData(item0.getChildNodes());
                            // Modules are appended, so moduleList grows if this branch runs again.
                            moduleList.add(vo);
                        }
                        
                        // Rounds up to whole pages: 9 modules give ceil(9/4.0) = 3 pages, the last
                        // holding one module. With no modules there are 0 pages and no views.
                        pageCount = (int) Math.ceil(moduleList.size() / 4.0);
                        // Pages are doubled so the endless pager always has views to recycle
                        for (int i = 0; i < pageCount*2; i++) {
                            View view = ((LayoutInflater)_context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_type8_pager_item,
                                    Type8MainView.this, false);
                            GridView mGridview = (GridView) view.findViewById(R.id.pager_item);
                            // View i shows page i % pageCount, so with 3 pages, views 0 to 5 show
                            // pages 0, 1, 2, 0, 1, 2. When pageCount is 0 this loop never runs, so
                            // the modulo never divides by zero.
                            mGridview.setAdapter(new ModuleAdapter(_context, (i)%pageCount));
                            mContentListView.add(view);
                        }
                        // Without pages the adapter is never attached and the content pager stays
                        // blank.
                        if (!mContentListView.isEmpty()) {
                            mContentPager.setAdapter(mContentPagerAdapter);
                        }
                        // Starts far from position 0 so the user can also swipe backwards. With 6
                        // views the start is 6000, and 6000 % 6 = 0 shows the first page. With
                        // four or fewer modules getCount is 1, and ViewPager clamps the request to
                        // position 0.
                        mContentPager.setCurrentItem(mContentListView.size()*1000);
                        
                        // One dot per distinct page, so 6 views give 3 dots.
                        dotsContent = new ImageView[mContentListView.size()/2];
                        for (int i = 0; i < mContentListView.size()/2; i++) {
                            imageView = new ImageView(_context);
                            dotsContent[i] = imageView;                            
                            if (i == 0) {
                                dotsContent[i].setBackgroundResource(R.drawable.type5_dot_now);
                            } else {
                                dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
                            }
                            // Dot size and margins are raw pixels, not density-independent units.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
                            params.setMargins(5, 0, 5, 0);
                            
                            dotsContentLayout
                                    .addView(dotsContent[i], params);
                            
                        }
                        
                        // Registered after dotsContent has been filled, so its selection callbacks
                        // always have dots to update.
                        mContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                            @Override
                            public void onPageScrollStateChanged(int arg0) {
                                
                            }

                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2) {
                                
                            }

                            @Override
                            public void onPageSelected(int arg0) {
                                // Reduces the position modulo the number of distinct pages:
                                // position 6001 with 3 pages marks dot 1 as current.
                                for (int i = 0; i < dotsContent.length; i++) {
                                    dotsContent[arg0 % (mContentListView.size()/2) ].setBackgroundResource(R.drawable.type5_dot_now);
                                    if (arg0 % (mContentListView.size()/2) != i) {
                                        dotsContent[i].setBackgroundResource(R.drawable.type5_dot);
                                    }
                                }
                            }
                        });
                        
                        
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetUrlEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();
                        // Assumes a <link> element. If it is missing, the chain throws a
                        // NullPointerException, which these catch blocks do not handle. A <link>
                        // with no text child leaves url null.
                        Element element = (Element) docEle.getElementsByTagName("link").item(0);
                        Node node = element.getFirstChild();
                        String url = node != null ? node.getNodeValue() : null;
                        // A null or empty URL opens nothing and shows no message.
                        if (url != null) {
                            if (!url.equals("")) {
                                Intent intent = new Intent(_context, WebViewActivity.class);
                                intent.putExtra("url", url);
                                // The title comes from the module at webIndex, recorded when the
                                // cell was tapped.
                                intent.putExtra("title", moduleList.get(webIndex).title);
                                ((Activity)_context).startActivity(intent);
                                ((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            }
                        }
                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetFaceBookEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();
                        Element element = (Element) docEle.getElementsByTagName("fb_link").item(0);
                        Node node = element.getFirstChild();
                        String url = node.getNodeValue();
                        if (url != null) {
                            if (!url.equals("")) {
                                Intent intent = new Intent(_context, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", moduleList.get(webIndex).title);
                                ((Activity)_context).startActivity(intent);
                                ((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            }
                        }
                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetYoutubeEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();
                        Element element = (Element) docEle.getElementsByTagName("youtube_link").item(0);
                        Node node = element.getFirstChild();
                        String url = node.getNodeValue();
                        if (url != null) {
                            if (!url.equals("")) {
                                Intent intent = new Intent(_context, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", moduleList.get(webIndex).title);
                                ((Activity)_context).startActivity(intent);
                                ((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                            }
                        }
                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetTelEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();

                        Element element = (Element) docEle.getElementsByTagName("tel").item(0);
                        Node node = element.getFirstChild();
                        // Declared final so the dialog's click listener can capture it.
                        final String tel = node.getNodeValue();

                        String str = getResources().getString(R.string.dialog_tel_call);

                        // The number is substituted into the dialog_tel_call string resource
                        // through String.format.
                        final String mString = String.format(str, tel);

                        // The cancel button has no listener, so it only closes the dialog.
                        new AlertDialog.Builder(_context).setMessage(mString).setNegativeButton(getResources().getString(R.string.dialog_cancel), null)
                                .setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();

                                        // ACTION_CALL places the call at once rather than opening
                                        // the dialer, and Android requires the CALL_PHONE
                                        // permission for it.
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + tel));
                                        _context.startActivity(intent);
                                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                }).show();
                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetBackgroundEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element root = doc.getDocumentElement();
                        NodeList items0 = root.getElementsByTagName("list");
                        for (int i = 0; i < items0.getLength(); i++) {
                            Element item0 = (Element) items0.item(i);

                            // Declared final inside the loop so each banner's click listener
                            // captures its own object and link.
                            final BackgroundObject mBGObject = new BackgroundObject();
                            mBGObject.setBackgroundData(item0.getChildNodes());
                            mPic = new PicImageView(_context);
                            mPic.setPic(mBGObject.file);
                            
                            // The scale type is set on the ImageView found by id inside
                            // PicImageView, so each banner stretches to fill the header's 3:4 box.
                            ImageView imageView = (ImageView) mPic.findViewById(R.id.pic_imageView);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            
                            mPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // A banner with a null or empty link ignores taps.
                                    if (mBGObject.link != null)
                                        if (!mBGObject.link.equals("")) {
                                            // ACTION_VIEW with the parsed link lets the system
                                            // pick the app that opens it.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBGObject.link));
                                            _context.startActivity(intent);
                                            ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        }
                                }
                            });
                            mListViews.add(mPic);
                        }

                        // One dot per banner; the first starts as current to match position 0.
                        dotsHeader = new ImageView[mListViews.size()];
                        for (int i = 0; i < mListViews.size(); i++) {
                            imageView = new ImageView(_context);
                            LayoutParams params = new LayoutParams(20, 20);
                            imageView.setLayoutParams(params);
                            dotsHeader[i] = imageView;
                            if (i == 0) {
                                dotsHeader[i].setBackgroundResource(R.drawable.type5_dot_now);
                            } else {
                                dotsHeader[i].setBackgroundResource(R.drawable.type5_dot);
                            }
                            LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Wrap-content dots with 10-pixel margins on each side.
                            params0.setMargins(10, 0, 10, 0);
                            dotsHeaderLayout.addView(dotsHeader[i], params0);
                        }

                        mPagerAdapter = new MyPagerAdapter();
                        // With no banners the adapter is never attached, so the pager never asks
                        // MyPagerAdapter for a view and its modulo never sees a zero size.
                        if (!mListViews.isEmpty()) {
                            mHeaderPager.setAdapter(mPagerAdapter);
                        }
                        
                        // Auto play runs only when <auto_play> exists with the text "1" and
                        // <auto_sec> is not "0".
                        if (root.getElementsByTagName("auto_play").item(0) != null) {
                            Element elementAutoplay = (Element) root.getElementsByTagName("auto_play").item(0);
                            Node nodeAutoplay = elementAutoplay.getFirstChild();
                            String sAutoPlay = nodeAutoplay.getNodeValue();

                            Element elementAutosec = (Element) root.getElementsByTagName("auto_sec").item(0);
                            Node nodeAutosec = elementAutosec.getFirstChild();
                            String sAutoSec = nodeAutosec.getNodeValue();

                            if (sAutoPlay.equals("1")) {
                                if (!sAutoSec.equals("0")) {
                                    // Seconds become milliseconds: "5" gives a 5000 ms countdown,
                                    // whose one-second ticks do nothing.
                                    int time = Integer.parseInt(sAutoSec) * 1000;
                                    // Started at once and kept in the field so that detaching
                                    // cancels it and reattaching starts it again.
                                    mAutoPlayTimer = new CountDownTimer(time, 1000) {

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Each time the timer finishes, the header advances
                                            // one page and the timer restarts. This repeats
                                            // while the view stays attached to its window.
                                            mHeaderPager.setCurrentItem(mHeaderPager.getCurrentItem() + 1);
                                            this.start();
                                        }
                                    }.start();
                                }
                            }
                        }

                    } catch (ParserConfigurationException e1) {
                        e1.printStackTrace();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (SAXException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(GetMapEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();

                        Element item0 = (Element) docEle.getElementsByTagName("list").item(0);

                        MapObject vo = new MapObject();
                        vo.setMapContentData(item0.getChildNodes());
                        
                        // The map screen opens only when Utility.isTaiwan() is true; otherwise the
                        // tap has no visible result.
                        if (Utility.isTaiwan()) {
                            Intent intent = new Intent(_context, MapViewActivity.class);
                            
                            intent.putExtra("lat", vo.lat);
                            intent.putExtra("lng", vo.lng);
                            intent.putExtra("title", vo.title);
                            intent.putExtra("img", vo.icon);
                            intent.putExtra("tel", vo.tel);
                            intent.putExtra("content", vo.memo);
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
            } else if (getClassName(msg).equals(GetShareEvent.class.getName())) {
                if (msg.what == 10001) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();

                        Element element0 = (Element) docEle.getElementsByTagName("cid").item(0);
                        Node node0 = element0.getFirstChild();
                        String cid = node0.getNodeValue();

                        Element element1 = (Element) docEle.getElementsByTagName("share").item(0);
                        Node node1 = element1.getFirstChild();
                        String text = node1.getNodeValue();

                        // The chooser below is titled with the hosting activity's title.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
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
                    try {
                        DocumentBuilder db;
                        db = dbf.newDocumentBuilder();
                        Document doc;
                        InputStream is = new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"));
                        InputSource insrc = new InputSource(is);
                        doc = db.parse(insrc);
                        Element docEle = doc.getDocumentElement();
                        
                        // Both elements are optional; a missing one leaves that field's earlier
                        // value in place.
                        if (docEle.getElementsByTagName("name").item(0) != null) {
                            Element nameElement = (Element) docEle.getElementsByTagName("name").item(0);
                            Node nameNode = nameElement.getFirstChild();
                            mName = nameNode.getNodeValue();
                        }
                        
                        if (docEle.getElementsByTagName("switch").item(0) != null) {
                            Element switchElement = (Element) docEle.getElementsByTagName("switch").item(0);
                            Node switchNode = switchElement.getFirstChild();
                            mSwitch = switchNode.getNodeValue();
                        }
                        
                        // Only the exact text "1" turns the login switch on; anything else,
                        // including an empty value, turns it off.
                        if (mSwitch.equals("1")) {
                            Utility.setLoginSwitch(true);
                        } else {
                            Utility.setLoginSwitch(false);
                        }
                        
                        
                        Intent intent = null;
                        // The click handler passes 1 for case 14, 2 for case 20 and 3 for case 22
                        // to GetSwitchEvent, and each case here reads the matching field group;
                        // any other value opens nothing.
                        switch (msg.arg1) {
                        case 1:
                            intent = new Intent(_context, ShoppingCartActivity.class);
                            intent.putExtra("aid", Utility.getAID());
                            intent.putExtra("moid", cart_moid);
                            intent.putExtra("apid", cart_apid);
                            intent.putExtra("title", cart_title);
                            // The plain cart runs with cash flow off; the card cart below runs
                            // with it on.
                            Utility.setIsCashFlow(false);
                            _context.startActivity(intent);
                            ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        case 2:
                            intent = new Intent(_context, ShoppingCardCartActivity.class);
                            intent.putExtra("aid", Utility.getAID());
                            intent.putExtra("moid", card_cart_moid);
                            intent.putExtra("apid", card_cart_apid);
                            intent.putExtra("title", card_cart_title);
                            Utility.setIsCashFlow(true);
                            _context.startActivity(intent);
                            ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            break;
                        case 3:
                            // cart_show_branch chooses the screen: "1" goes straight to
                            // NewShoppingCartActivity, and "0" goes through
                            // ShoppingBranchCertActivity with cps_id.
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
                            Utility.setIsCashFlow(false);
                            // With any other cart_show_branch value, intent stays null and no
                            // activity starts, though the transition below is still applied.
                            if (intent != null) {
                                _context.startActivity(intent);
                            }
                            ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
     * Serves the grid pages. With more than four modules there are at least two pages, and
     * getCount reports Integer.MAX_VALUE so swiping wraps without end; otherwise there is a single
     * page.
     */
    private class ContentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (moduleList.size()>4) {
                return Integer.MAX_VALUE;
            }
            return 1;
        }

        @Override
        public void destroyItem(View view, int position, Object arg2) {
            if (position >= mContentListView.size()) {
                int index = position % mContentListView.size();
            }            
            
        }

        @Override
        public void finishUpdate(View arg0) {
            
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {            
            // Pages are keyed by the View itself, which is what instantiateItem returns.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            
        }

        @Override
        public Parcelable saveState() {            
            // No state is saved, so the pager gets nothing from this adapter to restore its
            // position.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
            
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Position maps to a view by modulo: with 6 views, position 6001 shows view 1. Any
            // exception from addView, such as the view already having a parent, is dropped, and
            // the view is still returned.
            try {
                ((ViewPager) view).addView(mContentListView.get(position % mContentListView.size()), 0);
            } catch (Exception e) {
                
            }

            return mContentListView.get(position % mContentListView.size());
        }
        
    }
    
    
    /**
     * Serves the header banners, looping without end when there are two or more and showing a
     * single page otherwise. Nothing moves the header to a large starting position, so it begins
     * at position 0.
     */
    private class MyPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            if (mListViews.size() > 1) {
                return Integer.MAX_VALUE;
            }
            return 1;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the banner View returned from instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            if (arg1 >= mListViews.size()) {
                int index = arg1 % mListViews.size();
            }            
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
        
        @Override
        public Object instantiateItem(View view, int position) {
            // Position maps to a banner by modulo: position 4 with 3 banners shows banner 1.
            // Failures from addView are dropped, as in ContentPagerAdapter.
            try {
                ((ViewPager) view).addView(mListViews.get(position % mListViews.size()), 0);
            } catch (Exception e) {
                
            }

            return mListViews.get(position % mListViews.size());
        }
    }
    
    /**
     * Feeds one grid page. mIndex is the page number, and the items are the slice of moduleList
     * that starts at mIndex*GRIDVIEWCOUNT.
     */
    class ModuleAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        int mIndex;
        public ModuleAdapter(Context context, int index) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mIndex = index;
        }

        @Override
        public int getCount() {
            // Full pages show 4 items and the last page shows the remainder: with 10 modules, page
            // 1 shows 4 because 8 <= 10, and page 2 shows 10 - 8 = 2.
            if ((mIndex+1)*GRIDVIEWCOUNT <= moduleList.size()) {
                return GRIDVIEWCOUNT;
            }            
            return moduleList.size()-mIndex*GRIDVIEWCOUNT;
        }

        @Override
        public Object getItem(int arg0) {
            // No item objects or ids are provided; getView reads moduleList directly.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Global module index: page 2, cell 1 gives 2*4 + 1 = 9.
            final int pos = (mIndex*GRIDVIEWCOUNT + position);
            ViewHolder localViewHolder = null;
            // A null or TextView convertView is replaced by a freshly inflated cell; any other one
            // is reused with the ViewHolder stored in its tag.
            if (convertView == null || (convertView instanceof TextView)) {
                convertView = mInflater.inflate(R.layout.view_type8_grid_item, null);
                localViewHolder = new ViewHolder();
                localViewHolder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Cells are half the screen wide and 9/16 of that high, dividing before
                // multiplying: a 1080-pixel screen gives 540 wide and 540/16*9 = 33*9 = 297 high.
                int width = metrics.widthPixels/2;
                int height = width/16*9;
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, height));
                convertView.setTag(localViewHolder);
            } else {
                localViewHolder = (ViewHolder) convertView.getTag();
            }
            
            // An icon loads only for an index inside moduleList whose icon path is non-empty.
            if (pos < moduleList.size()) {
                if (moduleList.get(pos).icon != null && !moduleList.get(pos).icon.equals("")) {
                    localViewHolder.img.setPic(moduleList.get(pos).icon, false);
                    localViewHolder.img.setImageFitXY();
                    
                }
            }
            
            // A new listener is set on every bind so that it captures this cell's pos.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // moid is parsed as an int to choose the action. Ids with no case, such as 3
                    // or 6, do nothing, and a non-numeric moid throws NumberFormatException.
                    switch (Integer.parseInt(moduleList.get(pos).moid)) {
                    case 1:
                        // 單圖文
                        Intent intent = new Intent(_context, ArticleActivity.class);
                        // Each direct launch passes aid, moid, apid and title, then slides the new
                        // screen in from the left.
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 2:
                        // 多圖文
                        intent = new Intent(_context, ArticleListActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 4:
                        // 圖片
                        intent = new Intent(_context, AlbumActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 5:
                        // 外部連結
                        GetUrlEvent event = new GetUrlEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                        event.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(event);
                        // Recorded so the link reply can title WebViewActivity with this module.
                        webIndex = pos;
                        break;
                    case 7:
                        // 地圖列表
                        intent = new Intent(_context, MapListActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 8:
                        // 訊息
                        intent = new Intent(_context, MessageListActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 9:
                        // facebook連結
                        GetFaceBookEvent faceBookEvent = new GetFaceBookEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                        faceBookEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(faceBookEvent);
                        webIndex = pos;
                        break;
                    case 10:
                        // youtube連結
                        GetYoutubeEvent youtubeEvent = new GetYoutubeEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                        youtubeEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(youtubeEvent);
                        webIndex = pos;
                        break;
                    case 11:
                        // 推薦連結
                        intent = new Intent(_context, RecoLinkActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 12:
                        // 表單
                        intent = new Intent(_context, FormActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 13:
                        // 電話
                        GetTelEvent telEvent = new GetTelEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                        // No webIndex is recorded here because the call dialog shows only the
                        // number.
                        telEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(telEvent);
                        break;
                    case 14:
                        // 購物車
                        cart_apid = moduleList.get(pos).apid;
                        // The cart fields hold this module's ids and title until the switch reply
                        // reads them.
                        cart_moid = moduleList.get(pos).moid;
                        cart_title = moduleList.get(pos).title;
                        // Unlike the direct launches, this uses the view's own aid; the value 1
                        // makes the reply open ShoppingCartActivity.
                        GetSwitchEvent cartSwitchEvent = new GetSwitchEvent(_context,aid,cart_moid,cart_apid,"3",1);
                        cartSwitchEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(cartSwitchEvent);
                        break;
                    case 15:
                        // 分類別文章
                        intent = new Intent(_context, Article3TypeListActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 16:
                        // 預約
                        intent = new Intent(_context, BookingMainActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 17:
                        // 地圖
                        GetMapEvent mapEvent = new GetMapEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid, null);
                        mapEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(mapEvent);
                        
                        break;
                    case 18:
                        // 分享
                        GetShareEvent shareEvent = new GetShareEvent(_context, Utility.getAID(), moduleList.get(pos).moid, moduleList.get(pos).apid);
                        shareEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(shareEvent);
                        
                        break;
                    case 19:
                        // 分院
                        intent = new Intent(_context, HospitalActivity.class);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        intent.putExtra("title", moduleList.get(pos).title);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 20:
                        // 信用卡購物車
                        card_cart_apid = moduleList.get(pos).apid;
                        card_cart_moid = moduleList.get(pos).moid;
                        card_cart_title = moduleList.get(pos).title;
                        // The value 2 makes the reply open ShoppingCardCartActivity.
                        GetSwitchEvent cardCartSwitchEvent = new GetSwitchEvent(_context,aid,card_cart_moid,card_cart_apid,"3",2);
                        cardCartSwitchEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(cardCartSwitchEvent);
                        break;
                    case 21:
                        // QR code 掃描
                          intent = new Intent(_context, CameraTestActivity.class);
                          intent.putExtra("title", moduleList.get(pos).title);
                          _context.startActivity(intent);
                          ((Activity) _context).overridePendingTransition(
                                  R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 22:
                        // pay pal 購物車
                        paypal_cart_apid = moduleList.get(pos).apid;
                        paypal_cart_moid = moduleList.get(pos).moid;
                        paypal_cart_title = moduleList.get(pos).title;
                        // The branch flag, branch id and cid are stored for the reply, and the
                        // order memo and ticket settings go into Utility before the request is
                        // queued.
                        cart_show_branch = moduleList.get(pos).shopcar3_show_store;
                        cart_branch_id = moduleList.get(pos).shopcar3_cps_id;
                        cart_show_cid = moduleList.get(pos).cid;
                        Utility.setSecOrderMemo(moduleList.get(pos).shopcar3_order_memo);
                        Utility.setSecOrderMemoTitle(moduleList.get(pos).shopcar3_order_memo_title);
                        Utility.setOrderMemoList(moduleList.get(pos).mSecMemoList);
                        Utility.setTicketSwitch(moduleList.get(pos).shopcar3_tickets_switch);
                        // The value 3 makes the reply take the branch-dependent path.
                        GetSwitchEvent paypalSwitchEvent = new GetSwitchEvent(_context,aid,paypal_cart_moid,paypal_cart_apid,"3",3);
                        paypalSwitchEvent.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(paypalSwitchEvent);
                        break;
                     case 23: 
                        // 房屋相關
                        intent = new Intent(_context, HouseActivity.class);
                        intent.putExtra("title", moduleList.get(pos).title);
                        intent.putExtra("aid", Utility.getAID());
                        intent.putExtra("moid", moduleList.get(pos).moid);
                        intent.putExtra("apid", moduleList.get(pos).apid);
                        // The house screen here and the car screen below also receive the module's
                        // cid.
                        intent.putExtra("cid", moduleList.get(pos).cid);
                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                        break;
                     case 24:
                         // 車輛相關
                         intent = new Intent(_context, CarLoginActivity.class);
                         intent.putExtra("title", moduleList.get(pos).title);
                         intent.putExtra("aid", Utility.getAID());
                         intent.putExtra("moid", moduleList.get(pos).moid);
                         intent.putExtra("apid", moduleList.get(pos).apid);
                         intent.putExtra("cid", moduleList.get(pos).cid);
                         _context.startActivity(intent);
                         ((Activity) _context).overridePendingTransition(
                                 R.anim.push_left_in, R.anim.push_left_out);
                         break;
                     case 27:
                        // 女孩
                         if (GirlUtility.isSetting(_context)) {
                            // GirlUtility.isSetting decides between GirlDiaryActivity and
                            // GirlActivity; neither screen gets module extras.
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
                         // 優惠券
                         intent = new Intent(_context, CouponActivity.class);
                         // type carries the app's app_sign_interface setting to the coupon screen.
                         intent.putExtra("type", Utility.getAPPLayoutData().app_sign_interface);
                         intent.putExtra("title", moduleList.get(pos).title);
                         intent.putExtra("aid", Utility.getAID());
                         intent.putExtra("moid", moduleList.get(pos).moid);
                         intent.putExtra("apid", moduleList.get(pos).apid);
                         intent.putExtra("cid", moduleList.get(pos).cid);
                         // The coupon module has its own Utility, so the API host and AID are
                         // copied into it before the screen starts.
                         com.bellero.couponmodule.tool.Utility.setAPIHost(Utility.getAPIHost());
                         com.bellero.couponmodule.tool.Utility.setAID(Utility.getAID());
                         _context.startActivity(intent);
                         ((Activity) _context).overridePendingTransition(
                                 R.anim.push_left_in, R.anim.push_left_out);
                         break;
                     case 29:
                         // 會員
                         if(LCRMUtility.getUserAccount(_context) != null) {
                            // A stored account opens the member screen with that account and
                            // slides it up from below.
                            intent = new Intent(_context, MemberActivity.class);
                            intent.putExtra("account", LCRMUtility.getUserAccount(_context));
                            _context.startActivity(intent);
                            ((Activity) _context).overridePendingTransition(
                                    R.anim.push_up_in, R.anim.push_up_out);
                         } else {
                            // Without an account a toast is shown, and the login screen is chosen
                            // by app_sign_interface: "1" gives IndexActivity and any other value
                            // gives ModeLoginActivity.
                            Toast.makeText(_context, _context.getResources().getString(R.string.login_fb), Toast.LENGTH_SHORT).show();
                            if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
                                intent = new Intent(_context, IndexActivity.class);
                            } else {
                                intent = new Intent(_context, ModeLoginActivity.class);
                            }                            
                            // Both login screens receive isIndex and isMember as true.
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
            
            return convertView;
        }
    }
    
    /**
     * Cached in the cell's tag so reused cells skip the findViewById lookup.
     */
    class ViewHolder {
        PicImageView img;
        ImageView mask;
    }
}
