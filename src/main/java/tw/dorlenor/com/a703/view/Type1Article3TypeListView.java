/*
 * Shows the list of article categories for one module, fetched once from the server; tapping a row
 * opens the topic list for that category. init inflates the layout and queues a single
 * GetArticle3TypeEvent built from aid, moid and apid. mHandler parses the XML reply into typeList,
 * and ModuleAdapter then redraws the rows. There is no paging or refresh; only the back button and
 * row taps respond to input, and both cast the context to an Activity.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import tw.dorlenor.com.a703.Article3TopicListActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetArticle3TypeEvent;
import tw.dorlenor.com.a703.object.Article3TypeObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1Article3TypeListView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private Type1ListView mTypeList;
	private ModuleAdapter mAdapter;
	private TextView mTitle;
	private RelativeLayout mBack;
	/**
	 * Categories from the reply in document order; the handler appends to it and the adapter reads
	 * it by position.
	 */
	private List<Article3TypeObject> typeList=new ArrayList<Article3TypeObject>();
	boolean isSearch = false;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	/**
	 * Only GetArticle3TypeEvent messages whose what is 10001 are handled; msg.obj carries the XML
	 * reply as a String.
	 */
	EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
        	String className = getClassName(msg);
        	if (className.equals(GetArticle3TypeEvent.class.getName())) {
        		if (msg.what == 10001 ) {
        			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        			DocumentBuilder builder;
        			try {
        				builder = factory.newDocumentBuilder();
        				Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
        				Element root = document.getDocumentElement();
        				NodeList list = root.getElementsByTagName("list");
        				for (int i=0; i<list.getLength(); i++) {
        					Element order = (Element)list.item(i);
        					Article3TypeObject obj = new Article3TypeObject();
        					// The children of each list element fill one category object.
        					obj.setArticleTypeData(order.getChildNodes());
        					typeList.add(obj);
        				}

        				// Runs only after a successful parse, so a failed reply leaves the list as
        				// it was.
        				mAdapter.notifyDataSetChanged();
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
	
	public Type1Article3TypeListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	public Type1Article3TypeListView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	
	public void setTitle(String str){
		mTitle.setText(str);
	}
	private void init(Context context){
		_context = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_article3_type_list, this, true);
		
		// The background image is loaded only when the layout data names one; if the load fails,
		// the layout's own background stays.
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
		
		mTypeList = (Type1ListView) findViewById(R.id.type_list);
		mTypeList.removeHeaderFoot();
		// The list and adapter are set up before the request is queued, so a reply finds them
		// assigned.
		mAdapter = new ModuleAdapter(_context);
		
		// Unlike the topic list, this request carries no offset and is sent only once, from init.
		GetArticle3TypeEvent event = new GetArticle3TypeEvent(_context, aid, moid, apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		mTypeList.setAdapter(mAdapter);
		
		mBack.setOnClickListener(this);
	}
	
	/**
	 * Caches a row's views, including the layout whose background marks the row's place in the
	 * list.
	 */
	class ViewHolder{
		ImageView img;
		TextView content;
		RelativeLayout layout;
	}
	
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
			return typeList.size();
		}

		/**
		 * Rows are read from typeList by position; the adapter exposes no item object or id.
		 */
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
			// A new row is inflated when nothing is recycled or the recycled view is a bare
			// TextView; any other view must carry a ViewHolder tag.
			if (view == null || view instanceof TextView){
				view = mInflater.inflate(R.layout.view_type1_article3_type_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) view.findViewById(R.id.item_module_icon);
				holder.content = (TextView) view.findViewById(R.id.item_module_name);
				holder.layout = (RelativeLayout) view.findViewById(R.id.list_item_layout);
				
				view.setTag(holder);
			}
			else{
				holder = (ViewHolder) view.getTag();
			}
			
			holder.content.setText(typeList.get(pos).title);
			
			// rounded top/bottom backgrounds for the first and last rows
			if ( typeList.size() == 1){
				holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
			}	
			else if ( typeList.size() > 1 ){
				if  (pos == 0)
					holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_top_bg));
				else if ( pos == (typeList.size()-1))
					holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_btm_bg));
				else 
					holder.layout.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.type1_list_item_mid_bg));
			}
			
			// A tap opens Article3TopicListActivity with the category's own identifiers and title,
			// aid taken from Utility, and lat and lng fixed at "0".
			view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(_context,Article3TopicListActivity.class);
					it.putExtra("aid", Utility.getAID());
					it.putExtra("moid", typeList.get(pos).moid);
					it.putExtra("apid", typeList.get(pos).apid);
					it.putExtra("cid", typeList.get(pos).cid);
					it.putExtra("clt_id", typeList.get(pos).clt_id);
					it.putExtra("title", typeList.get(pos).title);
					it.putExtra("lat", "0");
					it.putExtra("lng", "0");
					_context.startActivity(it);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
				
			});
			
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Back is the only click handled here; it finishes the host Activity with a right-slide
		// transition.
		if ( v.getId() == R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
	}
}
