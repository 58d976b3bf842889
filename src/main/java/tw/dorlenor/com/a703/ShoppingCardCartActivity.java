/*
 * Shows a paged list of shopping types for the moid and apid given in the intent, together with a
 * sliding cart drawer. onCreate queues a GetShoppingTypeEvent, and mHttpHandler parses each XML
 * reply into mContentList, which ShoppingTypeAdapter draws; each pull on the list asks for the
 * next page from start_count. Once the list has a row, the first row's cid goes to the drawer and
 * a cart info request is queued through newCartInfoEvent. The message text from that reply is kept
 * in mCart_Message and shown both in the drawer and in the dialog that the share button opens.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.ConnectionEvent;
import tw.dorlenor.com.a703.connection.event.GetCashShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingCartInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetShoppingTypeEvent;
import tw.dorlenor.com.a703.object.ShoppingTypeObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.RefreshListView;
import tw.dorlenor.com.a703.view.ShoppingCertSlidingDrawer;

public class ShoppingCardCartActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Ids read from the launching intent in onCreate; aid is used only by the shopping type
	 * requests, while moid and apid also go to the drawer and the cart info request.
	 */
	private String aid;
	private String moid;
	private String apid;

	ShoppingCertSlidingDrawer mShoppingCert;

	private TextView mTitle;
	private RelativeLayout mBack;
	private Button mMessage;
	private String title;

	RefreshListView mylistview;

	/**
	 * Offset of the next page to request, kept as a decimal string; each parsed page adds that
	 * page's count element to it.
	 */
	String start_count = "0";
	/**
	 * Message from the latest cart info reply; it stays empty until a reply carries a message
	 * element, so the share dialog shows empty text before then.
	 */
	private String mCart_Message ="";
	// The analytics screen name of this cart
	String screenName = "M020";

	/** The request for this cart's contents: the card cart's (module 20). */
	ConnectionEvent newCartInfoEvent(String cid) {
		return new GetCashShoppingCartInfoEvent(this, Utility.getAID(), cid, moid, apid);
	}
	
	@Override
	protected void onResume() {
		// 設定錯誤訊息顯示視窗
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A missing extra leaves its field null; title only fills the header text.
		aid = (String) getIntent().getStringExtra("aid");
		moid = (String) getIntent().getStringExtra("moid");
		apid = (String) getIntent().getStringExtra("apid");
		title = (String) getIntent().getStringExtra("title");
		setContentView(R.layout.activity_shopping_cert_credit_card);

		// app background
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {

				@Override
				public void result(int status, String url, Object result) {
					if (status == LoadCallback.LOAD_SUCCESS) {
						Bitmap bm = (Bitmap) result;
						BitmapDrawable bmd = new BitmapDrawable(ShoppingCardCartActivity.this.getResources(), bm);
						getWindow().setBackgroundDrawable(bmd);
					}
				}
			});
		}

		mylistview = (RefreshListView) findViewById(R.id.test_list);
		mylistview.setDivider(null);

		mMessage = (Button) findViewById(R.id.btn_share);
		mMessage.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.album_title_name);
		mTitle.setText(title);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);

		mShoppingCert = (ShoppingCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		// First page request, sent while start_count is still "0"; its reply arrives in
		// mHttpHandler.
		GetShoppingTypeEvent et = new GetShoppingTypeEvent(this, aid, moid, apid, start_count);
		et.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(et);

		// The adapter keeps no copy of the rows and reads mContentList directly, so rows appended
		// in mHttpHandler appear after notifyDataSetChanged.
		mAdapter = new ShoppingTypeAdapter(this);
		mylistview.setAdapter(mAdapter);
		mylistview.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// request the next page starting at start_count
				GetShoppingTypeEvent et = new GetShoppingTypeEvent(ShoppingCardCartActivity.this, aid, moid, apid, start_count);
				et.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(et);
			}
		});
		
		mShoppingCert.updateView(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		// Refreshes the drawer's cart when the screen comes back to the front, except when
		// Utility.getLoginSwitch() is true.
		if (!Utility.getLoginSwitch()) {
			mShoppingCert.updateCert();
		}
		super.onRestart();
	}

	/**
	 * Receives the replies to every request queued here and tells them apart by event class name:
	 * shopping type pages, and both cash and regular cart info replies.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message message) {
			if (getClassName(message).equals(GetShoppingTypeEvent.class.getName())) {
				switch (message.what) {
				// Only message code 10001 is parsed. Any other code for this event only ends the
				// pull, and the list and paging stay unchanged.
				case 10001:
					DocumentBuilderFactory Factory;
					Element eResult;
					DocumentBuilder builder;
					InputSource insource;
					Factory = DocumentBuilderFactory.newInstance();
					try {
						builder = Factory.newDocumentBuilder();
						insource = new InputSource(new ByteArrayInputStream(((String) message.obj).getBytes("utf-8")));
						Document doc = builder.parse(insource);

						eResult = doc.getDocumentElement();

						// Each list element becomes one ShoppingTypeObject appended after the rows
						// already loaded, so pages add to the list rather than replace it.
						NodeList list = eResult.getElementsByTagName("list");
						for (int i = 0; i < list.getLength(); i++) {
							Element element_list = (Element) list.item(i);

							ShoppingTypeObject ShoppingTypeObject = new ShoppingTypeObject();
							ShoppingTypeObject.setModuleContentData(element_list.getChildNodes());
							mContentList.add(ShoppingTypeObject);
						}
						mAdapter.notifyDataSetChanged();
						mylistview.onRefreshComplete();

						// Each parsed page with a non-empty list sends the cart request again, and
						// it always uses the first row overall, not the first row of this page.
						if (mContentList.size() > 0) {
							mShoppingCert.setCID(moid, apid, mContentList.get(0).cid);
							ConnectionEvent et = newCartInfoEvent(mContentList.get(0).cid);
							et.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(et);
						}

						Element eCount = (Element) eResult.getElementsByTagName("count").item(0);
						int count = Integer.valueOf(eCount.getFirstChild().getNodeValue());
						Element ePage = (Element) eResult.getElementsByTagName("page").item(0);
						int page = Integer.valueOf(ePage.getFirstChild().getNodeValue());
						// A page with fewer items than the page size is treated as the last, and
						// pulling is switched off; for example, count 4 with page 10 turns it off,
						// while count 10 with page 10 leaves it on.
						if (count < page) {
							mylistview.setRefreshable(false);
						}else{
							mylistview.setRefreshable(true);
						}
						
						// Example: starting from "0", a count of 10 gives "10", and a following
						// count of 4 gives "14".
						start_count = Integer.toString(Integer.valueOf(start_count) + count);
					} catch (SAXException e) {
						// These exceptions can only come from building the parser or parsing the
						// reply, which happen before any row is added, so the list and start_count
						// stay as they were.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					break;
				default:
					// A failed page ends the pull too, so the user can pull for it again.
					mylistview.onRefreshComplete();
					break;
				}
			} else if (getClassName(message).equals(GetCashShoppingCartInfoEvent.class.getName())
					|| getClassName(message).equals(GetShoppingCartInfoEvent.class.getName())) {
				// Cash and regular cart replies are handled the same way: only the first message
				// element's text is used, and a reply without one keeps the earlier message.
				DocumentBuilderFactory Factory;
				Element eResult;
				DocumentBuilder builder;
				InputSource insource;
				Factory = DocumentBuilderFactory.newInstance();
				try {
					builder = Factory.newDocumentBuilder();
					insource = new InputSource(new ByteArrayInputStream(((String) message.obj).getBytes("utf-8")));
					Document doc = builder.parse(insource);

					eResult = doc.getDocumentElement();
					NodeList list = eResult.getElementsByTagName("message");			
					BelleRoLog.e("in: ");
					if(list.getLength()>0){
						Element element_list = (Element) list.item(0);
						BelleRoLog.e("message: "+ element_list.getTextContent());
						mCart_Message = element_list.getTextContent();
						// Display message for user. 
						mShoppingCert.setCertMessage(mCart_Message);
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
	};

	ArrayList<ShoppingTypeObject> mContentList = new ArrayList<ShoppingTypeObject>();
	ShoppingTypeAdapter mAdapter;

	/**
	 * Builds one row per entry in mContentList, showing the title, the sum in parentheses and an
	 * optional icon; tapping a row opens that entry's store list.
	 */
	class ShoppingTypeAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public ShoppingTypeAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// A recycled row that is a TextView has no ViewHolder tag, so it is inflated afresh
			// instead of being reused.
			if (convertView == null || (convertView instanceof TextView)) {
				convertView = mInflater.inflate(R.layout.view_shopping_type_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.item_module_icon);
				holder.content = (TextView) convertView.findViewById(R.id.item_module_name);
				holder.sum = (TextView) convertView.findViewById(R.id.item_module_sum);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.content.setText(mContentList.get(position).title);
			holder.sum.setText(" (" + mContentList.get(position).sum + ")");
			// Icon loading is skipped when the icon is null or empty.
			if (mContentList.get(position).icon != null && !mContentList.get(position).icon.equals(""))
				holder.img.setPic(mContentList.get(position).icon);
			// The listener captures position, so the click reads the row's ids from mContentList
			// at click time; aid comes from Utility.getAID() rather than from this activity's aid
			// field.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, StoreListActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", mContentList.get(position).moid);
					intent.putExtra("apid", mContentList.get(position).apid);
					intent.putExtra("cid", mContentList.get(position).cid);
					intent.putExtra("cst_id", mContentList.get(position).cst_id);
					intent.putExtra("title", mContentList.get(position).title);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public int getCount() {
			return mContentList.size();
		}
	}

	class ViewHolder {
		PicImageView img;
		TextView content;
		public TextView sum;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open cart drawer first, and the screen is left only when the drawer is
		// already closed.
		if (mShoppingCert.isOpened()) {
			mShoppingCert.close();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share button opens the cart message dialog through mShowHandler.
		case R.id.btn_share:
			mShowHandler.sendEmptyMessage(0);
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Get an instance of the Google Analytics tracker.
		Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		tracker.setScreenName(screenName);

		// Send the event.
		if (LCRMUtility.getUserAccount(this) != null)
			tracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
		tracker.set("aid", "703");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Builds a fresh dialog from view_booking_explain on each message; the close image dismisses
	 * it.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout view = new RelativeLayout(ShoppingCardCartActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, view, true);
			final TextView explain = (TextView) view.findViewById(R.id.booking_explain);
			final ImageView close = (ImageView) view.findViewById(R.id.close);
			final Dialog dialog = new Dialog(ShoppingCardCartActivity.this, R.style.CustomDialogTheme);
			dialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			dialog.show();
			// The text is read when the dialog opens, so it shows whatever cart message has
			// arrived by then.
			explain.setText(mCart_Message);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
	};

}
