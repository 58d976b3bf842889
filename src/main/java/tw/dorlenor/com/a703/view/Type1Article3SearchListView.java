/*
 * Runs a topic search and shows the matching topics as a paged pull-to-refresh list. init inflates
 * the layout and queues the first GetArticle3ListTopicEvent with the search text at offset "0". It
 * also installs a refresh listener that asks for later pages at the stored start. mHandler parses
 * each successful response, appends the topics to topicList, advances start and refreshes
 * ModuleAdapter, while a ViewFlipper shows its first child when no topics have arrived and its
 * second otherwise. Tapping a row opens ArticleActivity for that topic.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

import tw.dorlenor.com.a703.ArticleActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetArticle3ListTopicEvent;
import tw.dorlenor.com.a703.object.ArticleList3TopicObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1Article3SearchListView extends RelativeLayout implements View.OnClickListener {

    private Context _context;
    private Button mBack;
    private TextView mTitle;
    private RefreshListView mTypeList;
    private ModuleAdapter mAdapter;

    private ViewFlipper mFlipper;
    private TextView text;

    /**
     * Grows with every successful page and is not cleared here, so the flipper and the adapter
     * reflect all pages received so far.
     */
    private List<ArticleList3TopicObject> topicList = new ArrayList<ArticleList3TopicObject>();
    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String cid = "";
    private String clt_id = "";
    /**
     * Offset of the next page as a decimal string, starting at "0" and raised by the row count of
     * each parsed response.
     */
    private String start = "0";
    private String searchText = "";

    boolean search = false;

    /**
     * mTitle is set in init, which both constructors run, so this works any time after
     * construction.
     */
    public void setTitle(String str) {
        mTitle.setText(str);
    }

    /**
     * Handles only GetArticle3ListTopicEvent responses. Code 10001 takes the parsing branch; any
     * other code just ends a pending pull and leaves start unchanged, so the next pull asks for
     * the same page again.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (getClassName(msg).equals(GetArticle3ListTopicEvent.class.getName())) {
                if (msg.what == 10001) {
                    // Execution of message
                    // add object to topicList
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    Document doc = null;
                    Element content = null;
                    DocumentBuilder dBuilder;
                    try {
                        dBuilder = dbFactory.newDocumentBuilder();
                        // msg.obj holds the response as a String, which is encoded to UTF-8 bytes
                        // for the DOM parser.
                        InputSource src = new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));
                        doc = dBuilder.parse(src);
                        content = doc.getDocumentElement();
                        NodeList mList = content.getElementsByTagName("list");

                        for (int i = 0; i < mList.getLength(); i++) {
                            Element item = (Element) mList.item(i);
                            ArticleList3TopicObject mTopic = new ArticleList3TopicObject();
                            mTopic.setArticleList3TopicData(item.getChildNodes());
                            topicList.add(mTopic);
                        }

                        //check is empty
                        if (topicList.size() == 0) {
                            mFlipper.setDisplayedChild(0);
                        }
                        else {
                            mFlipper.setDisplayedChild(1);
                        }

                        mTypeList.onRefreshComplete();
                        int length = mList.getLength();
                        int page = 0;
                        try {
                            // A missing or non-numeric page element leaves page at 0, and because
                            // no row count is below 0 the list then stays refreshable.
                            page = Integer.valueOf((((Element) content.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue()));
                        }
                        catch (Exception e) {
                        }
                        // A page shorter than this value is the last one: with page 20, a response
                        // of 12 rows stops further pulls, while 20 rows allow another.
                        if (length < page) {
                            mTypeList.setRefreshable(false);
                        }
                        else {
                            mTypeList.setRefreshable(true);
                        }
                        // With start "20" and 12 rows, the next request begins at "32". If parsing
                        // throws, this step, the flipper switch and the end of the pull are
                        // skipped, but the adapter below is still notified.
                        int read = Integer.valueOf(start) + length;
                        start = Integer.toString(read);

                    }
                    catch (SAXException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A failed page ends the pull too, so the user can pull for it again.
                    mTypeList.onRefreshComplete();
                }

            }

        }
    };

    public Type1Article3SearchListView(Context context, AttributeSet attr, String aid, String moid, String apid, String cid, String clt_id, String searchText) {
        super(context, attr);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        this.clt_id = clt_id;
        this.searchText = searchText;
        init(_context);
    }

    public Type1Article3SearchListView(Context context, String aid, String moid, String apid, String cid, String clt_id, String searchText) {
        super(context);
        _context = context;
        this.aid = aid;
        this.moid = moid;
        this.apid = apid;
        this.cid = cid;
        this.clt_id = clt_id;
        this.searchText = searchText;
        init(_context);
    }

    private void init(Context context) {
        _context = context;

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(R.layout.view_type1_search_list, this, true);

        // The background loads asynchronously; on any result other than LOAD_SUCCESS the layout
        // keeps its default background.
        if (Utility.getAPPLayoutData().inside != null) {
            ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
                public void result(int result, String msg, Object bmp) {
                    if (result == LOAD_SUCCESS) {
                        Drawable mDrawable = new BitmapDrawable(getResources(), (Bitmap) bmp);
                        setBackgroundDrawable(mDrawable);
                    }
                }
            });
        }

        // Initial view, adapter
        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mBack = (Button) findViewById(R.id.btn_back);
        mTypeList = (RefreshListView) findViewById(R.id.article_list);
        mFlipper = (ViewFlipper) findViewById(R.id.search_flipper);
        mAdapter = new ModuleAdapter(_context);

        // request the first page of matching topics
        GetArticle3ListTopicEvent event = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, searchText);
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);

        // link adapter to listview, set updating for listview
        mTypeList.setAdapter(mAdapter);
        mTypeList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Later pages continue from the stored offset with the same search.
                GetArticle3ListTopicEvent event = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, searchText);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });

        // set button listener
        mBack.setOnClickListener(this);

    }

    /**
     * The context must be an Activity; back finishes it with a slide-out transition.
     */
    public void onClick(View v) {
        // go back to closed
        if (v.getId() == R.id.btn_back) {
            ((Activity) _context).finish();
            ((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Adapter for list
     */
    class ModuleAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;

        // constructor
        public ModuleAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        // the number of list to show
        public int getCount() {
            // Reads topicList directly, so each change to that list must be followed by
            // notifyDataSetChanged, as mHandler does.
            return topicList.size();
        }

        // get arbitrary item
        public Object getItem(int position) {
            return null;
        }

        // get id of arbitrary item
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Get view for each row of the list. For each item show the topic icon
         * and its title.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled view that is a plain TextView is not reused; a new row is inflated and
            // its holder is kept as the tag.
            if (convertView == null || convertView instanceof TextView) {
                // Get item view and set contents
                convertView = mInflater.inflate(R.layout.view_type1_article3_topic_list_item, null);
                holder = new ViewHolder();
                holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
                holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText(topicList.get(pos).title);

            // The picture is requested only for a non-null, non-empty icon value.
            if ((topicList.get(pos).icon != null) && (!topicList.get(pos).icon.equals(""))) {
                holder.img.setPic(topicList.get(pos).icon);
            }

            // Item listener
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(_context, ArticleActivity.class);
                    // The app id comes from Utility.getAID() rather than this view's aid field;
                    // the other ids and the title come from the tapped topic.
                    intent.putExtra("aid", Utility.getAID());
                    intent.putExtra("moid", topicList.get(pos).moid);
                    intent.putExtra("apid", topicList.get(pos).apid);
                    intent.putExtra("cid", topicList.get(pos).cid);
                    intent.putExtra("clt_id", topicList.get(pos).clt_id);
                    intent.putExtra("cl_id", topicList.get(pos).cl_id);
                    intent.putExtra("title", topicList.get(pos).title);
                    _context.startActivity(intent);
                    ((Activity) _context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            return convertView;
        }
    }

    /**
     * A view holder which store the reference of the view items
     */
    class ViewHolder {
        /**
         * Holds a row's icon and title views, so a recycled row is not searched again with
         * findViewById.
         */
        PicImageView img;
        TextView content;
    }
}
