/*
 * A custom layout that shows a paged list of article entries fetched through the connection
 * service, with a title bar, a back button and a search box that can be shown or hidden.
 * Construction inflates the layout, queues the first ArticleContentEvent at offset "0" and wires
 * the listeners. mHandler parses each XML reply, appends one entry per "list" element to
 * mContentList, decides whether pull-to-refresh stays enabled, and advances the start offset. A
 * pull queues another event at the advanced offset. The adapter reads mContentList directly, and a
 * tapped row opens ArticleActivity.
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

import tw.dorlenor.com.a703.ArticleActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.SearchListActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.ArticleContentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.ArticleListContentObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1ArticleListView extends RelativeLayout implements android.view.View.OnClickListener {

	private RelativeLayout mBack;
	private Button mShare;
	private RefreshListView mContent;
	private EditText mSearchEdit;
	ModuleContentAdapter mAdapter;
	/**
	 * Offset sent with every request. It starts at "0" and grows by the number of items in each
	 * successful reply, so it goes from "0" to "10" after a 10-item page.
	 */
	private String start = "0";
	private String pageCount;
	private TextView mTitle;
	/**
	 * True while the search box is visible. The share button toggles it, and submitting a search
	 * resets it.
	 */
	boolean isSearch = false;
	/**
	 * Shared between mHandler, which appends to it, and the adapter, which reads it. Nothing here
	 * clears it, so pages accumulate.
	 */
	private List<ArticleListContentObject> mContentList = new ArrayList<ArticleListContentObject>();
	String aid = "";
	String moid = "";
	String apid = "";
	Context _context;

	public Type1ArticleListView(Context context, AttributeSet attrs, String aid, String moid,
			String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		// init runs after the three ids are assigned because it builds the first request from
		// them. mHandler is a field initializer, so it already exists by this point.
		init(_context);
	}

	public Type1ArticleListView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/* 初始化 */
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children its own, which is why the
		// findViewById calls below run on this.
		inflater.inflate(R.layout.view_type1_article_list, this, true);

		// 背景
		if (Utility.getAPPLayoutData().inside != null)
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int result_code, String result_string, Object obj) {
					// The background is replaced only on success; otherwise the layout's default
					// stays.
					if (result_code == LOAD_SUCCESS) {
						BitmapDrawable _bitmap = new BitmapDrawable(getResources(), (Bitmap) obj);
						setBackgroundDrawable(_bitmap);
					}
				}
			});

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mShare = (Button) findViewById(R.id.btn_share);
		mContent = (RefreshListView) findViewById(R.id.article_list);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);

		// First page request, sent with the initial offset "0".
		ArticleContentEvent _event = new ArticleContentEvent(_context, aid, moid, apid, start, null);
		_event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(_event);

		// 事件
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME action 2 (IME_ACTION_GO) starts a search. After launching
				// SearchListActivity, the box is hidden, emptied and unfocused and the keyboard is
				// dismissed, the same as the share button's closing path.
				if (actionId == 2) {
					Intent _intent = new Intent(_context, SearchListActivity.class);
					_intent.putExtra("aid", aid);
					_intent.putExtra("moid", moid);
					_intent.putExtra("apid", apid);
					_intent.putExtra("search", v.getText().toString());
					_context.startActivity(_intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

					mSearchEdit.setVisibility(View.GONE);
					mSearchEdit.setText("");
					mSearchEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager) _context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					isSearch = false;
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		mContent.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// The handler has already advanced start by this point, so a pull requests the
				// next page instead of reloading the first.
				ArticleContentEvent _event = new ArticleContentEvent(_context, aid, moid, apid, start, null);
				_event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(_event);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both branches cast the context to Activity, so this view must be hosted directly by an
		// Activity.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_share) {
			// The share button acts as a search toggle. The first press shows the box and forces
			// the keyboard open, and the second hides and clears it.
			if (!isSearch) {
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;
				InputMethodManager imm = (InputMethodManager) _context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			} else {
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) _context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch = false;
			}
		}
	}

	/**
	 * Caches a row's icon and text views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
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
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view that is a TextView carries no ViewHolder tag, so it is replaced by a
			// freshly inflated row.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_type1_article_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				viewHolder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.content.setText(mContentList.get(position).title);
			// A null or empty icon skips setPic for this row.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				viewHolder.img.setPic(mContentList.get(position).icon);
			}

			// The listener is rebuilt on every bind so the captured position matches the entry now
			// shown. The aid comes from Utility, not from this view's aid field.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _intent = new Intent(_context, ArticleActivity.class);
					_intent.putExtra("aid", Utility.getAID());
					_intent.putExtra("moid", mContentList.get(position).moid);
					_intent.putExtra("apid", mContentList.get(position).apid);
					_intent.putExtra("cid", mContentList.get(position).cid);
					_intent.putExtra("lat", mContentList.get(position).lat);
					_intent.putExtra("lng", mContentList.get(position).lng);
					_intent.putExtra("title", mContentList.get(position).title);
					_context.startActivity(_intent);
					((Activity) _context).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});

			return convertView;
		}

	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only what == 10001 is parsed. Any other message just ends the pull.
			if (msg.what == 10001) { // 正常
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// Reject DOCTYPE declarations where the parser supports it
				try {
					builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
				}
				DocumentBuilder builder;
				try {
					builder = builderFactory.newDocumentBuilder();
					// The reply string is encoded to UTF-8 bytes so the parser reads it through a
					// byte stream.
					Document _XML = builder.parse(new InputSource(new ByteArrayInputStream(
							((String) msg.obj).getBytes("utf-8"))));
					Element _elemtnt = _XML.getDocumentElement();
					// getElementsByTagName matches "list" elements at any depth under the root, in
					// document order.
					NodeList _list = _elemtnt.getElementsByTagName("list");
					for (int i = 0; i < _list.getLength(); i++) {
						Element _object = (Element) _list.item(i);
						ArticleListContentObject _content = new ArticleListContentObject();
						// Each entry fills its own fields from the child nodes of its "list"
						// element.
						_content.setModuleContentData(_object.getChildNodes());
						mContentList.add(_content);
					}

					mContent.onRefreshComplete();

					int count = _list.getLength();
					int page = 0;
					try {
						NodeList _pageCount = _elemtnt.getElementsByTagName("page");
						Element _object = (Element) _pageCount.item(0);
						// If the "page" element is missing or not a number, the exception is
						// swallowed and page stays 0.
						page = Integer.valueOf(_object.getFirstChild().getNodeValue());
					} catch (Exception e) {
					}
					// A reply shorter than the page size marks the last page. With page 20, a
					// reply of 12 disables refresh and a reply of 20 keeps it on. When page is 0,
					// count is never below it, so refresh stays enabled.
					if (count < page)
						mContent.setRefreshable(false);
					else
						mContent.setRefreshable(true);

					// Advances the offset by the items received, so start "20" plus 12 items
					// becomes "32".
					int _page = Integer.valueOf(start);
					_page += count;
					start = Integer.toString(_page);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Runs after both successful and failed parses, so the list always redraws with
				// whatever mContentList now holds.
				mAdapter.notifyDataSetChanged();
			} else {
				// A failed page ends the pull too, so the user can pull for it again.
				mContent.onRefreshComplete();
			}
		}
	};

}
