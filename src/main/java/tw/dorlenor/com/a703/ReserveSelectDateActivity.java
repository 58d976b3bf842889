/*
 * Lists the bookable dates for one cid, cps_id and sg_id, fetched a page at a time through
 * ConnectionService, and lets the user pick one. Each GetReserveDateEvent reply arrives in
 * mHandler, which parses the XML, appends dates to mDates and advances the mStart offset shared
 * with the refresh listener. Tapping a date opens the time picker for it. When that picker returns
 * RESULT_OK, its data is passed straight back to this activity's caller and this screen closes
 * too.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetReserveDateEvent;
import tw.dorlenor.com.a703.object.ReserveDateObject;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * Shows the bookable dates; a tapped date opens ReserveSelectTimeActivity, and the slot chosen
 * there (extra "detail") is handed back to the caller with RESULT_OK.
 */
public class ReserveSelectDateActivity extends BaseActivity {
	/**
	 * Request code that lets onActivityResult tell the time picker's answer apart from other
	 * results.
	 */
	private static final int REQUEST_TIME = 10528;

	private RefreshListView 	mDateList;
	private Context				mContext;
	private RelativeLayout 		mBtnBack;

	private String				mCid;
	private String				mCpsid;
	private String				mSgid;
	private	DateAdapter			mDateAdapter;
	/**
	 * Offset of the next date to ask for, kept as text because the event takes it that way; it
	 * grows by each reply's item count.
	 */
	private	String				mStart = "0";
	private	List<ReserveDateObject>	mDates = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the time-selection layout; the header is relabelled for dates on the next line.
		setContentView(R.layout.activity_reserve_select_time);
		mContext = this;
		mDateList = (RefreshListView)findViewById(R.id.time_list);
		((TextView)findViewById(R.id.select_date)).setText(R.string.reserve_select_date);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mCid	= getIntent().getStringExtra("cid");
		mCpsid	= getIntent().getStringExtra("cps_id");
		mSgid	= getIntent().getStringExtra("sg_id");

		mDateAdapter = new DateAdapter(this);
		mDateList.setAdapter(mDateAdapter);

		// The first request goes out with mStart still "0"; its reply is delivered to mHandler.
		GetReserveDateEvent event = new GetReserveDateEvent(mContext, mCid, mCpsid, null, mSgid, mStart);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		mDateList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh asks for the dates after the ones already loaded, since mStart
				// has advanced, and its reply is appended to mDates rather than replacing it.
				GetReserveDateEvent event = new GetReserveDateEvent(mContext, mCid, mCpsid, null, mSgid, mStart);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});

		mDateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent intent = new Intent(mContext, ReserveSelectTimeActivity.class);
				intent.putExtra("cid", mCid);
				intent.putExtra("cps_id", mCpsid);
				intent.putExtra("sg_id", mSgid);
				// The position indexes mDates directly, the same list the adapter draws its rows
				// from.
				intent.putExtra("date", mDates.get(position).date);
				startActivityForResult(intent, REQUEST_TIME);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TIME && resultCode == Activity.RESULT_OK) {
			// The time picker's result intent is forwarded unchanged and this screen closes, so
			// both steps end together; a cancelled time picker leaves the date list open.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	public class ViewHolder {
		TextView date;
		TextView count;
		TextView memo;
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message mMessage) {
			// Only replies of the date event with what 10001 are parsed; every other message is
			// ignored.
			if (getClassName(mMessage).equals(GetReserveDateEvent.class.getName()) && mMessage.what == 10001) {
				DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
				try {
					InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)mMessage.obj).getBytes("utf-8")));
					DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
					Document doc =  builder.parse(inputSource);
					Element rootElement = doc.getDocumentElement();

					NodeList mList = rootElement.getElementsByTagName("list");
					for (int i = 0; i < mList.getLength(); i++) {
						ReserveDateObject obj = new ReserveDateObject();
						obj.setDateData(mList.item(i).getChildNodes());
						mDates.add(obj);
					}

					mDateList.onRefreshComplete();

					int count = mList.getLength();
					int totalcount = 0;
					try {
						Element doc_Page = (Element)rootElement.getElementsByTagName("page").item(0);
						// If the "page" element or its text is missing or not a number, the
						// exception is swallowed and totalcount stays 0.
						totalcount = Integer.valueOf(doc_Page.getFirstChild().getNodeValue());
					} catch (Exception e) {
					}

					// Refresh stays on only when the reply held at least the page value and was
					// not empty. With page 20, a reply of 20 items keeps it on, while 7 or 0 items
					// turn it off. With no page value, any non-empty reply keeps it on.
					if (count < totalcount || count == 0) {
						mDateList.setRefreshable(false);
					} else {
						mDateList.setRefreshable(true);
					}

					// Example: mStart "0" plus 20 parsed items gives "20", the offset the next
					// refresh sends.
					mStart = Integer.toString(Integer.valueOf(mStart) + count);
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				// Runs even when parsing failed, redrawing whatever mDates already holds.
				mDateAdapter.notifyDataSetChanged();
			}
		}
	};

	class DateAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DateAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDates.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled; the holder kept in its tag saves the
			// three findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_item_new_shop_cart, null);
				holder = new ViewHolder();
				holder.date = (TextView)convertView.findViewById(R.id.order_time);
				holder.count = (TextView)convertView.findViewById(R.id.orderable_count);
				holder.memo = (TextView)convertView.findViewById(R.id.deliver_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.date.setText(mDates.get(position)._date);
			holder.count.setText(mDates.get(position).sum_act_stock);
			holder.memo.setText(mDates.get(position).sum_memo);
			return convertView;
		}
	}
}
