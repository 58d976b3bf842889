/*
 * Shows the bookable time slots for one date and returns the slot the user taps to the calling
 * activity. The caller's extras pick the store and date, and each GetReserveDateEvent sent to
 * ConnectionService asks for a page starting at mStart. mHandler parses the XML reply into
 * mDetails, refreshes DetailAdapter and moves mStart on. Pulling the list sends the next request.
 * Pages are only appended, so the list grows with each pull until refreshing is turned off.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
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
import tw.dorlenor.com.a703.object.ReserveDateDetailObject;
import tw.dorlenor.com.a703.view.RefreshListView;

public class ReserveSelectTimeActivity extends BaseActivity {
	private RefreshListView 	mTimeList;
	private Context				mContext;
	private TextView			mSelectDate;
	private RelativeLayout 		mBtnBack;
	
	private String				mCid;
	private String				mCpsid;
	private String				mDate;
	private String				mSgid;
	private	DetailAdapter		mDetailAdapter;
	/**
	 * Paging cursor sent with every request, kept as a decimal string and advanced by the number
	 * of rows each reply holds.
	 */
	private	String				mStart = "0";
	/**
	 * Shared by the adapter, the click handler and mHandler, so the position of a tapped row
	 * indexes straight into it.
	 */
	private	List<ReserveDateDetailObject>	mDetails = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_select_time);
		mContext = this;
		mTimeList = (RefreshListView)findViewById(R.id.time_list);
		mSelectDate = (TextView)findViewById(R.id.select_date);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// All four values come from the caller and are passed unchanged to every
		// GetReserveDateEvent.
		mCid	= getIntent().getStringExtra("cid");
		mCpsid	= getIntent().getStringExtra("cps_id");
		mDate	= getIntent().getStringExtra("date");
		mSgid	= getIntent().getStringExtra("sg_id");
		
		mDetailAdapter = new DetailAdapter(this);
		mTimeList.setAdapter(mDetailAdapter);
		
		Time t=new Time();
		// The "date" extra must be a decimal count of seconds, since it is scaled to milliseconds
		// for Time.set, and parseLong throws if it is missing or not numeric. For example,
		// "1500000000" becomes 1500000000000 ms.
		t.set(Long.parseLong(mDate) * 1000);
		// Time.month counts from zero, hence the +1 before it is shown next to the Chinese year,
		// month and day markers.
		mSelectDate.setText(t.year+"年"+(t.month+1)+"月"+t.monthDay+"日");
		
		// The first page is requested with mStart still "0".
		GetReserveDateEvent event = new GetReserveDateEvent(mContext, mCid, mCpsid, mDate, mSgid, mStart);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		
		mTimeList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull sends the current mStart, so it fetches the rows after those already
				// shown rather than reloading from the start.
				GetReserveDateEvent event = new GetReserveDateEvent(mContext, mCid, mCpsid, mDate, mSgid, mStart);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});
		
		mTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Bundle mBundle = new Bundle();
				// The chosen slot goes back through setResult under "detail", which the caller
				// must read as a Serializable.
				mBundle.putSerializable("detail", (Serializable) mDetails.get(position));
				Intent mIntent = new Intent();
				mIntent.putExtras(mBundle);
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	public class ViewHolder {
		TextView time;
		TextView count;
		TextView deliverTime;
	}
	
	/**
	 * Only replies from GetReserveDateEvent are handled. The message's what code selects between
	 * parsing the reply and just ending the pull.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message mMessage) {
			if (getClassName(mMessage).equals(GetReserveDateEvent.class.getName())) {
				switch (mMessage.what) {
					// request succeeded
					case 10001:
						DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

					    byte[] bytes;
						try {
							// The reply string is re-encoded as UTF-8 bytes so the DOM parser
							// reads it as a byte stream.
							bytes = ((String)mMessage.obj).getBytes("utf-8");

							InputSource inputSource = new InputSource();
							inputSource.setByteStream(new ByteArrayInputStream(bytes));

				            DocumentBuilder builder = mDocumentBuilderFactory.newDocumentBuilder();
							Document doc =  builder.parse(inputSource);
		    				Element rootElement = doc.getDocumentElement();
		    				
		    				NodeList mList = rootElement.getElementsByTagName("list");
		    				
		    				if (mList.getLength() > 0) {
		    					// Each <list> element becomes one ReserveDateDetailObject, built
		    					// from that element's child nodes, and is appended after earlier
		    					// pages.
		    					for (int i = 0; i < mList.getLength(); i++) {
		    						ReserveDateDetailObject obj = new ReserveDateDetailObject();
			    					obj.setDateData(mList.item(i).getChildNodes());
			    					mDetails.add(obj);
			    				}
		    				} 
		    				
		    				mDetailAdapter.notifyDataSetChanged();
		    				
		    				mTimeList.onRefreshComplete();
		    				
		    				int count = mList.getLength();
		    				int totalcount=0;
		    				// If the <page> element is missing or not an integer, the exception is
		    				// ignored and totalcount stays 0.
		    				try {
		    					Element doc_Page = (Element)rootElement.getElementsByTagName("page").item(0);
		    					totalcount = Integer.valueOf(doc_Page.getFirstChild().getNodeValue());
		    				} catch (Exception e) {
		    					
		    				}
			    			
			    			// For example, 3 rows with page 8 turn refreshing off. 8 rows with
			    			// page 8 leave it on. With totalcount 0, neither test can pass, so
			    			// refreshing stays on.
			    			if (count < totalcount || (count == 0 && 8 == totalcount)) {
								mTimeList.setRefreshable(false);
							} else {
								mTimeList.setRefreshable(true);
							}
			    			
			    			// For example, a start of "8" with 5 rows returned becomes "13".
			    			mStart = Integer.toString(Integer.valueOf(mStart) + count);
						} catch (SAXException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						}
						break;
					default:
						// A failed page ends the pull too, so the user can pull for it again.
						mTimeList.onRefreshComplete();
						break;
				}
			}
		}
	};
	
	/**
	 * Each row is drawn straight from mDetails, showing the slot's time, act_stock and memo.
	 */
	class DetailAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public DetailAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDetails.size();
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
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.view_item_new_shop_cart, null);
				holder = new ViewHolder();
				holder.time = (TextView)convertView.findViewById(R.id.order_time);
				holder.count = (TextView)convertView.findViewById(R.id.orderable_count);
				holder.deliverTime = (TextView)convertView.findViewById(R.id.deliver_time);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.time.setText(mDetails.get(position).time);
			holder.count.setText(mDetails.get(position).act_stock);
			holder.deliverTime.setText(mDetails.get(position).memo);
			return convertView;
		}
	}
}
