/*
 * Builds a house search filter screen. It fetches the filter rows as XML through
 * ConnectionService, shows them in a list, lets the user set a value for each row, and on search
 * writes a query string and a copy of the rows to Utility before finishing with RESULT_OK. Every
 * request reports back to the one EventHandler, mHandler, which tells replies apart by event class
 * name. For area replies it also branches on msg.arg1 values 0 to 3, the same numbers this class
 * passes to setInfoType. Rows with hu_check_type 1 or 2 are edited in HouseSearchTwoActivity and
 * come back through onActivityResult, type 3 rows in a min/max range dialog, and type 0 in a
 * state, city, area location dialog. mSelectIndex, mSelectLocationType and mSelectLevel are shared
 * by the adapters, the handler and the dialogs, so each must be set before the code that reads it
 * runs.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import tw.dorlenor.com.a703.connection.event.GetAreaEvent;
import tw.dorlenor.com.a703.connection.event.GetHouseSearchOneEvent;
import tw.dorlenor.com.a703.connection.event.GetHouseSearchTwoEvent;
import tw.dorlenor.com.a703.object.AreaObject;
import tw.dorlenor.com.a703.object.HouseSearchOneObject;
import tw.dorlenor.com.a703.object.HouseSearchTwoObject;
import tw.dorlenor.com.a703.object.RangeObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.MyListView;

/**
 * The activity is also the click listener for the search and back buttons; row clicks use their
 * own listeners.
 */
