/*
 * Lists coupons matching a search term and loads them page by page. onCreate reads cid, apid, moid
 * and the search text from the intent, attaches CouponAdapter over the shared mResultList, and
 * queues the first SearchEvent from offset "0". Each pull on the RefreshableListView queues
 * another SearchEvent from the current offset. mHandler appends the items of each XML reply,
 * advances mStartCount and turns refreshing off once a page arrives short. Tapping a row opens
 * CouponDetailActivity with a CouponObject built from this screen's ids and the row's sg_id.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.SearchEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.SearchObject;
import com.bellero.couponmodule.view.RefreshableListView;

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

public class CouponSearchActivity extends BaseActivity {

	private Context mContext;

	private RelativeLayout mBtnBack;

	private RefreshableListView mSearchList;

	/**
	 * Shared with mSerchAdpter, which holds this same list instance. Adding items here and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<SearchObject> mResultList = new ArrayList<SearchObject>();

	private CouponAdapter mSerchAdpter;

	private String mMoid = "";

	private String mApid = "";

	private String mCid = "";

	private String mSearchText;

	/**
	 * Offset of the next page, kept as a decimal string. It advances by every list element
	 * received, skipped ones included; after pages of 10 and 4 items it is "14".
	 */
	private String mStartCount = "0";

	private TextView mNoResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_search_result);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mSearchList = (RefreshableListView) findViewById(R.id.search_list);
		mNoResult = (TextView) findViewById(R.id.no_result);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		mCid = getIntent().getStringExtra("cid");
		mApid = getIntent().getStringExtra("apid");
		mMoid = getIntent().getStringExtra("moid");
		mSearchText = getIntent().getStringExtra("search");

		mSerchAdpter = new CouponAdapter(this, mResultList);
		mSearchList.setAdapter(mSerchAdpter);

		mSearchList
				.setonRefreshListener(new RefreshableListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Uses mStartCount as it stands now, so each pull asks for the page after
						// the items already loaded.
						SearchEvent mEvent = new SearchEvent(mContext, mMoid,
								mApid, mStartCount, mSearchText);
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mEvent);
					}
				});

		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext, CouponDetailActivity.class);
				CouponObject mCoupon = new CouponObject();
				mCoupon.moid = mMoid;
				mCoupon.apid = mApid;
				mCoupon.cid = mCid;
				// The row's sg_id, together with this screen's moid, apid and cid, identifies the
				// coupon for the detail screen.
				mCoupon.sg_id = mResultList.get(position).sg_id;
				mIntent.putExtra("coupon", mCoupon);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
		SearchEvent mEvent = new SearchEvent(this, mMoid, mApid, mStartCount,
				mSearchText);
		mEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mEvent);
	}

	EventHandler mHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {
			// Replies are parsed whatever msg.what holds. Parse errors are printed and leave both
			// the list and the offset unchanged.
			if (getClassName(msg).equals(SearchEvent.class.getName()) ) {

				DocumentBuilderFactory factoryOne = DocumentBuilderFactory
						.newInstance();
				try {			
					Document docInfo = factoryOne
							.newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))));

					Element elementInfo = docInfo.getDocumentElement();
					NodeList daElementList = elementInfo
							.getElementsByTagName("list");
					// An offset of "0" marks the first page, so earlier results are dropped before
					// appending.
					if (mStartCount.equals("0")) {
						mResultList.clear();
					}
					if (daElementList.getLength() > 0) {
						for (int i = 0; i < daElementList.getLength(); i++) {
							SearchObject item = new SearchObject();
							item.setDatas(daElementList.item(i).getChildNodes());
							if (item.limit.equals("1")
									&& item.count.equals("0")) {
								// limited coupon with nothing left: skip it
							} else {
								mResultList.add(item);
							}

						}
						mSearchList.setVisibility(View.VISIBLE);
						mNoResult.setVisibility(View.GONE);
					} else if (mStartCount.equals("0")) {
						mSearchList.setVisibility(View.GONE);
						mNoResult.setVisibility(View.VISIBLE);
					}
					mSearchList.onRefreshComplete();
					// total counts all list elements, including the skipped limited ones with
					// count "0", so the offset stays in step with the server's numbering.
					int total = daElementList.getLength();
					NodeList daElementPage = elementInfo
							.getElementsByTagName("page");
					// page is the page size from the reply. If it is missing or not numeric it
					// stays 0, and since total is never negative, refreshing then stays enabled.
					int page = 0;
					try {
						page = Integer.valueOf(((Element) daElementPage
								.item(0)).getFirstChild().getNodeValue());
					} catch (Exception e) {
					}
					// A short page ends paging. With page 10, a reply of 4 items disables refresh,
					// while exactly 10 items keeps it enabled for another request.
					if (total < page) {
						mSearchList.setRefreshable(false);
					} else {
						mSearchList.setRefreshable(true);
					}
					mStartCount = Integer.toString(
							Integer.valueOf(mStartCount) + total);

					mSerchAdpter.notifyDataSetChanged();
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

	/**
	 * Binds SearchObject rows to view_coupon_list_item. getItem and getItemId return placeholders,
	 * so the click listener resolves rows by position in mResultList.
	 */
	class CouponAdapter extends BaseAdapter {
		List<SearchObject> mList = new ArrayList<SearchObject>();

		LayoutInflater mInflater;

		Context mContext;

		public CouponAdapter(Context context, List<SearchObject> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only new rows are inflated and looked up. Recycled rows reuse the ViewHolder stored
			// in their tag, and every field is reset below so no old row's text remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_coupon_list_item,
						null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.coupon_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.coupon_title);
				holder.store = (TextView) convertView
						.findViewById(R.id.coupon_shop);
				holder.mode = (TextView) convertView
						.findViewById(R.id.coupon_type);
				holder.explain = (TextView) convertView
						.findViewById(R.id.coupon_discount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mList.get(position).title);
			holder.store.setText(mList.get(position).store);
			holder.explain.setText(mList.get(position).explain);
			holder.mode.setText(mList.get(position).mode);
			// Picasso loads the icon asynchronously into the reused ImageView.
			Picasso.with(mContext).load(mList.get(position).icon)
					.into(holder.img);

			return convertView;
		}
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView store;
		TextView explain;
		TextView mode;
	}
}
