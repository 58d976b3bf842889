/*
 * Builds the album screen from view_type1_album and pages its contents from the server. loadPage
 * queues an AlbumContentEvent for the offset in start and sets isLoading. mHandler parses the XML
 * reply, appends to mContentList, advances start and decides whether more pages remain. The scroll
 * listener calls loadPage again when the last cell shows and no request is pending, and the first
 * page is requested from the constructors through init.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import tw.dorlenor.com.a703.GalleryActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AlbumContentEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.AlbumImageObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Photo album: a grid of thumbnails (show_file) fetched page by page; the next page is requested
 * when the grid is scrolled to its end. A tap opens the pictures (source_file) in the gallery.
 * The context must be an Activity.
 */
public class Type1AlbumView extends RelativeLayout implements View.OnClickListener {

	private Button mBack;
	private TextView mTitle;
	private GridView mGrid;
	private AlbumAdapter mAdapter;
	private List<AlbumImageObject> mContentList = new ArrayList<AlbumImageObject>();
	/**
	 * Offset of the next page, kept as a string and advanced by the number of rows each reply
	 * brings.
	 */
	private String start = "0";
	/** True while a page is requested, or after the last page came. */
	private boolean isLoading = false;
	/**
	 * Passed unchanged with every page request.
	 */
	String aid = "";
	String moid = "";
	String apid = "";
	Context _context;

	public Type1AlbumView(Context context, AttributeSet attrs, String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1AlbumView(Context context, String aid, String moid, String apid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	/**
	 * Usable any time after construction, since the constructors run init.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_album, this, true);

		// The background image is optional and is applied whenever its load succeeds.
		if (Utility.getAPPLayoutData().inside != null)
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int result_code, String result_string, Object obj) {
					if (result_code == LOAD_SUCCESS) {
						setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) obj));
					}
				}
			});

		mTitle = (TextView) findViewById(R.id.album_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mGrid = (GridView) findViewById(R.id.album_grid);
		mAdapter = new AlbumAdapter();
		mGrid.setAdapter(mAdapter);

		mBack.setOnClickListener(this);

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery gets every loaded picture plus the tapped position, which indexes
				// mContentList because the adapter shows that list in order.
				ArrayList<String> files = new ArrayList<String>();
				ArrayList<String> titles = new ArrayList<String>();
				for (AlbumImageObject object : mContentList) {
					files.add(object.source_file);
					titles.add(object.title);
				}
				Intent intent = new Intent(_context, GalleryActivity.class);
				intent.putStringArrayListExtra("source_file", files);
				intent.putStringArrayListExtra("title", titles);
				intent.putExtra("index", position);
				// Opens the gallery over the host activity with the slide-left animation.
				_context.startActivity(intent);
				((Activity) _context).overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The totalItemCount guard stops an empty grid from loading; with 6 rows and 2
				// visible from row 4, 4 + 2 >= 6 asks for the next page.
				if (!isLoading && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage();
				}
			}
		});

		loadPage();
	}

	private void loadPage() {
		// Set before queueing, so scroll callbacks during the request don't send a second one.
		isLoading = true;
		AlbumContentEvent event = new AlbumContentEvent(_context, aid, moid, apid, start);
		event.setHandler(mHandler);
		// The reply arrives later on mHandler; nothing here waits for it.
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	public void onClick(View v) {
		// Ends the host activity with the slide-right animation.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PicImageView pic;
			if (convertView == null) {
				pic = new PicImageView(_context);
				// Cells are 100 dp tall: at density 2 that is 200 px.
				int size = (int) (100 * _context.getResources().getDisplayMetrics().density);
				pic.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
				pic.mPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				// A recycled cell is reused and just given the new picture.
				pic = (PicImageView) convertView;
			}
			pic.setPic(mContentList.get(position).show_file);
			return pic;
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Replies to other event types that reach this handler are ignored.
			if (!getClassName(msg).equals(AlbumContentEvent.class.getName()))
				return;
			// Any other code clears isLoading below, so the next scroll to the end retries the
			// same offset.
			if (msg.what == 10001) {
				int count = 0;
				int page = 0;
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
							new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
					Element root = doc.getDocumentElement();
					NodeList list = root.getElementsByTagName("list");
					for (int i = 0; i < list.getLength(); i++) {
						AlbumImageObject object = new AlbumImageObject();
						object.setAlbumImageData(list.item(i).getChildNodes());
						// Each list element becomes one AlbumImageObject, appended after the rows
						// of earlier pages.
						mContentList.add(object);
					}
					count = list.getLength();
					try {
						// A missing or malformed page element leaves page at 0, and then only an
						// empty reply ends the paging; page 6 with 2 rows ends it at once.
						page = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0))
								.getFirstChild().getNodeValue());
					} catch (Exception e) {
					}
					// Start 0 with 6 rows gives 6, the offset of the next request.
					start = Integer.toString(Integer.valueOf(start) + count);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				// Fewer rows than the page size (or none) means the last page came.
				isLoading = count == 0 || count < page;
				mAdapter.notifyDataSetChanged();
			} else {
				isLoading = false;
			}
		}
	};
}