public class HouseSearchOneActivity extends BaseActivity implements OnClickListener {
	private MyListView mList;
	private List<HouseSearchOneObject> mContent;
	private Button mSearch, mBack;
	private DetailAdapter mAdapter;
	private DetailRangeAdapter mMinAdapter, mMaxAdapter;
	private CityAdapter mLocationAdapter;
	private Context mContext;
	/**
	 * Read from the launching Intent in onCreate and passed unchanged into every request this
	 * screen sends.
	 */
	private String aid, apid, moid, cid, sl_id;
	/**
	 * Position in mContent of the row being edited. DetailRangeAdapter and onActivityResult read
	 * it, so a row click sets it before opening the range dialog or the second screen.
	 */
	private int mSelectIndex = 0;
	/**
	 * Level shown by the location list. CityAdapter uses it both to choose which name field to
	 * draw and to decide what a tap does.
	 */
	private int mSelectLocationType = 0;
	/**
	 * Ids of the location chain the user is walking through. They are copied into the mSelect ids
	 * only when an area is tapped.
	 */
	private String smcoid = "", smsid = "", smcid = "", smaid = "";
	public static final int RESQUEST_SETFIELTER = 1001;
	/**
	 * Location ids sent with the search. They start as "1" and are replaced by the server's
	 * default row, by a cached search, or by an area tap.
	 */
	private String mSelectSmcid = "1", mSelectSmaid = "1", mSelectSmcoid = "1", mSelectSmsid = "1";
	/**
	 * "0" means unset. Non-zero coordinates stored in Utility win over the server defaults, both
	 * in onCreate and in the first reply.
	 */
	private String mSelectLat = "0", mSelectLng = "0";
	/**
	 * One list per location level. The location adapter holds a reference to one of these lists,
	 * so clearing and refilling it changes what the open dialog shows.
	 */
	private List<AreaObject> mStateObjs, mCityObjs, mAreaObjs;
	private Dialog mLocationDialog;
	private static final int SELECT_STATE = 0;
	private static final int SELECT_CITY = 1;
	private static final int SELECT_AREA = 2;
	private Dialog mSelectDialog;
	/**
	 * Single callback for the filter row, option and area requests. Only messages whose what is
	 * 10001 are parsed; any other value is ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetHouseSearchOneEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						String xml = (String) msg.obj;
						// The reply string is encoded back to UTF-8 bytes and parsed with DOM.
						// Each list element becomes one row, appended in document order.
						byte[] b = xml.getBytes("utf-8");
						ByteArrayInputStream bis = new ByteArrayInputStream(b);
						Document doc = dombuilder.parse(new InputSource(bis));
						Element root = doc.getDocumentElement();
						NodeList datas = root.getElementsByTagName("list");
						for (int i = 0; i < datas.getLength(); i++) {
							Element dataContent = (Element) datas.item(i);
							HouseSearchOneObject data = new HouseSearchOneObject();
							data.setHouseSearchData(dataContent.getChildNodes());
							mContent.add(data);
							// Each row that is not the location row needs its own option request.
							// The loop index is sent with it and comes back as msg.arg1, so the
							// reply is stored in the matching row.
							if (!data.hu_check_type.equals("0")) {
								GetHouseSearchTwoEvent event = new GetHouseSearchTwoEvent(HouseSearchOneActivity.this, aid, apid, moid, cid,
										data.hu_id);
								event.setHandler(mHandler);
								event.setIndex(i);
								ConnectionService.getInstance().addAction(event);
							}
							// The type 0 row carries the server's default location. For example,
							// default_smcid "12" becomes mSelectSmcid "12" unless the user later
							// taps an area.
							if (data.hu_check_type.equals("0")) {
								mSelectSmcid = data.default_smcid;
								mSelectSmaid = data.default_smaid;
								mSelectSmcoid = data.default_smcoid;
								mSelectSmsid = data.default_smsid;
								// The row's coordinates are used only while Utility still holds
								// "0" for that coordinate.
								if (Utility.getSearchAreaLat().equals("0"))
									mSelectLat = data.lat;
								if (Utility.getSearchAreaLng().equals("0"))
									mSelectLng = data.lng;
							}

						}

						// One refresh after all rows are added. The option lists of the rows fill
						// in later, as their own replies arrive.
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetHouseSearchTwoEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						String xml = (String) msg.obj;
						byte[] b = xml.getBytes("utf-8");
						ByteArrayInputStream bis = new ByteArrayInputStream(b);
						Document doc = dombuilder.parse(new InputSource(bis));
						Element root = doc.getDocumentElement();

						NodeList datas = root.getElementsByTagName("list");

						// The presence of list elements decides the reply's shape. With them, it
						// is an option list for a type 1 or 2 row. Without them, it is read as
						// list_min and list_max ranges for a type 3 row.
						if (datas.getLength() > 0) {
							for (int i = 0; i < datas.getLength(); i++) {
								Element dataContent = (Element) datas.item(i);

								HouseSearchTwoObject data = new HouseSearchTwoObject();
								data.setHouseSearchData(dataContent.getChildNodes());
								// A set_default of "1" preselects the option. The null check
								// covers replies that lack the field.
								if (data.set_default != null && data.set_default.equals("1"))
									data.isSelect = true;
								// msg.arg1 is the row index set with setIndex when the request was
								// queued.
								mContent.get(msg.arg1).list.add(data);

							}
						} else {
							datas = root.getElementsByTagName("list_min");
							for (int i = 0; i < datas.getLength(); i++) {
								Element dataContent = (Element) datas.item(i);

								RangeObject data = new RangeObject();
								data.setRangeData(dataContent.getChildNodes());
								if (data.set_default != null && data.set_default.equals("1"))
									data.isSelect = true;
								mContent.get(msg.arg1).rangeMinList.add(data);

							}
							datas = root.getElementsByTagName("list_max");
							for (int i = 0; i < datas.getLength(); i++) {
								Element dataContent = (Element) datas.item(i);

								RangeObject data = new RangeObject();
								data.setRangeData(dataContent.getChildNodes());
								if (data.set_default != null && data.set_default.equals("1"))
									data.isSelect = true;
								mContent.get(msg.arg1).rangeMaxList.add(data);
							}
						}

						// Redraws the list so the row text shows the default selections just
						// loaded.
						mAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetAreaEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
					DocumentBuilder dombuilder;
					try {
						dombuilder = domfac.newDocumentBuilder();
						String xml = (String) msg.obj;
						byte[] b = xml.getBytes("utf-8");
						ByteArrayInputStream bis = new ByteArrayInputStream(b);
						Document doc = dombuilder.parse(new InputSource(bis));
						Element root = doc.getDocumentElement();
						NodeList datas = root.getElementsByTagName("list");

						// Step 0 only reads the first smcoid element and chains a step 1 request
						// with it; no list is stored. Without an smcoid element the chain stops
						// here.
						if (msg.arg1 == 0) {
							NodeList items = root.getElementsByTagName("smcoid");
							if (items.getLength() > 0) {
								Element name = (Element) items.item(0);
								smcoid = name.getFirstChild().getNodeValue();
								GetAreaEvent event = new GetAreaEvent(mContext, aid, sl_id, smcoid, null, null, null);
								event.setInfoType(1);
								event.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event);
							}
						} else if (msg.arg1 == 1) {
							NodeList items = root.getElementsByTagName("smsid");
							mSelectLocationType = SELECT_STATE;
							if (items.getLength() > 0) {
								Element name = (Element) items.item(0);
								smsid = name.getFirstChild().getNodeValue();

								// When smsid equals smcoid and Utility.isTaiwan() is true, the
								// state level is skipped. A step 2 city request is sent, and the
								// return leaves mStateObjs untouched.
								if (smsid.equals(smcoid) && Utility.isTaiwan()) {
									GetAreaEvent event = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, null, null);
									event.setInfoType(2);
									event.setHandler(mHandler);
									ConnectionService.getInstance().addAction(event);
									return;
								}

								// The list is cleared before refilling so a repeated reply cannot
								// add duplicates. The adapter shares this object, so it sees the
								// new contents.
								if (mStateObjs.isEmpty() == false) {
									mStateObjs.clear();
								}

								for (int i = 0; i < datas.getLength(); i++) {
									Element dataContent = (Element) datas.item(i);

									AreaObject data = new AreaObject();
									data.setAreaData(dataContent.getChildNodes());

									mStateObjs.add(data);

								}

								mLocationAdapter.setCityDatas(mStateObjs);
								mLocationAdapter.notifyDataSetChanged();
							}
						} else if (msg.arg1 == 2) {
							if (mCityObjs.isEmpty() == false) {
								mCityObjs.clear();
							}
							// Step 2 fills the city level and points the location list at it.
							mSelectLocationType = SELECT_CITY;
							for (int i = 0; i < datas.getLength(); i++) {
								Element dataContent = (Element) datas.item(i);

								AreaObject data = new AreaObject();
								data.setAreaData(dataContent.getChildNodes());

								mCityObjs.add(data);

							}

							mLocationAdapter.setCityDatas(mCityObjs);
							mLocationAdapter.notifyDataSetChanged();
						} else if (msg.arg1 == 3) {
							if (mAreaObjs.isEmpty() == false) {
								mAreaObjs.clear();
							}

							// Step 3 moves one level deeper. mSelectLevel lets the dialog's back
							// button count its way back, and the button is shown now that there is
							// a level to return to.
							mSelectLevel++;
							mSelectLocationType = SELECT_AREA;
							mDialogBack.setVisibility(View.VISIBLE);
							for (int i = 0; i < datas.getLength(); i++) {
								Element dataContent = (Element) datas.item(i);

								AreaObject data = new AreaObject();
								data.setAreaData(dataContent.getChildNodes());

								mAreaObjs.add(data);

							}

							mLocationAdapter.setCityDatas(mAreaObjs);
							mLocationAdapter.notifyDataSetChanged();

							// The current city and area lists are handed to Utility after each
							// area reply.
							Utility.setLocationList(mCityObjs, mAreaObjs);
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
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_level_one);

		// The lists are created before any request is queued, because replies add to them.
		mContent = new ArrayList<HouseSearchOneObject>();

		mStateObjs = new ArrayList<AreaObject>();
		mCityObjs = new ArrayList<AreaObject>();
		mAreaObjs = new ArrayList<AreaObject>();

		// A stored search position other than "0" replaces the "0" defaults and blocks the server
		// row's coordinates later.
		if (Utility.getSearchAreaLat().equals("0") == false)
			mSelectLat = Utility.getSearchAreaLat();
		if (Utility.getSearchAreaLng().equals("0") == false)
			mSelectLng = Utility.getSearchAreaLng();
		mContext = this;
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		cid = getIntent().getStringExtra("cid");
		sl_id = getIntent().getStringExtra("sl_id");

		mList = (MyListView) findViewById(R.id.search_list);
		mSearch = (Button) findViewById(R.id.start_search);
		mBack = (Button) findViewById(R.id.btn_back);

		// Adapters and dialogs exist before the requests below are queued, since the replies call
		// notifyDataSetChanged and setCityDatas on them.
		mLocationAdapter = new CityAdapter(this);
		mLocationDialog = new Dialog(HouseSearchOneActivity.this, R.style.CustomDialogTheme);
		mAdapter = new DetailAdapter(this);
		mMinAdapter = new DetailRangeAdapter(this);
		// Two instances of the same adapter, one per side of the range dialog. The range type
		// picks which list of the current row each one shows.
		mMinAdapter.setRangeType(DetailRangeAdapter.MiN_RANGE);
		mMaxAdapter = new DetailRangeAdapter(this);
		mMaxAdapter.setRangeType(DetailRangeAdapter.MAX_RANGE);
		mList.setAdapter(mAdapter);

		mSearch.setOnClickListener(this);
		mBack.setOnClickListener(this);

		// Cached rows from an earlier search are reused with their selections, and no new fetch is
		// made. The location ids of that search are restored with them.
		if (Utility.getSearchContent().size() == 0) {
			GetHouseSearchOneEvent event = new GetHouseSearchOneEvent(this, aid, apid, moid, cid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			// The new object made on each pass is replaced at once by the cached row, and the
			// cached row is what gets added.
			for (int i = 0; i < Utility.getSearchContent().size(); i++) {
				HouseSearchOneObject data = new HouseSearchOneObject();
				data = Utility.getSearchContent().get(i);
				mContent.add(data);
			}
			mSelectSmcid = Utility.getSearchCity();
			mSelectSmaid = Utility.getSearchArea();
			mSelectSmcoid = Utility.getSearchCounty();
			mSelectSmsid = Utility.getSearchState();
		}

		// The location chain always starts from step 0 with no ids, whether the rows were fetched
		// or restored from the cache.
		GetAreaEvent event = new GetAreaEvent(this, aid, sl_id, null, null, null, null);
		event.setInfoType(0);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		// Dialog that hosts the min/max range lists for type 3 rows.
		mSelectDialog = new Dialog(HouseSearchOneActivity.this, R.style.CustomDialogTheme);
	}

	/**
	 * Only resultCode is checked, so any RESULT_OK return updates the row at mSelectIndex. For
	 * example, selected options ("A", husi_id "3") and ("B", "5") give value "A,B" and selectItem
	 * "3,5".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// The row takes the list the second screen worked on, as published through
			// Utility.setSearchList and read back here.
			mContent.get(mSelectIndex).list = Utility.getSearchList();
			// selectItem is emptied so the loop below rebuilds it from scratch instead of
			// appending to old ids.
			if (mContent.get(mSelectIndex).selectItem.equals("") == false)
				mContent.get(mSelectIndex).selectItem = "";
			List<HouseSearchTwoObject> open = new ArrayList<HouseSearchTwoObject>();
			for (int j = 0; j < mContent.get(mSelectIndex).list.size(); j++) {
				if (mContent.get(mSelectIndex).list.get(j).isSelect) {
					open.add(mContent.get(mSelectIndex).list.get(j));
				}
			}
			String temp = "";
			for (int j = 0; j < open.size(); j++) {
				temp += open.get(j).set_value + ",";
				mContent.get(mSelectIndex).selectItem += open.get(j).husi_id + ",";
			}

			if (temp.endsWith(","))
				temp = (String) temp.subSequence(0, temp.length() - 1);

			if (mContent.get(mSelectIndex).selectItem.endsWith(","))
				mContent.get(mSelectIndex).selectItem = (String) mContent.get(mSelectIndex).selectItem.subSequence(0,
						mContent.get(mSelectIndex).selectItem.length() - 1);

			mContent.get(mSelectIndex).value = temp;

			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * The search button turns every non-location row into query parts, stores them in Utility and
	 * finishes. The back button finishes without setting a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_search:
			// reset_one collects "hu_id~husi_id," pairs for option rows, hu_set_id collects range
			// entries, and sys_id collects ids joined by commas.
			String hu_set_id = "", sys_id = "", reset_one = "";
			for (int i = 0; i < mContent.size(); i++) {
				if (mContent.get(i).hu_check_type.equals("0") == false) {
					// hu_check_type must be numeric here; any other text makes parseInt throw
					// NumberFormatException.
					switch (Integer.parseInt(mContent.get(i).hu_check_type)) {
					case 1:
						for (int j = 0; j < mContent.get(i).list.size(); j++) {
							if (mContent.get(i).list.get(j).isSelect) {
								if (mContent.get(i).list.get(j).husi_id.equals("0"))
									reset_one += mContent.get(i).hu_id + "~0,";
								else
									reset_one += mContent.get(i).hu_id + "~" + mContent.get(i).list.get(j).husi_id + ",";
							}
						}
						break;
					// Type 2 entries are built the same way as type 1, so the string ends with one
					// trailing comma after this case.
					case 2:
						for (int j = 0; j < mContent.get(i).list.size(); j++) {
							if (mContent.get(i).list.get(j).isSelect) {
								if (mContent.get(i).list.get(j).husi_id.equals("0"))
									reset_one += mContent.get(i).hu_id + "~0,";
								else
									reset_one += mContent.get(i).hu_id + "~" + mContent.get(i).list.get(j).husi_id + ",";
							}
						}
						if (reset_one.endsWith(","))
							reset_one = (String) reset_one.subSequence(0, reset_one.length() - 1);
						reset_one += ",";
						break;
					// Range entry format, for example hu_id "7" with min (id "2", value "100") and
					// max (id "5", value "500"): "7~2~5_100~500,". A side with nothing selected
					// contributes empty strings.
					case 3:
						String minT = "", maxT = "";
						String id1 = "", id2 = "";
						if (minT.equals("0") == false || maxT.equals("0") == false)
							sys_id += mContent.get(i).sys_id + ",";
						for (int j = 0; j < mContent.get(i).rangeMinList.size(); j++) {
							if (mContent.get(i).rangeMinList.get(j).isSelect) {

								id1 = mContent.get(i).rangeMinList.get(j).hu_min_id;
								minT = mContent.get(i).rangeMinList.get(j).value_min;

							}
						}

						for (int j = 0; j < mContent.get(i).rangeMaxList.size(); j++) {
							if (mContent.get(i).rangeMaxList.get(j).isSelect) {
								id2 = mContent.get(i).rangeMaxList.get(j).hu_max_id;
								maxT = mContent.get(i).rangeMaxList.get(j).value_max;
							}
						}
						// If either side is "all", the whole entry collapses to zeros:
						// "7~0~0_0~0,".
						if (minT.equals("all") || maxT.equals("all")) {
							minT = "0";
							maxT = "0";
							id1 = "0";
							id2 = "0";
						}
						hu_set_id += mContent.get(i).hu_id + "~" + id1 + "~" + id2 + "_" + minT + "~" + maxT + ",";

						break;
					default:
						break;
					}
				}
			}

			// Only the last trailing comma is removed from each part; reset_one keeps its comma as
			// the joiner to hu_set_id.
			if (hu_set_id.endsWith(","))
				hu_set_id = (String) hu_set_id.subSequence(0, hu_set_id.length() - 1);

			if (sys_id.endsWith(","))
				sys_id = (String) sys_id.subSequence(0, sys_id.length() - 1);

			// For example, "3~4," + "7~2~5_100~500" + "&sys_id_sum=" + "9" gives
			// "3~4,7~2~5_100~500&sys_id_sum=9".
			reset_one = reset_one + hu_set_id + "&sys_id_sum=" + sys_id;

			Utility.setSearchData(reset_one, mSelectSmcoid, mSelectSmsid, mSelectSmcid, mSelectSmaid, mSelectLat, mSelectLng);
			// The cache is rebuilt from copies made with setAllDatas, so the next onCreate takes
			// the cached branch and restores these selections.
			Utility.clearSearchContent();
			for (int i = 0; i < mContent.size(); i++) {
				HouseSearchOneObject data = new HouseSearchOneObject();
				data.setAllDatas(mContent.get(i));
				Utility.addSearchContent(data);
			}

			setResult(Activity.RESULT_OK);
			finish();
			break;
		// No setResult call here, so the caller receives Activity's default RESULT_CANCELED.
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * One list row per entry in mContent. getItem and getItemId are not used by this screen and
	 * return null and 0.
	 */
	class DetailAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public DetailAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mContent.size();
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
		public View getView(final int pos, View convertView, ViewGroup group) {
			ViewHolder holder = null;
			// A recycled view that is a plain TextView has no holder tag, so a new row view is
			// inflated instead.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_house_search_detail_item, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.detail_name);
				holder.value = (TextView) convertView.findViewById(R.id.detail_value);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.data_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mContent.get(pos).hu_set_name);
			switch (Integer.parseInt(mContent.get(pos).hu_check_type)) {
			// Type 0 text is set only when the row has a value, such as the label written after an
			// area tap.
			case 0:
				if (mContent.get(pos).value.equals("") == false)
					holder.value.setText(mContent.get(pos).value);
				break;
			// Types 1 and 2 show the set_value of every selected option, joined by commas, for
			// example "A,B".
			case 1:
			case 2:
				String temp = "";
				for (int k = 0; k < mContent.get(pos).list.size(); k++) {
					if (mContent.get(pos).list.get(k).isSelect) {
						temp += mContent.get(pos).list.get(k).set_value + ",";
					}
				}
				if (temp.endsWith(","))
					temp = (String) temp.subSequence(0, temp.length() - 1);

				holder.value.setText(temp);
				break;
			// Type 3 shows "min ~ max", for example "100 ~ 500". With no min selected, the text
			// starts " ~ 500".
			case 3:
				String item = "";
				for (int k = 0; k < mContent.get(pos).rangeMinList.size(); k++) {
					if (mContent.get(pos).rangeMinList.get(k).isSelect) {
						item = mContent.get(pos).rangeMinList.get(k).value_min;
						if (mContent.get(pos).rangeMinList.get(k).hu_min_id.equals("0")) {

						}
					}
				}

				for (int k = 0; k < mContent.get(pos).rangeMaxList.size(); k++) {
					if (mContent.get(pos).rangeMaxList.get(k).isSelect) {
						item += " ~ " + mContent.get(pos).rangeMaxList.get(k).value_max;
						if (mContent.get(pos).rangeMaxList.get(k).hu_max_id.equals("0")) {

						}
					}
				}

				holder.value.setText(item);
				break;
			default:
				break;
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mSelectIndex is set first because the range adapters and onActivityResult
					// read it to find this row.
					mSelectIndex = pos;
					switch (Integer.parseInt(mContent.get(pos).hu_check_type)) {
					case 0:
						mSelectLevel = 0;
						// The dialog opens at the city list under the same condition that made the
						// handler skip the state level.
						if (smcoid.equals(smsid) && Utility.isTaiwan()) {
							mSelectLocationType = SELECT_CITY;
							mLocationAdapter.setCityDatas(mCityObjs);
						} else {
							mSelectLocationType = SELECT_STATE;
							mLocationAdapter.setCityDatas(mStateObjs);
						}
						// The location dialog itself is built in mSpecHandler.
						mSpecHandler.sendEmptyMessage(0);
						break;
					case 1:
						// The row's option list is shared through Utility, and the second screen's
						// result comes back to onActivityResult under RESQUEST_SETFIELTER.
						Utility.setSearchList(mContent.get(pos).list);
						Intent it1 = new Intent(HouseSearchOneActivity.this, HouseSearchTwoActivity.class);
						it1.putExtra("type", 1);
						it1.putExtra("title", mContent.get(pos).hu_set_name);
						startActivityForResult(it1, RESQUEST_SETFIELTER);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 2:
						Utility.setSearchList(mContent.get(pos).list);
						Intent it2 = new Intent(HouseSearchOneActivity.this, HouseSearchTwoActivity.class);
						it2.putExtra("type", 2);
						it2.putExtra("title", mContent.get(pos).hu_set_name);
						startActivityForResult(it2, RESQUEST_SETFIELTER);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					case 3:
						LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(R.layout.view_house_search_range_dialog, null);
						ListView minList = (ListView) view.findViewById(R.id.min_list);
						ListView maxList = (ListView) view.findViewById(R.id.max_list);
						Button mConfirm = (Button) view.findViewById(R.id.confirm);
						// selectIndex is reset because getView records the selected position while
						// drawing. The first tap then clears that item before marking the new one.
						mMinAdapter.selectIndex = -1;
						mMaxAdapter.selectIndex = -1;
						minList.setAdapter(mMinAdapter);
						maxList.setAdapter(mMaxAdapter);

						mConfirm.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Confirm only closes and refreshes, since the range adapters
								// already wrote the selection flags into the row's lists on each
								// tap.
								if (mSelectDialog.isShowing())
									mSelectDialog.dismiss();
								mAdapter.notifyDataSetChanged();
							}
						});
						if (view != null) {
							mSelectDialog.setContentView(view);
							mSelectDialog.show();
						}

						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView name, value;
		RelativeLayout layout;
	}

	/**
	 * Lists one side of the range options of the row at mSelectIndex. One instance is used per
	 * side.
	 */
	class DetailRangeAdapter extends BaseAdapter {

		public static final int MiN_RANGE = 1;
		public static final int MAX_RANGE = 0;
		int type;
		Context mContext;
		LayoutInflater mInflater;
		/**
		 * Position of the item marked selected, as last seen while drawing or tapping; -1 means
		 * none is known yet.
		 */
		int selectIndex = -1;

		public DetailRangeAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setRangeType(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// The count follows mSelectIndex, so the same adapter serves whichever range row was
			// opened.
			switch (type) {
			case MAX_RANGE:
				return mContent.get(mSelectIndex).rangeMaxList.size();
			case MiN_RANGE:
				return mContent.get(mSelectIndex).rangeMinList.size();

			default:
				return 0;
			}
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
		public View getView(final int pos, View convertView, ViewGroup group) {
			ViewDetailHolder mHolder = null;
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_range_list_item, null);
				mHolder = new ViewDetailHolder();
				mHolder.name = (TextView) convertView.findViewById(R.id.detail_name);
				mHolder.value = (TextView) convertView.findViewById(R.id.detail_value);
				mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.data_layout);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewDetailHolder) convertView.getTag();
			}

			switch (type) {
			case MAX_RANGE:
				mHolder.name.setText(mContent.get(mSelectIndex).rangeMaxList.get(pos).value_max);
				// Drawing a selected item records its position so the next tap can unmark it.
				if (mContent.get(mSelectIndex).rangeMaxList.get(pos).isSelect) {
					selectIndex = pos;
					mHolder.layout.setBackgroundColor(Color.parseColor("#def6f8"));
				} else {
					mHolder.layout.setBackgroundColor(Color.WHITE);
				}
				break;
			case MiN_RANGE:
				mHolder.name.setText(mContent.get(mSelectIndex).rangeMinList.get(pos).value_min);
				if (mContent.get(mSelectIndex).rangeMinList.get(pos).isSelect) {
					selectIndex = pos;
					mHolder.layout.setBackgroundColor(Color.parseColor("#def6f8"));
				} else {
					mHolder.layout.setBackgroundColor(Color.WHITE);
				}
				break;
			default:
				break;
			}

			mHolder.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keeps single selection per side: the previously known item is unmarked, then
					// the tapped item is marked.
					switch (type) {
					case MAX_RANGE:
						if (selectIndex != -1) {
							mContent.get(mSelectIndex).rangeMaxList.get(selectIndex).isSelect = false;
						}

						mContent.get(mSelectIndex).rangeMaxList.get(pos).isSelect = true;
						selectIndex = pos;
						break;
					case MiN_RANGE:
						if (selectIndex != -1) {
							mContent.get(mSelectIndex).rangeMinList.get(selectIndex).isSelect = false;
						}

						mContent.get(mSelectIndex).rangeMinList.get(pos).isSelect = true;
						selectIndex = pos;
						break;
					default:
						break;
					}

					// Redraws so the highlight moves to the tapped item.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	class ViewDetailHolder {
		TextView name, value;
		RelativeLayout layout;
	}

	/**
	 * Shows whichever level list setCityDatas last gave it; the list is held by reference, not
	 * copied.
	 */
	class CityAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		private List<AreaObject> showList;

		public CityAdapter(Context context) {
			showList = new ArrayList<AreaObject>();
			// This class has no mContext field of its own, so this line sets the activity's
			// mContext.
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setCityDatas(List<AreaObject> list) {
			showList = list;
		}

		@Override
		public int getCount() {
			return showList.size();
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
		public View getView(final int pos, View convertView, ViewGroup group) {
			// A new view is inflated for every position; convertView is never reused.
			convertView = mInflater.inflate(R.layout.view_area_list_item, null);
			ViewCityHolder mHolder = new ViewCityHolder();
			mHolder.name = (TextView) convertView.findViewById(R.id.area_name);
			mHolder.layout = (RelativeLayout) convertView.findViewById(R.id.area_layout);
			convertView.setTag(mHolder);
			Log.d("@@@", "mSelectLocationType:" + mSelectLocationType);
			Log.d("@@@", "showList.get(position):" + showList.get(pos).toString());
			// The same AreaObject type serves all three levels, and only the field for the current
			// level is shown.
			switch (mSelectLocationType) {
			case SELECT_STATE:
				mHolder.name.setText(showList.get(pos).state);
				break;
			case SELECT_CITY:
				mHolder.name.setText(showList.get(pos).city);
				break;
			case SELECT_AREA:
				mHolder.name.setText(showList.get(pos).area);
				break;
			default:
				break;
			}

			mHolder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A tap moves one level down. State sends a step 2 request, city sends a step
					// 3 request, and area commits the choice. The handler then fills the next
					// list.
					switch (mSelectLocationType) {
					case SELECT_STATE:
						mSelectLocationType = SELECT_CITY;
						mTmpState = showList.get(pos).state;
						smsid = showList.get(pos).smsid;
						GetAreaEvent event = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, null, null);
						event.setInfoType(2);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						break;
					case SELECT_CITY:
						mTmpCity = showList.get(pos).city;
						smcid = showList.get(pos).smcid;
						mSelectLocationType = SELECT_AREA;
						GetAreaEvent event2 = new GetAreaEvent(mContext, aid, sl_id, smcoid, smsid, smcid, null);
						event2.setInfoType(3);
						event2.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event2);
						break;
					case SELECT_AREA:
						smaid = showList.get(pos).smaid;
						mTmpArea = showList.get(pos).area;
						// Only an area tap copies the walked ids and the area's coordinates into
						// the values used by the search.
						mSelectSmcid = smcid;
						mSelectSmaid = smaid;
						mSelectSmcoid = smcoid;
						mSelectSmsid = smsid;
						mSelectLat = showList.get(pos).lat;
						mSelectLng = showList.get(pos).lng;
						// The label joins the chosen names with spaces, for example "S C A". When
						// the state level was skipped, mTmpState is "" and the label starts with a
						// space.
						mSelectLoc = mTmpState + " " + mTmpCity + " " + mTmpArea;

						// The label goes into the first row of mContent, and the DetailAdapter
						// shows it for type 0.
						mContent.get(0).value = mSelectLoc;

						mAdapter.notifyDataSetChanged();
						if (mLocationDialog.isShowing())
							mLocationDialog.dismiss();
						// The names are cleared so the next walk through the dialog starts with
						// empty parts.
						mTmpState = "";
						mTmpCity = "";
						mTmpArea = "";
						mSelectLoc = "";

						break;
					default:
						break;
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Names picked at each level, kept across taps until an area is chosen.
	 */
	private String mSelectLoc = "";
	private String mTmpState = "";
	private String mTmpCity = "";
	private String mTmpArea = "";
	/**
	 * Assigned each time mSpecHandler builds the location dialog.
	 */
	RelativeLayout mDialogBack;
	TextView mDialogTitle;
	/**
	 * Depth inside the location dialog: set to 0 when the location row is tapped, raised by the
	 * step 3 reply, lowered by the back button. The back button is hidden at 0.
	 */
	int mSelectLevel = 0;

	class ViewCityHolder {
		TextView name, address;
		RelativeLayout layout;
	}

	/**
	 * Builds and shows the location dialog when it gets a message. The layout is inflated again on
	 * each message into a new RelativeLayout.
	 */
	Handler mSpecHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			RelativeLayout view = new RelativeLayout(mContext);

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_housesearch_subspec_dialog, view, true);

			ListView list = (ListView) view.findViewById(R.id.dialog_type_list);
			mDialogBack = (RelativeLayout) view.findViewById(R.id.btn_back);
			mDialogTitle = (TextView) view.findViewById(R.id.dialog_title);

			// A dialog still showing is closed before its content view is replaced.
			if (mLocationDialog.isShowing())
				mLocationDialog.dismiss();

			// The dialog opens at the top level, where there is nothing to go back to.
			mDialogBack.setVisibility(View.GONE);

			list.setAdapter(mLocationAdapter);
			mLocationAdapter.notifyDataSetChanged();

			mDialogBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back always returns to the city list, the only level that leads to areas.
					mSelectLevel--;
					mSelectLocationType = SELECT_CITY;
					mLocationAdapter.setCityDatas(mCityObjs);
					mLocationAdapter.notifyDataSetChanged();
					if (mSelectLevel == 0)
						mDialogBack.setVisibility(View.GONE);
				}
			});

			// The content fills the dialog in both directions.
			mLocationDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			mLocationDialog.show();

		}
	};
}
