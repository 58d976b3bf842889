/*
 * Shows the signed-in member's point history for one module as a paged list fetched from the
 * server. onCreate reads the module passed in the intent, queues a first GetPointRecordEvent at
 * offset 0, and wires pull-to-refresh to queue the next page at the current offset. The handler
 * parses each XML reply, appends its rows to mPoints, switches between the empty and data layouts,
 * and advances the offset by the number of rows received. PointAdapter draws rows straight from
 * mPoints, and a tap opens PointDetailActivity with the module ids and the tapped row's p_id.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPointRecordEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.PointObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.RefreshListView;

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

public class PointRecordActivity extends Activity {

	private RelativeLayout mBtnBack;
	private RelativeLayout mNoDataLayout;
	private LinearLayout mRecordLayout;
	private RefreshListView mListView;
	private PointAdapter mAdapter;
	private TextView mMessage;
	
	private Context mContext;
	/**
	 * Grows only: the handler appends each page's rows and nothing clears the list, so the adapter
	 * and the item-click index both read this one accumulating list.
	 */
	private List<PointObject> mPoints = new ArrayList<PointObject>();
	/**
	 * Row offset sent with every request, kept as a decimal string; it starts at "0" and the
	 * handler adds the row count of each parsed reply.
	 */
	private String start = "0";
	/**
	 * Stays null when the intent carries no module, in which case refresh requests are built with
	 * null ids.
	 */
	private String mMoid;
	private String mApid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_point_record);
		
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		mRecordLayout = (LinearLayout) findViewById(R.id.data_layout);
		mListView = (RefreshListView) findViewById(R.id.point_list);
		mMessage = (TextView) findViewById(R.id.message);
		
		mAdapter = new PointAdapter(this);
		
		// default
		mNoDataLayout.setVisibility(View.VISIBLE);
		mRecordLayout.setVisibility(View.GONE);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// Without a module extra no request is queued, and the screen stays on the no-data layout
		// until a refresh.
		if (getIntent().getSerializableExtra("module") != null) {
			MemberModuleObject module = (MemberModuleObject) getIntent().getSerializableExtra("module");
			GetPointRecordEvent event = new GetPointRecordEvent(mContext, module.moid, module.apid, LCRMUtility.getUserAccount(mContext).m_id, start);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
			
			mMoid = module.moid;
			mApid = module.apid;
		}
		
		mListView.setAdapter(mAdapter);
		
		// Refresh sends the current offset rather than 0, so it asks for the rows after those
		// already shown and the handler appends them; it does not reload from the start.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重新查詢
				GetPointRecordEvent event = new GetPointRecordEvent(mContext, mMoid, mApid, LCRMUtility.getUserAccount(mContext).m_id, start);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is used directly as an index into mPoints.
				Intent intent = new Intent(PointRecordActivity.this, PointDetailActivity.class);
				intent.putExtra("moid", mMoid);
				intent.putExtra("apid", mApid);
				intent.putExtra("p_id" ,mPoints.get(arg2).p_id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Handles replies from GetPointRecordEvent. Only what 10001 is parsed; any other code only
	 * ends the refresh state.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Only replies whose getClassName matches GetPointRecordEvent are handled here;
			// replies from other events are ignored.
			if (getClassName(msg).equals(GetPointRecordEvent.class.getName())) {
				if (msg.what == 10001) {
					// parse data from XML
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					try {
						builder = docBuilderFactory.newDocumentBuilder();
						InputSource inputSource = new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8")));
						Document document = builder.parse(inputSource);
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						// Each list element under the root becomes one PointObject filled from its
						// child nodes and is appended after the rows of earlier pages.
						for (int i = 0; i < nodes.getLength(); i++) {
							Element e = (Element) nodes.item(i);
							PointObject point = new PointObject();
							point.setDatas(e.getChildNodes());
							mPoints.add(point);
						}
						
						// Visibility depends on the whole accumulated list, so a later page with
						// zero rows still leaves earlier rows on screen.
						if (mPoints.size() > 0) {
                            mNoDataLayout.setVisibility(View.GONE);
                            mRecordLayout.setVisibility(View.VISIBLE);
                        } else {
                        	mNoDataLayout.setVisibility(View.VISIBLE);
    						mRecordLayout.setVisibility(View.GONE);
                        }
						
						// Status S401 overrides the visibility set above and shows the server
						// message, but only when no rows are loaded, so earlier pages stay
						// visible.
						if (root.getElementsByTagName("statusCode").item(0).getFirstChild()
                              .getNodeValue().equals("S401") && mPoints.isEmpty()) {
                      
						      String errorMsg = root.getElementsByTagName("message").item(0).getFirstChild().getNodeValue();
						      // no data
						      mNoDataLayout.setVisibility(View.VISIBLE);
						      mRecordLayout.setVisibility(View.GONE);
						      mMessage.setText(errorMsg);
                        }
						
						mListView.onRefreshComplete();
						// cp is the number of rows in this reply and page is the page size the
						// server reports; a short page means the end was reached, so further
						// refresh is turned off. Example: page 10 and 10 rows keeps refresh on,
						// while page 10 and 4 rows turns it off.
						int cp = nodes.getLength();
						int page = 0;
						// A missing or non-numeric page element leaves page at 0, so cp < page is
						// never true and refresh stays enabled.
						try{
							 Element pageElement = (Element) root.getElementsByTagName("page").item(0);
							 page = Integer.valueOf(pageElement.getFirstChild().getNodeValue());
						}catch (Exception e) {
						}
						
						if(cp < page)
						{
							mListView.setRefreshable(false);
						}
						else
						{
							mListView.setRefreshable(true);
						}
						
						// Advances the offset for the next refresh: start "10" plus 4 rows gives
						// "14".
						start = Integer.toString(Integer.valueOf(start)+cp);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
					// Runs after the try block, so the list is redrawn even when one of the caught
					// parse exceptions stopped rows from being added.
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.onRefreshComplete();
				}
			}
		}
		
	};
	
	class ViewHolder {
		public TextView date;
		public TextView event;
		public TextView point;
	}

	/**
	 * Reads the enclosing activity's mPoints directly, so the rows shown match the list as the
	 * handler left it once notifyDataSetChanged runs.
	 */
	class PointAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public PointAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPoints.size();
		}

		/**
		 * Returns null here and 0 for ids because this screen indexes mPoints directly instead of
		 * asking the adapter for items.
		 */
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
			// Inflates a row only when no recycled view is offered; recycled views carry their
			// ViewHolder in the tag, so the view lookups run once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_point_record_item, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.point_date);
				holder.event = (TextView) convertView.findViewById(R.id.point_title);
				holder.point = (TextView) convertView.findViewById(R.id.point_point);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(mPoints.get(position).date);
			holder.event.setText(mPoints.get(position).event);
			// A calculate value of "1" marks a deduction: points "50" shows as "-50" in the
			// top-bar text color, while other values show "50" unsigned in red.
			if(mPoints.get(position).calculate.equals("1"))
			{
				Resources res =  mContext.getResources();
				holder.point.setTextColor(res.getColor(R.color.branch_top_bar_text));
				holder.point.setText("-" + mPoints.get(position).points);
			}
			else
			{
				Resources res =  mContext.getResources();
				holder.point.setTextColor(res.getColor(android.R.color.holo_red_light));
				holder.point.setText(mPoints.get(position).points);
			}
				
			return convertView;
		}
	}
}
