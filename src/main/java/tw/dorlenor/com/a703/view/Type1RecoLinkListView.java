/*
 * Lists recommended links fetched once from the server and opens a tapped link in whichever app
 * handles it. init inflates the layout, attaches ModuleContentAdapter to the list and queues a
 * single GetRecoLinkEvent whose reply reaches mHandler. On result code 10001 the handler parses
 * every <list> element into a RecoLinkObject, appends it to mContentList and refreshes the
 * adapter. The adapter shows the title, the link text and an optional icon for each row.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetRecoLinkEvent;
import tw.dorlenor.com.a703.object.RecoLinkObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1RecoLinkListView extends RelativeLayout implements
		OnClickListener {

	private TextView mTitle;
	private Button mBack;
	private ListView mContent;

	/**
	 * Appended to by mHandler and read by position in ModuleContentAdapter; nothing in this class
	 * clears it.
	 */
	private List<RecoLinkObject> mContentList = new ArrayList<RecoLinkObject>();

	ModuleContentAdapter mAdapter;
	/**
	 * Empty until a constructor sets them, which happens before init sends them in the request.
	 */
	String aid = "";
	String moid = "";
	String apid = "";

	Context _context;

	public Type1RecoLinkListView(Context context, AttributeSet attrs,
			String aid, String moid, String apid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}

	public Type1RecoLinkListView(Context context, String aid, String moid,
			String apid) {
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

	private void init(Context context) {
		_context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_type1_reco_link_list, this, true);
		// The background image loads asynchronously and is applied only when the load succeeds.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside,
					new LoadCallback() {
						@SuppressWarnings("deprecation")
						@Override
						public void result(int status, String msg, Object data) {
							if (status == LoadCallback.LOAD_SUCCESS) {
								Drawable mInsideDrawable = new BitmapDrawable(getResources(),
										(Bitmap) data);
								setBackgroundDrawable(mInsideDrawable);
							}
						}
					});
		}

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mContent = (ListView) findViewById(R.id.article_list);
		mAdapter = new ModuleContentAdapter(_context);
		mContent.setAdapter(mAdapter);
		// This is the only request the view makes; there is no refresh or paging path.
		GetRecoLinkEvent event = new GetRecoLinkEvent(_context, aid, moid,
				apid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		mBack.setOnClickListener(this);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Any other result code leaves the list untouched. notifyDataSetChanged sits after the
			// try, so it also runs when parsing throws one of the caught exceptions.
			if (msg.what == 10001) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = null;
				try {
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));

					Element docEle = doc.getDocumentElement();

					NodeList list = docEle.getElementsByTagName("list");
					for (int i = 0; i < list.getLength(); i++) {
						Element element = (Element) list.item(i);

						RecoLinkObject mData = new RecoLinkObject();
						mData.setRecoLinkData(element.getChildNodes());
						mContentList.add(mData);
					}
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// _context must be an Activity; back finishes it with a slide-right transition.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	// Adapter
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
			ViewHolder holder = null;
			// A null or TextView convertView is inflated fresh with its holder; other recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_type1_recolink_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView
						.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_module_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_module_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.content.setText(mContentList.get(position).reco_title);
			// The time field shows reco_link, the raw link text.
			holder.time.setText(mContentList.get(position).reco_link);

			// The icon is set only for a non-null, non-empty value.
			if (mContentList.get(position).icon != null
					&& !mContentList.get(position).icon.equals("")) {
				holder.img.setPic(mContentList.get(position).icon);
			}

			// Each bind replaces the row's click listener, so a recycled row opens the link for
			// its current position, not its earlier one.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null or empty link ignores the tap. Otherwise an ACTION_VIEW intent with
					// the parsed URI lets the system choose the app, then a slide-left transition
					// plays.
					if (mContentList.get(position).reco_link != null
							&& !mContentList.get(position).reco_link.equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(mContentList.get(position).reco_link));
						_context.startActivity(intent);
						((Activity) _context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Per-row cache of child views kept as the row's tag.
	 */
	class ViewHolder {
		PicImageView img;
		TextView content;
		TextView time;

	}

}
