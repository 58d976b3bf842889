/*
 * Shows a pageable list of article topics, loads each page through the connection service, and
 * lets the user open a topic or start a search. init inflates the layout, wires the widgets and
 * queues the first GetArticle3ListTopicEvent, and each pull-to-refresh queues another with the
 * current start offset. Replies arrive in mHandler, which parses the XML, appends items to
 * topicList, advances start and decides whether more pages may be pulled. ModuleAdapter renders
 * topicList and opens ArticleActivity on a row tap, while onClick and the editor listener toggle
 * the search box tracked by isSearch.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import tw.dorlenor.com.a703.Article3SearchActivity;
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

public class Type1Article3TopicListView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private RefreshListView mTypeList;
	private ModuleAdapter mAdapter;
	private TextView mTitle;
	private RelativeLayout mBack;
	private Button mShare;
	private EditText mSearchEdit;
	private TextView text;
	/**
	 * The handler appends to this list and the adapter reads it by position. It is never cleared,
	 * so every loaded page stays in it.
	 */
	private List<ArticleList3TopicObject> topicList=new ArrayList<ArticleList3TopicObject>();
	/**
	 * True while the search box is shown. The share button flips it, and it is reset once a search
	 * is launched.
	 */
	boolean isSearch = false;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	/**
	 * Offset sent with each request, kept as a decimal string. It starts at "0" and grows by the
	 * item count of each parsed reply.
	 */
	private String start = "0";
	/**
	 * Receives replies for every event queued by this view. Messages from any other event class
	 * are ignored.
	 */
	EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
        	String className = getClassName(msg);
        	if (className.equals(GetArticle3ListTopicEvent.class.getName())) {
        		// Only a reply whose what is 10001 is parsed, and its obj is read as the XML text.
        		if (msg.what == 10001 ) {
        			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        			DocumentBuilder builder;
        			try {
        				builder = factory.newDocumentBuilder();
        				Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
        				Element root = document.getDocumentElement();
        				NodeList list = root.getElementsByTagName("list");
        				// Each list element becomes one topic object filled from its child nodes
        				// and is added after the items of earlier pages.
        				for (int i=0; i<list.getLength(); i++) {
        					Element order = (Element)list.item(i);
        					ArticleList3TopicObject obj = new ArticleList3TopicObject();
        					obj.setArticleList3TopicData(order.getChildNodes());
        					topicList.add(obj);
        				}
        		
        				
        				// Reached only when parsing succeeds. A parse exception skips the refresh
        				// end, the refreshable flag and the offset update below.
        				mTypeList.onRefreshComplete();
        	        	int chek = list.getLength();
        	        	int page = 0;
        	        	try {
        	        		// The page element gives the page size. If it is missing or not a
        	        		// number, page falls back to 0, and since no count is below 0 the list
        	        		// stays refreshable.
        	        		Element pgraph = (Element) root.getElementsByTagName("page").item(0);
        	        		page = Integer.valueOf(pgraph.getFirstChild().getNodeValue());
        	        	}catch (Exception e){
        	        		page = 0;
        	        	}
        	        	// fewer items than the page size means there is nothing more to load
        	        	if (chek < page){
        	        		mTypeList.setRefreshable(false);
        	        	}
        	        	else{
        	        		mTypeList.setRefreshable(true);
        	        	}
        	        	// next request starts after the items received so far
        	        	start = Integer.toString(chek + Integer.valueOf(start));
        			} catch (SAXException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			} catch (ParserConfigurationException e) {
        				e.printStackTrace();
        			}

        			// Runs whether or not parsing succeeded, so the list redraws from whatever
        			// topicList now holds.
        			mAdapter.notifyDataSetChanged();
        		} else {
        			// A failed page ends the pull too, so the user can pull for it again.
        			mTypeList.onRefreshComplete();
        		}
        		
        	}
        }
    };
	
	/**
	 * The ids are stored before init runs, because init sends them with the first request.
	 */
	public Type1Article3TopicListView(Context context, String aid, String moid, String apid, String cid, String clt_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		init(_context);
	}
	public Type1Article3TopicListView(Context context, AttributeSet attrs, String aid, String moid, String apid, String cid, String clt_id) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.clt_id = clt_id;
		init(_context);
	}
	
	public void setTitle(String str){
		mTitle.setText(str);
	}
	/**
	 * The layout is inflated with this view as its attached root, so the findViewById calls below
	 * find its children.
	 */
	private void init(Context context){
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article3_topic_list, this, true);
		// The background image is fetched only when the layout data names one. It is applied only
		// on a successful load, and otherwise the default background stays.
		if(Utility.getAPPLayoutData().inside != null)
		ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback(){
			@Override
			public void result(int resultCode, String filePath, Object obj) {
				if( resultCode == LOAD_SUCCESS){
					BitmapDrawable background = new BitmapDrawable(getResources(), (Bitmap) obj);
					setBackgroundDrawable(background);
				}
			}
		});
	
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		
		mTypeList = (RefreshListView) findViewById(R.id.topic_list);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);

		// The adapter is created before the first request is queued, because the handler notifies
		// it when a reply arrives.
		mAdapter = new ModuleAdapter(_context);
		
		GetArticle3ListTopicEvent event = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, null);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		mTypeList.setAdapter(mAdapter);
		// Each pull sends the current start, so it fetches the items after those already shown
		// instead of reloading from the beginning.
		mTypeList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				GetArticle3ListTopicEvent event = new GetArticle3ListTopicEvent(_context, aid, apid, moid, cid, clt_id, start, null);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				}
			});
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Go action triggers a search. It opens Article3SearchActivity with this
				// view's ids and the typed text, then clears and hides the box, closes the
				// keyboard and resets isSearch.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					Intent it = new Intent(_context,Article3SearchActivity.class);
					it.putExtra("aid", aid);
					it.putExtra("moid", moid);
					it.putExtra("apid", apid);
					it.putExtra("cid", cid);
					it.putExtra("clt_id", clt_id);
					it.putExtra("search", v.getText().toString());
					_context.startActivity(it);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					mSearchEdit.setVisibility(View.GONE);
					mSearchEdit.setText("");
					mSearchEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0); 
					isSearch = false;
				}
				// Returning false reports the action as not consumed.
				return false;
			}
		});
		
	}
	
	class ViewHolder{
		PicImageView img;
		TextView content;
	}
	
	/**
	 * Builds rows from topicList by position. getItem and getItemId give no per-item data, so
	 * binding and clicks rely only on pos.
	 */
	class ModuleAdapter extends BaseAdapter{
		
		LayoutInflater mInflater;
		Context mContext;
		
		public ModuleAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return topicList.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}
		

		
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated when there is no view to reuse or the recycled view is a
			// TextView. Otherwise the holder saved in the tag skips the findViewById lookups.
			if (view == null || view instanceof TextView){
				view = mInflater.inflate(R.layout.view_type1_article3_topic_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) view.findViewById(R.id.item_module_icon);
				holder.content = (TextView) view.findViewById(R.id.item_module_name);
				
				view.setTag(holder);
			}
			else{
				holder = (ViewHolder) view.getTag();
			}
			
			holder.content.setText(topicList.get(pos).title);
			if ( topicList.get(pos).icon != null && !topicList.get(pos).icon.equals("")){
				holder.img.setPic(topicList.get(pos).icon);
			}
			// The listener is set again on every bind, so a reused row opens the item at its
			// current pos. The aid comes from Utility.getAID(), and the other ids come from the
			// item.
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(_context,ArticleActivity.class);
					it.putExtra("aid", Utility.getAID());
					it.putExtra("moid", topicList.get(pos).moid);
					it.putExtra("apid", topicList.get(pos).apid);
					it.putExtra("cid", topicList.get(pos).cid);
					it.putExtra("clt_id", topicList.get(pos).clt_id);
					it.putExtra("cl_id", topicList.get(pos).cl_id);
					it.putExtra("title", topicList.get(pos).title);
					_context.startActivity(it);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
				
			});
			
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Back casts _context to Activity, finishes it and plays the right-slide transition.
		if ( v.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else if ( v.getId() == R.id.btn_share ){
			// The share button toggles the search box. The first press shows and focuses it and
			// asks for the keyboard, and the next press hides, clears and unfocuses it and closes
			// the keyboard.
			if ( isSearch == false){
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;
				InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(mSearchEdit,2); 
			}
			else{
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0); 
				isSearch = false;
			}
		}
		
	}
}
