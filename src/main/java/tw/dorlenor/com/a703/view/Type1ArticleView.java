/*
 * Shows a single article screen, filled in from XML replies that arrive through a shared
 * EventHandler. Each constructor stores its ids, then calls one of three init methods. Each init
 * method inflates the same layout, binds the child views and queues two GetSwitchEvent requests
 * and one content request on the ConnectionService singleton. The handler parses each reply with
 * DOM. Content replies fill the title, date, comment count, HTML body and map button, and switch
 * replies reveal the header or reply areas. When the view is attached to a window it may load and
 * show an interstitial ad, and location updates from the LocationListener become the start point
 * of the map route.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.Article3TopicCommentActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.ReplyActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a703.connection.event.ArticleListContentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetArticle3ListContentEvent;
import tw.dorlenor.com.a703.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a703.object.ArticleContentObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * Of the LocationListener callbacks, only onLocationChanged does any work. It records the device
 * position that the map click handlers read later.
 */
public class Type1ArticleView extends RelativeLayout implements
        LocationListener {

    /**
     * Used for inflation, resources and starting activities. The click handlers cast it to
     * Activity, so the view must be built with an Activity context, or a click throws
     * ClassCastException.
     */
    Context _context;
    /**
     * aid, moid and apid are sent with every queued event and every intent this view starts. They
     * are stored before any init method runs.
     */
    private String aid;
    private String moid;
    private String apid;
    /**
     * Set only by the list and topic constructors; in article mode it stays null. The list and
     * topic click handlers forward this value, not mCid.
     */
    private String cid;

    /**
     * Filled from the cid of the parsed content reply. Only the article-mode reply handlers send
     * it, and it is null if they are clicked before that reply has been handled.
     */
    private String mCid;

    /**
     * Both are set only by the topic constructors. cl_id is passed as an extra to the topic
     * comment activity; clt_id goes only into the topic content request.
     */
    private String clt_id;
    private String cl_id;

    private RelativeLayout mBack;
    private TextView mTitle;
    private TextView mTitle2;
    private TextView mDate;
    private TextView mMsg;
    private WebView mContent;
    private Button mMap;

    private RelativeLayout mComment;

    private ImageView mEntry;

    private RelativeLayout mHeaderLayout;
    private RelativeLayout mReplyLayout;

    /**
     * Holds the title from the most recent content reply. Each reply overwrites it.
     */
    private String title;

    /**
     * mName and mSwitch are shared by both switch replies and overwritten by each one. If a reply
     * lacks a name or switch element, the value from the earlier reply stays and is tested again.
     */
    private String mName = "";
    private String mSwitch = "";

    /**
     * Article coordinates kept as strings. The value "0" means no location, and setLocaltion hides
     * the map button when either one is exactly "0".
     */
    private String lat = "0";
    private String lng = "0";

    /**
     * Device position from onLocationChanged. -1 for both means no fix yet, and the map handlers
     * then build a route with a destination only.
     */
    private double lat1 = -1;
    private double lng1 = -1;

    /**
     * One object reused for every content reply. setModuleContentData refills it each time before
     * its fields are read.
     */
    private ArticleContentObject mContentObj = new ArticleContentObject();

    /**
     * The ids must be assigned before initArticle runs, because it builds its network events from
     * them at once. mHandler is already set by then, since field initializers run right after
     * super().
     */
    public Type1ArticleView(Context context, AttributeSet attrs, String aid,
                            String moid, String apid) {
        super(context, attrs);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        initArticle(_context);
    }

    /**
     * List mode. cid is stored first so that initArticleListContent can send it with
     * ArticleListContentEvent.
     */
    public Type1ArticleView(Context context, AttributeSet attrs, String aid,
                            String moid, String apid, String cid) {
        super(context, attrs);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        initArticleListContent(_context);
    }

    /**
     * Topic mode. cid, clt_id and cl_id must all be set before initArticleTopicListContent builds
     * GetArticle3ListContentEvent from them.
     */
    public Type1ArticleView(Context context, AttributeSet attrs, String aid,
                            String moid, String apid, String cid, String clt_id, String cl_id) {
        super(context, attrs);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        this.clt_id = clt_id;
        this.cl_id = cl_id;
        initArticleTopicListContent(_context);
    }

    /**
     * Same as the attrs-taking article constructor, for views created in code. It uses the default
     * layout attributes.
     */
    public Type1ArticleView(Context context, String aid, String moid, String apid) {
        super(context);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        initArticle(_context);
    }

    /**
     * List-mode variant for views created in code, without attributes.
     */
    public Type1ArticleView(Context context, String aid, String moid,
                            String apid, String cid) {
        super(context);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        initArticleListContent(_context);
    }

    /**
     * Topic-mode variant for views created in code, without attributes.
     */
    public Type1ArticleView(Context context, String aid, String moid,
                            String apid, String cid, String clt_id, String cl_id) {
        super(context);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        this.clt_id = clt_id;
        this.cl_id = cl_id;
        initArticleTopicListContent(_context);
    }

    /**
     * One handler receives the replies of all three queued events. It picks a branch by comparing
     * getClassName(msg) with the event class names, so a new event type needs its own branch here
     * or its replies are ignored.
     */
    EventHandler mHandler = new EventHandler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The article and list content events share one reply format, so both are parsed by
            // the same code.
            if (getClassName(msg).equals(ArticleContentEvent.class.getName())
                    || getClassName(msg).equals(
                    ArticleListContentEvent.class.getName())) {
                // A message is processed only when its what equals 10001. Any other code is
                // dropped without changing the view.
                if (msg.what == 10001) {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder db;
                    InputStream is;
                    try {
                        db = dbf.newDocumentBuilder();
                        is = new ByteArrayInputStream(
                                ((String) msg.obj).getBytes("utf-8"));
                        InputSource input = new InputSource(is);
                        Element root = (Element) db.parse(input)
                                .getDocumentElement();
                        // Takes the first get_module_content element in the document. Its child
                        // nodes are what setModuleContentData reads.
                        Node _Node = (Element) root.getElementsByTagName(
                                "get_module_content").item(0);
                        mContentObj.setModuleContentData(_Node.getChildNodes());
                        // The coordinates are applied first, so the map button's visibility and
                        // label are updated before the text fields.
                        setLocaltion(mContentObj.lat, mContentObj.lng);
                        title = mContentObj.title;
                        mTitle.setText(mContentObj.title);
                        mTitle2.setText(mContentObj.title);
                        mDate.setText(mContentObj.updt);
                        // R.string.btn_msg_list is a format string that receives guest_list_count
                        // as its argument.
                        String text = String
                                .format(getResources().getString(
                                        R.string.btn_msg_list),
                                        mContentObj.guest_list_count);
                        mMsg.setText(text);
                        // Saved for the article-mode reply and comment handlers, which send it as
                        // the "cid" extra.
                        mCid = mContentObj.cid;
                        // The memo HTML is wrapped in a minimal page and loaded with
                        // Utility.getAPIURL() as its base URL. Relative image and link paths in
                        // the memo therefore resolve against the API host.
                        mContent.loadDataWithBaseURL(
                                Utility.getAPIURL(),
                                "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
                                        + mContentObj.memo + "</body></html>",
                                "text/html", "utf-8", null);

                    } catch (SAXException e) {
                        // A parse failure is only printed. The views keep whatever they showed
                        // before.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(
                    GetArticle3ListContentEvent.class.getName())) {
                if (msg.what == 10001) {

                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory
                            .newInstance();
                    InputStream is2;
                    DocumentBuilder db2;
                    try {
                        is2 = new ByteArrayInputStream(
                                ((String) msg.obj).getBytes("utf-8"));
                        db2 = dbf2.newDocumentBuilder();
                        InputSource input2 = new InputSource(is2);
                        Element root2 = (Element) db2.parse(input2)
                                .getDocumentElement();
                        Node _Node2 = (Element) root2.getElementsByTagName(
                                "get_module_content").item(0);
                        // mContentObj is refilled as in the branch above, but the values shown
                        // below are read directly from the first title, updt and ct_count
                        // elements.
                        mContentObj.setModuleContentData(_Node2.getChildNodes());
                        Element title_el = (Element) root2
                                .getElementsByTagName("title").item(0);
                        Element update_el = (Element) root2
                                .getElementsByTagName("updt").item(0);
                        Element ct_count_el = (Element) root2
                                .getElementsByTagName("ct_count").item(0);

                        // getFirstChild returns the element's text node, so an element with no
                        // text has no child to read.
                        String tle = title_el.getFirstChild().getNodeValue();
                        String updt = update_el.getFirstChild().getNodeValue();
                        String count = ct_count_el.getFirstChild()
                                .getNodeValue();
                        // Stored so that the title is kept for later use as well as shown below.
                        title = tle;

                        // The inner try keeps a missing or empty lat or lng element from stopping
                        // the rest of the page from rendering. In that case setLocaltion is
                        // skipped, and the map button keeps its previous state.
                        try {
                            Element lat_el = (Element) root2
                                    .getElementsByTagName("lat").item(0);
                            Element lng_el = (Element) root2
                                    .getElementsByTagName("lng").item(0);
                            String latStr = lat_el.getFirstChild()
                                    .getNodeValue();
                            String lngStr = lng_el.getFirstChild()
                                    .getNodeValue();
                            // Both coordinates are replaced together, or neither is, so lat and
                            // lng always come from the same reply.
                            if (latStr != null && lngStr != null) {
                                lat = latStr;
                                lng = lngStr;
                            }
                            setLocaltion(lat, lng);
                        } catch (Exception e) {
                            BelleRoLog.e("Location data field is empty");
                        }

                        Element intro_el = (Element) root2
                                .getElementsByTagName("intro").item(0);
                        String introText;
                        // Older platforms split the intro text into several child nodes
                        if (Build.VERSION.SDK_INT <= 10) {
                            // Concatenates every child node value in order. For example, children
                            // "Ab", "&" and "cd" give "Ab&cd", while newer platforms read only the
                            // first child.
                            introText = new String();
                            for (int i = 0; i < intro_el.getChildNodes()
                                    .getLength(); i++) {
                                introText = introText
                                        + intro_el.getChildNodes().item(i)
                                        .getNodeValue();
                            }
                        } else {
                            introText = intro_el.getFirstChild().getNodeValue();
                        }

                        // Both title views get the same text. setTitle, by contrast, changes only
                        // mTitle.
                        mTitle.setText(title);
                        mTitle2.setText(title);
                        mDate.setText(updt);
                        // The raw ct_count text is passed as the format argument of
                        // R.string.btn_msg_list.
                        String text = String
                                .format(getResources().getString(
                                        R.string.btn_msg_list), count);
                        mMsg.setText(text);
                        // Same wrapping and base URL as the memo above, here with the intro text
                        // as the body.
                        mContent.loadDataWithBaseURL(
                                Utility.getAPIURL(),
                                "<html><head><meta http-quiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
                                        + introText + "</body></html>",
                                "text/html", "utf-8", null);
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            } else if (getClassName(msg).equals(
                    GetSwitchEvent.class.getName())) {
                if (msg.what == 10001) {

                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory
                            .newInstance();
                    InputStream is2;
                    DocumentBuilder db2;
                    try {
                        is2 = new ByteArrayInputStream(
                                ((String) msg.obj).getBytes("utf-8"));
                        db2 = dbf2.newDocumentBuilder();
                        InputSource input2 = new InputSource(is2);
                        Element root2 = (Element) db2.parse(input2)
                                .getDocumentElement();

                        // name and switch are optional. Each is checked before it is read, so an
                        // absent element leaves the previous field value in place.
                        if (root2.getElementsByTagName("name").item(0) != null) {
                            Element name = (Element) root2
                                    .getElementsByTagName("name").item(0);
                            mName = name.getFirstChild().getNodeValue();
                        }

                        if (root2.getElementsByTagName("switch").item(0) != null) {
                            Element switch_el = (Element) root2
                                    .getElementsByTagName("switch").item(0);
                            mSwitch = switch_el.getFirstChild().getNodeValue();
                        }

                        // Only the switch value "1" has an effect, and this code only ever makes
                        // views VISIBLE. header_switch reveals the detail header, and guest_switch
                        // reveals both the comment and reply layouts.
                        if (mName.equals("header_switch") && mSwitch.equals("1")) {
                            mHeaderLayout.setVisibility(View.VISIBLE);
                        } else if (mName.equals("guest_switch")
                                && mSwitch.equals("1")) {
                            mComment.setVisibility(View.VISIBLE);
                            mReplyLayout.setVisibility(View.VISIBLE);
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
     * Changes only the top title view, not mTitle2. mTitle exists only after an init method has
     * run.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Stores both strings and sets the button's visibility. The check is a string comparison, so
     * "0.0" or "" count as a location, and only the exact value "0" hides the button. Adding the
     * underline flag by OR leaves it unchanged on repeat calls. The label comes from R.string.gps
     * or R.string.map, depending on Utility.isTaiwan().
     */
    public void setLocaltion(String latStr, String lngStr) {
        lat = latStr;
        lng = lngStr;
        mMap.setPaintFlags(mMap.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (!lat.equals("0") && !lng.equals("0")) {
            mMap.setVisibility(View.VISIBLE);
        } else {
            mMap.setVisibility(View.GONE);
        }

        if (Utility.isTaiwan()) {
            mMap.setText(_context.getResources().getString(R.string.gps));
        } else {
            mMap.setText(_context.getResources().getString(R.string.map));
        }
    }

    private AdView mAdView;
    /**
     * Created in onAttachedToWindow. displayInterstitial reads it, so it must not be called before
     * the view is attached.
     */
    private InterstitialAd interstitial;

    /**
     * Runs on each attach. It initializes MobileAds with the app id from resources and builds a
     * new interstitial. The ad is requested only when ad_google_switch in the app layout data
     * equals "1".
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        MobileAds.initialize(_context, getResources().getString(R.string.MY_ADMOB_APP_ID));

        interstitial = new InterstitialAd(_context);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        interstitial = new InterstitialAd(_context);
        interstitial.setAdUnitId(getResources().getString(R.string.ad_unit_id));
        // Begin loading your interstitial.
        if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1") == 0) {
            interstitial.loadAd(new AdRequest.Builder().build());

            // The ad is shown as soon as it loads. The other callbacks are empty, so a failed load
            // shows nothing and is not retried.
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    displayInterstitial();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

            });

        }
    }

    /**
     * Shows the loaded interstitial. If it is called before loading has finished, a short toast
     * with R.string.ad_error appears instead.
     */
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show an error toast.
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            Toast.makeText(_context,
                    R.string.ad_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Article mode. It binds every child view, queues the two switch queries and then
     * ArticleContentEvent with null for its last two arguments, and wires clicks that send mCid to
     * ReplyActivity.
     */
    private void initArticle(Context context) {
        _context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                infService);
        // Inflating with this as root and attach set to true adds the layout's children directly
        // to this view. That is why the findViewById calls below can find them.
        li.inflate(R.layout.view_type1_article, this, true);

        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mTitle2 = (TextView) findViewById(R.id.module_1_title);
        mDate = (TextView) findViewById(R.id.module_1_date);
        mMsg = (TextView) findViewById(R.id.module_1_msg_count);
        mMap = (Button) findViewById(R.id.btn_share);
        mContent = (WebView) findViewById(R.id.module_1_content);
        mBack = (RelativeLayout) findViewById(R.id.btn_back);
        mEntry = (ImageView) findViewById(R.id.module_1_msg);

        mComment = (RelativeLayout) findViewById(R.id.reply_msg_layout);

        mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);

        mHeaderLayout = (RelativeLayout) findViewById(R.id.detail_layout);

        // The comment layout starts hidden and is shown only by a guest_switch reply whose value
        // is "1". The reply and header layouts keep their visibility from the layout file.
        mComment.setVisibility(View.GONE);

        // The switch types "2" and "1" are queued one after the other, and all three events share
        // mHandler.
        GetSwitchEvent action = new GetSwitchEvent(_context, aid, moid, apid,
                "2");
        action.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action);
        GetSwitchEvent action2 = new GetSwitchEvent(_context, aid, moid, apid,
                "1");
        action2.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action2);

        ArticleContentEvent action3 = new ArticleContentEvent(_context, aid,
                moid, apid, null, null);
        action3.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action3);

        // Starts ReplyActivity with the three ids and mCid. mCid is null until the content reply
        // has been handled.
        mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, ReplyActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", mCid);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        // Closes the host activity with the right-slide transition.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) _context).finish();
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);

            }
        });

        // Acts only when Utility.isTaiwan() is true. The route is destination-only unless a fix
        // has arrived; with lat "12.5", lng "45.25" and no fix, the daddr value is "12.5%2045.25",
        // where %20 is the space between the two numbers. The origin is left out only when both
        // lat1 and lng1 are -1.
        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isTaiwan()) {

                    if (lat1 == -1 && lng1 == -1) {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&daddr="
                                        + String.valueOf(lat) + "%20"
                                        + String.valueOf(lng) + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    } else {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&saddr="
                                        + String.valueOf(lat1)
                                        + "%20"
                                        + String.valueOf(lng1)
                                        + "&daddr="
                                        + String.valueOf(lat)
                                        + "%20"
                                        + String.valueOf(lng)
                                        + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    }

                    ((Activity) _context).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // Does the same as the reply layout click: it opens ReplyActivity with the ids and mCid.
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, ReplyActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", mCid);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * List mode. It is the same as initArticle except that it queues ArticleListContentEvent with
     * cid, and its reply clicks forward the constructor's cid instead of mCid.
     */
    private void initArticleListContent(Context context) {

        _context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                infService);
        li.inflate(R.layout.view_type1_article, this, true);

        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mTitle2 = (TextView) findViewById(R.id.module_1_title);
        mDate = (TextView) findViewById(R.id.module_1_date);
        mMsg = (TextView) findViewById(R.id.module_1_msg_count);
        mMap = (Button) findViewById(R.id.btn_share);
        mContent = (WebView) findViewById(R.id.module_1_content);
        mBack = (RelativeLayout) findViewById(R.id.btn_back);
        mEntry = (ImageView) findViewById(R.id.module_1_msg);

        mComment = (RelativeLayout) findViewById(R.id.reply_msg_layout);

        mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);

        mHeaderLayout = (RelativeLayout) findViewById(R.id.detail_layout);

        mComment.setVisibility(View.GONE);

        GetSwitchEvent action = new GetSwitchEvent(_context, aid, moid, apid,
                "2");
        action.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action);
        GetSwitchEvent action2 = new GetSwitchEvent(_context, aid, moid, apid,
                "1");
        action2.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action2);

        // Its reply is parsed by the same handler branch as ArticleContentEvent.
        ArticleListContentEvent action3 = new ArticleListContentEvent(_context,
                aid, moid, apid, cid);
        action3.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action3);

        mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, ReplyActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", cid);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        // Builds the route in the same way as in initArticle, reading lat, lng, lat1 and lng1 at
        // click time.
        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isTaiwan()) {

                    if (lat1 == -1 && lng1 == -1) {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&daddr="
                                        + String.valueOf(lat) + "%20"
                                        + String.valueOf(lng) + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    } else {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&saddr="
                                        + String.valueOf(lat1)
                                        + "%20"
                                        + String.valueOf(lng1)
                                        + "&daddr="
                                        + String.valueOf(lat)
                                        + "%20"
                                        + String.valueOf(lng)
                                        + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    }
                    ((Activity) _context).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        });

        // Finishes the host activity with the right-slide transition.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) _context).finish();
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);

            }
        });

        // Sends the constructor's cid, which is fixed at construction and does not depend on any
        // reply.
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, ReplyActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", cid);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * Topic mode. It queues GetArticle3ListContentEvent with cid, clt_id and cl_id, and its reply
     * and comment clicks open Article3TopicCommentActivity instead of ReplyActivity.
     */
    private void initArticleTopicListContent(Context context) {

        _context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                infService);
        li.inflate(R.layout.view_type1_article, this, true);

        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mTitle2 = (TextView) findViewById(R.id.module_1_title);
        mDate = (TextView) findViewById(R.id.module_1_date);
        mMsg = (TextView) findViewById(R.id.module_1_msg_count);
        mMap = (Button) findViewById(R.id.btn_share);
        mContent = (WebView) findViewById(R.id.module_1_content);
        mBack = (RelativeLayout) findViewById(R.id.btn_back);
        mEntry = (ImageView) findViewById(R.id.module_1_msg);

        mComment = (RelativeLayout) findViewById(R.id.reply_msg_layout);

        mReplyLayout = (RelativeLayout) findViewById(R.id.reply_layout);

        mHeaderLayout = (RelativeLayout) findViewById(R.id.detail_layout);

        mComment.setVisibility(View.GONE);

        GetSwitchEvent action = new GetSwitchEvent(_context, aid, moid, apid,
                "2");
        action.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action);
        GetSwitchEvent action2 = new GetSwitchEvent(_context, aid, moid, apid,
                "1");
        action2.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action2);

        // Its reply is handled by the GetArticle3ListContentEvent branch of mHandler, which reads
        // title, updt, ct_count, lat, lng and intro directly.
        GetArticle3ListContentEvent action3 = new GetArticle3ListContentEvent(
                _context, aid, moid, apid, this.cid, this.clt_id, this.cl_id);
        action3.setHandler(mHandler);
        ConnectionService.getInstance().addAction(action3);

        // Passes cid and cl_id along with the three ids. clt_id is not forwarded.
        mReplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, Article3TopicCommentActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", cid);
                intent.putExtra("cl_id", cl_id);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) _context).finish();
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);

            }
        });

        // The same route logic as the other modes, used only when Utility.isTaiwan() is true.
        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isTaiwan()) {

                    if (lat1 == -1 && lng1 == -1) {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&daddr="
                                        + String.valueOf(lat) + "%20"
                                        + String.valueOf(lng) + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    } else {
                        Uri uri = Uri
                                .parse("http://maps.google.com/maps?f=d&saddr="
                                        + String.valueOf(lat1)
                                        + "%20"
                                        + String.valueOf(lng1)
                                        + "&daddr="
                                        + String.valueOf(lat)
                                        + "%20"
                                        + String.valueOf(lng)
                                        + "&hl=en");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        _context.startActivity(it);
                    }
                    ((Activity) _context).overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }

            }
        });

        // Does the same as the reply layout click in this mode.
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(_context, Article3TopicCommentActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("moid", moid);
                intent.putExtra("apid", apid);
                intent.putExtra("cid", cid);
                intent.putExtra("cl_id", cl_id);
                _context.startActivity(intent);
                ((Activity) _context).overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * Keeps only the latest fix. The map handlers read these fields when clicked, so the route
     * always starts from the most recent position received.
     */
    @Override
    public void onLocationChanged(Location location) {

        lat1 = location.getLatitude();
        lng1 = location.getLongitude();

    }

    /**
     * Provider and status changes are ignored, and lat1 and lng1 keep their last values.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
