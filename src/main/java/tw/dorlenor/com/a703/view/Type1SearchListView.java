/*
 * Shows the paged results of one text search as a pull-to-refresh article list. init inflates the
 * layout, loads an optional background bitmap and queues an ArticleContentEvent for the page at
 * start; each later pull queues another request at the advanced start. mHandler parses each
 * returned XML page into mContentList, shows flipper child 0 while no rows exist and child 1
 * afterwards, and advances start by the rows received. Tapping a row opens ArticleActivity for
 * that article.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import tw.dorlenor.com.a703.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.ArticleListContentObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * The context must be an Activity, since the back button and row taps cast it to finish the screen
 * or apply transitions.
 */
public class Type1SearchListView extends RelativeLayout implements
		View.OnClickListener {
	private RefreshListView mContent;
	private Button mBack;
	private TextView mTitle;
	private ViewFlipper mFlipper;
	ModuleContentAdapter mAdapter;
	/**
	 * Paging offset sent with each request, as a decimal string advanced by each page's row count.
	 */
	private String start = "0";
	boolean search = false;
	/**
	 * Rows from every page received, appended in order; nothing here clears it, so each page adds
	 * to the ones before.
	 */
	private List<ArticleListContentObject> mContentList = new ArrayList<ArticleListContentObject>();
	String aid = "";
	String moid = "";
	String apid = "";
	Context _context;
	String searchText = "";

	public Type1SearchListView(Context context, AttributeSet attrs, String aid,
			String moid, String apid, String SearchText) {
		super(context, attrs);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.searchText = SearchText;
		init(_context);
	}

	public Type1SearchListView(Context context, String aid, String moid,
			String apid, String SearchText) {
		super(context);
		this._context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.searchText = SearchText;
		init(_context);
	}

	/**
	 * Works only after construction, since mTitle is looked up in init.
	 */
	public void setTitle(String s) {
		mTitle.setText(s);
	}

	private void init(Context context) {
		_context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_search_list, this, true);
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside,
					new LoadCallback() {
						@Override
						public void result(int status, String msg, Object objPic) {
							switch (status) {
							case LOAD_SUCCESS:
								Bitmap newBitmap = (Bitmap) objPic;
								BitmapDrawable bg = new BitmapDrawable(
										getResources(), newBitmap);

								setBackgroundDrawable(bg);

								break;
							}
						}
					});
		}
		// Title Layout
		mTitle = (TextView) findViewById(R.id.module_2_title_name);

		// Back Button
		mBack = (Button) findViewById(R.id.btn_back);

		mContent = (RefreshListView) findViewById(R.id.article_list);

		mFlipper = (ViewFlipper) findViewById(R.id.search_flipper);

		mAdapter = new ModuleContentAdapter(_context);

		mContent.setAdapter(mAdapter);

		ArticleContentEvent event = new ArticleContentEvent(_context, aid,
				moid, apid, start, searchText);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		// Back Button
		mBack.setOnClickListener(this);

		// Each pull asks for the page at the current start with the same search text.
		mContent.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				ArticleContentEvent event = new ArticleContentEvent(_context,
						aid, moid, apid, start, searchText);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});
	}

	class ModuleContentAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ModuleContentAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mContentList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled view that is a TextView is not reused; a new row is inflated and tagged
			// with its holder instead.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_article_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(mContentList.get(position).title);

			// A picture is requested only for a non-null, non-empty icon path.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				holder.img.setPic(mContentList.get(position).icon);
			}

			// A new listener is set on every bind, so a recycled row opens the article at its
			// current position; aid comes from Utility.getAID rather than from this view's aid.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(mContext, ArticleActivity.class);

					i.putExtra("aid", Utility.getAID());

					i.putExtra("moid", mContentList.get(position).moid);

					i.putExtra("apid", mContentList.get(position).apid);

					i.putExtra("cid", mContentList.get(position).cid);
					
					i.putExtra("lat", mContentList.get(position).lat);
					
					i.putExtra("lng", mContentList.get(position).lng);
					
					i.putExtra("title", mContentList.get(position).title);

					mContext.startActivity(i);
					((Activity) mContext)
							.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		TextView content;
		PicImageView img;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Handles every message it receives without checking the event class; only what 10001 is
	 * parsed.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 10001) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				try {
					Document doc = factory.newDocumentBuilder()
							.parse(new InputSource(
									new ByteArrayInputStream(
											((String) msg.obj)
													.getBytes("utf-8"))));

					Element root = doc.getDocumentElement();

					NodeList nodeList = root.getElementsByTagName("list");

					for (int i = 0; i < nodeList.getLength(); ++i) {
						Element element = (Element) nodeList.item(i);

						ArticleListContentObject object = new ArticleListContentObject();
						object.setModuleContentData(element
								.getChildNodes());

						mContentList.add(object);
					}
					// Child 0 while no rows have arrived, child 1 once any exist.
					if (mContentList.size() == 0) {
						mFlipper.setDisplayedChild(0);
					} else

						mFlipper.setDisplayedChild(1);
					mContent.onRefreshComplete();
					int count = nodeList.getLength();
					int total = 0;
					// total stays 0 when <page> is missing or not numeric; e.g. 10 rows with page
					// 0 leaves pulling on, while 10 rows with page 25 turns it off.
					try {
						total = Integer
								.valueOf(((Element) root
										.getElementsByTagName("page")
										.item(0)).getFirstChild()
										.getNodeValue());
					} catch (Exception e) {
					}
					if (count < total) {
						mContent.setRefreshable(false);
					} else {
						
						mContent.setRefreshable(true);
					}
					
						// E.g. "0" plus 10 rows gives "10"; an empty page leaves start unchanged
						// and pulling still on.
						start = Integer.toString(Integer.valueOf(start)
								+ count);
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Runs even when parsing threw, so rows added before the error still show.
				mAdapter.notifyDataSetChanged();
			} else {
				// A failed page ends the pull too, so the user can pull for it again.
				mContent.onRefreshComplete();
			}
		}
	};
}
