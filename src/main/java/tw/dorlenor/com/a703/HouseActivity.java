/*
 * Shows houses from a server either as markers on a Google map or as a paged, pull-to-refresh
 * list, and switches between the two with a tab. Requests are queued on ConnectionService as
 * GetHouseListEvent, or as HouseQueryEvent once a search result has turned the filter on. Replies
 * come back to mHandler as XML: the list path (type 1) appends pages to mHouseList, and the map
 * path (type 2) redraws all markers. onMapReady starts mapHandler's location polling. After that,
 * camera moves drive the map requests. The shared location, cid, start_count and the index-aligned
 * lists mHouseMapList, mLocList and mImages tie the callbacks together.
 */
package tw.dorlenor.com.a703;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import tw.dorlenor.com.a703.connection.event.GetHouseListEvent;
import tw.dorlenor.com.a703.connection.event.HouseQueryEvent;
import tw.dorlenor.com.a703.object.HouseObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * The map tab counts as active while mTab is selected, and onClick and onActivityResult switch
 * views based on that flag.
 */
public class HouseActivity extends FragmentActivity implements
		OnMapReadyCallback, View.OnClickListener {

	private GoogleMap mMap;
	/**
	 * Counts failed location reads in mapHandler; the shown code only ever increments it.
	 */
	private int detectTimes;
	private LocationManager mLocationMgr;
	private Criteria criteria;
	/**
	 * Own position from the map. It is replaced by a 0,0 placeholder after the last failed read,
	 * or when a map reply arrives while it is still null. The camera listener does nothing while
	 * it is null.
	 */
	private Location location;
	/**
	 * Center of the last camera view that sent a map request, compared against new views to skip
	 * small pans.
	 */
	private Location mTmpLocation;
	private float mTmpZoom;
	private Button mBack, mSearch;
	private TextView mTitle, mTabMap, mTabList, mBlankMsg;
	private RefreshListView mDataList;
	private RelativeLayout mMapLayout;
	private LinearLayout mTab;
	/**
	 * aid, apid, moid and title come from the starting intent. cid is overwritten from every
	 * reply, and mSl_Id from list replies; both are forwarded to the search and detail screens.
	 */
	private String aid, apid, cid, moid, mSl_Id, title;
	// 搜尋Filter是否有開啟
	private boolean mIsSearchFilter = false;
	// 房屋資料
	private HouseAdapter mAdapter;
	// 目前選擇的房屋
	private HouseObject mSelectObj;
	// 所有房屋資料
	private List<HouseObject> mHouseList = new ArrayList<HouseObject>();
	// 所有房屋地圖資料
	private List<HouseObject> mHouseMapList = new ArrayList<HouseObject>();
	// 所有房屋座標
	private List<LatLng> mLocList = new ArrayList<LatLng>();
	// 所有房屋照片
	private List<PicImageView> mImages = new ArrayList<PicImageView>();
	// 分頁設定
	private String start_count = "0";

	/**
	 * Center and full visible width in meters of the last requested camera view, kept as the
	 * strings sent to the server; they stay "0" until the camera first moves.
	 */
	private String showMapLat = "0", showMapLng = "0", showRange = "0";
	/**
	 * Search-area center filled in onActivityResult and used by filtered list requests and the
	 * filtered map-tab request.
	 */
	private String showListLat = "0", showListLng = "0";
	/**
	 * One MarkerOptions is reused for every marker, so position and icon must be set again before
	 * each addMarker.
	 */
	private MarkerOptions mMarker;
	private LatLng latLng;
	private PicImageView image;
	private EventInfoWindowAdapter mInfoAdapter;
	/**
	 * Icon URL of the house whose marker was clicked last, read by the info window.
	 */
	String iconUrl;
	private InterstitialAd interstitial;
	// 搜尋請求碼
	public final static int REQUEST_SEARCH = 1001;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the application-wide activity stack; onDestroy removes it again.
		AppMakerApplication.activityStack.add(this);
		setContentView(R.layout.activity_house);
		mTabMap = (TextView) findViewById(R.id.tab_map);
		mTabList = (TextView) findViewById(R.id.tab_list);
		mBlankMsg = (TextView) findViewById(R.id.blank_msg);
		mTab = (LinearLayout) findViewById(R.id.tab);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mMapLayout = (RelativeLayout) findViewById(R.id.map_layout);
		mDataList = (RefreshListView) findViewById(R.id.data_list);
		mBack = (Button) findViewById(R.id.btn_back);
		mSearch = (Button) findViewById(R.id.btn_search);
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady runs later, so mMap is null until then and map work is started from there.
		mapFragment.getMapAsync(this);
		mTabMap.setOnClickListener(this);
		mTabList.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mTab.setSelected(true);
		// 傳入的資料
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		title = getIntent().getStringExtra("title");
		mTitle.setText(title);
		mInfoAdapter = new EventInfoWindowAdapter();
		// 房屋資料的adapter
		mAdapter = new HouseAdapter(this);
		mDataList.setAdapter(mAdapter);
		// 建立marker
		mMarker = new MarkerOptions();

		// 下拉更新列表
		mDataList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			// Loads the next page from start_count as a list request (type 1); the filter flag
			// picks the query event.
			@Override
			public void onRefresh() {
				if (mIsSearchFilter) {
					HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
							HouseActivity.this, aid, apid, cid, moid,
							Utility.getSearchData(),
							Utility.getSearchCounty(),
							Utility.getSearchState(),
							Utility.getSearchCity(),
							Utility.getSearchArea(), showListLng,
							showListLat, showRange, start_count);
					houseQueryEvent.setHandler(mHandler);
					houseQueryEvent.setType(1);
					ConnectionService.getInstance().addAction(houseQueryEvent);
				} else {
					GetHouseListEvent event = new GetHouseListEvent(
							HouseActivity.this, aid, apid, moid, showMapLat,
							showMapLng, showRange, Integer.toString(1),
							start_count);
					event.setType(1);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppMakerApplication.activityStack.remove(this);

		// 清除搜尋資料及內容
		Utility.clearSearchContent();
		// Clears the shared search state in Utility, so a new instance of this screen starts
		// unfiltered.
		Utility.clearLoactionList();
		Utility.cleanSelectLocation();

	}

	// 取得位置訊息的handler, 取不到位置時每三秒重試, 最多六次
	Handler mapHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				// mMap is only set in onMapReady, which sends the first message, so the map is
				// ready by the time the message is handled.
				location = mMap.getMyLocation();
				if (location != null) {
					mTmpLocation = location;
					// clear() also removes house markers, so the coordinate and image lists are
					// emptied to match.
					mMap.clear();
					if (!mLocList.isEmpty()) {
						mLocList.clear();
					}
					if (!mImages.isEmpty()) {
						mImages.clear();
					}
					mMarker.position(new LatLng(location.getLatitude(),
							location.getLongitude()));
					mMarker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_now_location));
					mMap.addMarker(mMarker);
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(location.getLatitude(), location
									.getLongitude()), 13));

					// HouseQueryEvent takes longitude before latitude, unlike GetHouseListEvent.
					// Keep this order when adding calls.
					if (mIsSearchFilter) {
						HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
								HouseActivity.this, aid, apid, cid, moid,
								Utility.getSearchData(),
								Utility.getSearchCounty(),
								Utility.getSearchState(),
								Utility.getSearchCity(),
								Utility.getSearchArea(), showMapLng,
								showMapLat, showRange, null);
						houseQueryEvent.setHandler(mHandler);
						houseQueryEvent.setType(2);
						ConnectionService.getInstance().addAction(
								houseQueryEvent);
					}
				} else {
					detectTimes++;
					if (detectTimes < 6) {
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					} else { // 位置有問題
						if (location == null) {
							// Placeholder at 0,0 so later code reading location has a value. It
							// also lets the camera listener start sending requests.
							location = new Location("dummyprovider");
							location.setLatitude(0.0);
							location.setLongitude(0.0);
						}
						Toast.makeText(HouseActivity.this,
								getResources().getString(R.string.gps_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	// 網路通訊結果處理
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// 收到畫面資料後更新主視圖
			if (getClassName(msg).equals(GetHouseListEvent.class.getName())
					|| getClassName(msg)
							.equals(HouseQueryEvent.class.getName())) {
				// Only code 10001 is parsed; any other result only clears the pull-to-refresh
				// spinner.
				if (msg.what == 10001) {
					DocumentBuilder builder;
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {
						// msg.obj is the reply XML as a String; it is parsed from its UTF-8 bytes
						// into a DOM.
						builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));
						Element root = doc.getDocumentElement();
						// Each list2 element holds one house, and HouseObject.setHouseData reads
						// its child nodes.
						NodeList nList = root.getElementsByTagName("list2");
						// Called for every parsed reply, map replies included, before the switch.
						mDataList.onRefreshComplete();

						Element e = (Element) root
								.getElementsByTagName("cid").item(0);
						cid = e.getFirstChild().getNodeValue();
						// Case 1 is the list path and case 2 the map path, matching the setType
						// values the requests use.
						switch (msg.arg1) {
						// 取得列表資料
						case 1:
							if (nList.getLength() > 0) {
								int count = 0;
								if (root.getElementsByTagName("sl_id").item(0) != null) {
									e = (Element) root
											.getElementsByTagName("sl_id")
											.item(0);
									mSl_Id = e.getFirstChild().getNodeValue();
								}
								if (root.getElementsByTagName("count").item(0) != null) {
									e = (Element) root
											.getElementsByTagName("count")
											.item(0);
									count = Integer.valueOf(e.getFirstChild()
											.getNodeValue());
								}
								// Page size defaults to 8 when the reply has no page element.
								int page = 8;
								if (root.getElementsByTagName("page").item(0) != null) {
									e = (Element) root
											.getElementsByTagName("page")
											.item(0);

									page = Integer.valueOf(e.getFirstChild()
											.getNodeValue());
								}
								// Paging stops when the reply's count is below the page size.
								// Example with page 8: count 8 keeps refresh on and moves
								// start_count from "0" to "8". A following count of 3 turns
								// refresh off and sets start_count to "11".
								if (count < page) {
									mDataList.setRefreshable(false);
								} else {
									mDataList.setRefreshable(true);
								}
								int startCount = Integer
										.valueOf(start_count);
								start_count = Integer.toString(startCount
										+ count);
								
								mDataList.setVisibility(View.VISIBLE);
								mBlankMsg.setVisibility(View.GONE);
								for (int i = 0; i < nList.getLength(); i++) {
									Element element = (Element) nList.item(i);
									HouseObject houseObj = new HouseObject();
									houseObj.setHouseData(element
											.getChildNodes());
									mHouseList.add(houseObj);
								}
								mDataList.setVisibility(View.VISIBLE);
								mBlankMsg.setVisibility(View.GONE);
							} else {
								// An empty first page shows the blank message; an empty later page
								// leaves the shown rows unchanged.
								if (nList.getLength() == 0
										&& start_count.equals("0")) {
									mDataList.setVisibility(View.GONE);
									mBlankMsg.setVisibility(View.VISIBLE);
								}
							}
							mAdapter.notifyDataSetChanged();
							break;
						// 取得地圖資料
						case 2:
							// A map reply replaces every marker: the three lists are emptied and
							// the map cleared, then the own-position marker is drawn first.
							if (!mLocList.isEmpty()) {
								mLocList.clear();
							}
							if (!mHouseMapList.isEmpty()) {
								mHouseMapList.clear();
							}
							if (!mImages.isEmpty()) {
								mImages.clear();
							}
							mMap.clear();
							if (location == null) {
								location = new Location("dummyprovider");
								location.setLatitude(0.0);
								location.setLongitude(0.0);
							}
							mMarker.position(new LatLng(location.getLatitude(),
									location.getLongitude()));
							mMarker.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_now_location));
							mMap.addMarker(mMarker);
							// mHouseMapList, mLocList and mImages get one entry per house in the
							// same order, so index i in each refers to the same house; marker
							// clicks rely on this.
							for (int i = 0; i < nList.getLength(); i++) {
								Element element = (Element) nList.item(i);
								HouseObject houseObj = new HouseObject();
								houseObj.setHouseData(element.getChildNodes());
								mHouseMapList.add(houseObj);
								latLng = new LatLng(Double
										.parseDouble(houseObj.lat), Double
										.parseDouble(houseObj.lng));
								mLocList.add(latLng);
								mMarker.position(latLng);
								// Hue 0 gives the default red pin for houses, in contrast to the
								// drawable used for the own position.
								mMarker.icon(BitmapDescriptorFactory
										.defaultMarker(0));
								mMap.addMarker(mMarker);
								image = new PicImageView(HouseActivity.this);
								image.setPic(houseObj.icon);
								mImages.add(image);
							}
							break;
						default:
							break;
						}
						e = (Element) root
								.getElementsByTagName("cid").item(0);
						cid = e.getFirstChild().getNodeValue();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				} else {
					// A failed page ends the pull too, so the user can pull for it again.
					mDataList.onRefreshComplete();
				}
			}
		}
	};

	// 地圖建置完成
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.setInfoWindowAdapter(mInfoAdapter);
		// The my-location layer must be on for getMyLocation in mapHandler to return a position.
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 取得位置訊息的handler
		mapHandler.sendEmptyMessage(0);
		// Derives the view center and its half-width from the visible region. Example: longitudes
		// 121.40 to 121.60 at latitude 25.0 give center 121.50, and dis ≈ 10.1 km (0.1° × 111.3 km
		// × cos 25°). showRange is then about 20.2 km, the full visible width.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				if (location != null) {
					VisibleRegion region = mMap.getProjection()
							.getVisibleRegion();
					Location farLeft = new Location("left");
					Location farRight = new Location("center");

					farRight.setLatitude(((region.farLeft.latitude + region.nearLeft.latitude) / 2));
					farRight.setLongitude((region.nearLeft.longitude + region.nearRight.longitude) / 2);

					farLeft.setLatitude(((region.farLeft.latitude + region.nearLeft.latitude) / 2));
					farLeft.setLongitude(region.nearLeft.longitude);

					float dis = farRight.distanceTo(farLeft);

					// A request is skipped when the zoom is unchanged and the new center lies
					// within dis of the last requested one, that is, a pan of less than half the
					// width. location != mTmpLocation compares references, so the first move after
					// mapHandler stores location is never skipped.
					if (mTmpLocation != null
							&& mTmpLocation.distanceTo(farRight) < dis
							&& location != mTmpLocation
							&& mTmpZoom == position.zoom) {
						return;
					} else {
						mTmpLocation = farRight;
						mTmpZoom = position.zoom;
					}

					showMapLat = Double.toString(farRight.getLatitude());
					showMapLng = Double.toString(farRight.getLongitude());
					showRange = Float.toString(dis * 2);

					// Map requests carry no paging start (null); they always fetch every house for
					// the current view.
					if (mIsSearchFilter) {
						HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
								HouseActivity.this, aid, apid, cid, moid,
								Utility.getSearchData(),
								Utility.getSearchCounty(),
								Utility.getSearchState(),
								Utility.getSearchCity(),
								Utility.getSearchArea(), showMapLng,
								showMapLat, showRange, null);
						houseQueryEvent.setHandler(mHandler);
						houseQueryEvent.setType(2);
						ConnectionService.getInstance().addAction(
								houseQueryEvent);
					} else {

						GetHouseListEvent event = new GetHouseListEvent(
								HouseActivity.this, aid, apid, moid,
								Double.toString(farRight.getLatitude()),
								Double.toString(farRight.getLongitude()), Float
										.toString(dis * 2),
								Integer.toString(2), null);
						event.setType(2);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				}
			}
		});
		// Finds the clicked house by matching positions within 0.0001° against mLocList. That
		// index selects the HouseObject, image and icon used by the info window. The own marker
		// matches nothing, so the earlier selection stays.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				for (int i = 0; i < mLocList.size(); i++) {
					if (Math.abs(marker.getPosition().latitude
							- mLocList.get(i).latitude) < 0.0001
							&& Math.abs(marker.getPosition().longitude
									- mLocList.get(i).longitude) < 0.0001) {
						mSelectObj = mHouseMapList.get(i);
						image = mImages.get(i);
						iconUrl = mHouseMapList.get(i).icon;
						break;
					}
				}
				// Returning false keeps the map's default handling: the camera moves to the marker
				// and the info window opens after mSelectObj and iconUrl are set.
				return false;
			}
		});
		// Opens the detail screen for the last selected house, passing its coordinates and the own
		// position.
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				if (mSelectObj != null) {
					Intent intent = new Intent(HouseActivity.this,
							HouseDetailActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("title", title);
					intent.putExtra("cid", cid);
					intent.putExtra("apid", apid);
					intent.putExtra("moid", moid);
					intent.putExtra("ho_id", mSelectObj.ho_id);
					intent.putExtra("latDes", mSelectObj.lat);
					intent.putExtra("lngDes", mSelectObj.lng);
					intent.putExtra("lat", location.getLatitude());
					intent.putExtra("lng", location.getLongitude());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The tabs act only when switching state. The map tab reloads markers, and the list tab
		// resets paging and reloads page one.
		switch (v.getId()) {
		case R.id.tab_map:
			// 選擇Map
			if (!mTab.isSelected()) {
				mTab.setSelected(true);
				mTabMap.setTextColor(getResources().getColor(R.color.white));
				mTabList.setTextColor(getResources().getColor(
						R.color.branch_goods_info_text));
				mDataList.setVisibility(View.GONE);
				mBlankMsg.setVisibility(View.GONE);
				mMapLayout.setVisibility(View.VISIBLE);
				// With the filter on, the map reload uses the search-area center instead of the
				// camera center.
				if (mIsSearchFilter) {
					HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
							HouseActivity.this, aid, apid, cid, moid,
							Utility.getSearchData(),
							Utility.getSearchCounty(),
							Utility.getSearchState(),
							Utility.getSearchCity(),
							Utility.getSearchArea(), showListLng,
							showListLat, showRange, null);
					houseQueryEvent.setHandler(mHandler);
					houseQueryEvent.setType(2);
					ConnectionService.getInstance().addAction(houseQueryEvent);
				} else {
					GetHouseListEvent event = new GetHouseListEvent(
							HouseActivity.this, aid, apid, moid, showMapLat,
							showMapLng, showRange, Integer.toString(2), null);
					event.setType(2);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}
			}
			break;
		case R.id.tab_list:
			// 選擇List
			if (mTab.isSelected()) {
				mTab.setSelected(false);
				mTabMap.setTextColor(getResources().getColor(
						R.color.branch_top_bar_text));
				mTabList.setTextColor(getResources().getColor(R.color.white));
				mMapLayout.setVisibility(View.GONE);
				mDataList.setVisibility(View.VISIBLE);
				// Reset before building the request because the request sends start_count as the
				// page start.
				start_count = "0";
				if (!mHouseList.isEmpty()) {
					mHouseList.clear();
					mAdapter.notifyDataSetChanged();
				}
				// 有搜尋條件
				if (mIsSearchFilter) {
					HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
							HouseActivity.this, aid, apid, cid, moid,
							Utility.getSearchData(),
							Utility.getSearchCounty(),
							Utility.getSearchState(),
							Utility.getSearchCity(),
							Utility.getSearchArea(), showListLng,
							showListLat, showRange, start_count);
					houseQueryEvent.setHandler(mHandler);
					houseQueryEvent.setType(1);
					ConnectionService.getInstance().addAction(houseQueryEvent);
				} else { // 無搜尋條件
					GetHouseListEvent event = new GetHouseListEvent(
							HouseActivity.this, aid, apid, moid, showMapLat,
							showMapLng, showRange, Integer.toString(1),
							start_count);
					event.setType(1);
					event.setHandler(mHandler);
					ConnectionService.getInstance().addAction(event);
				}

			}
			break;
		case R.id.btn_back: // 回前頁
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_search: // 搜尋
			Intent intent = new Intent(HouseActivity.this,
					HouseSearchOneActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("cid", cid);
			intent.putExtra("apid", apid);
			intent.putExtra("moid", moid);
			intent.putExtra("cid", cid);
			// sl_id is the value from the last list reply, or null if none has arrived yet.
			intent.putExtra("sl_id", mSl_Id);
			startActivityForResult(intent, REQUEST_SEARCH);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) { // 設定為搜尋之後的結果
			mIsSearchFilter = true;
			showListLat = Utility.getSearchAreaLat();
			showListLng = Utility.getSearchAreaLng();
			if (!mHouseList.isEmpty()) {
				mHouseList.clear();
				mAdapter.notifyDataSetChanged();
			}
			start_count = "0";
			// Moving the camera to the search area also fires the camera listener, which sends a
			// filtered map query alongside the list query below.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					Double.parseDouble(showListLat),
					Double.parseDouble(showListLng)), 13));
			HouseQueryEvent houseQueryEvent = new HouseQueryEvent(
					HouseActivity.this, aid, apid, cid, moid,
					Utility.getSearchData(),
					Utility.getSearchCounty(),
					Utility.getSearchState(),
					Utility.getSearchCity(), Utility.getSearchArea(),
					showListLng, showListLat, showRange, start_count);
			houseQueryEvent.setHandler(mHandler);
			houseQueryEvent.setType(1);
			ConnectionService.getInstance().addAction(houseQueryEvent);
			mTab.setSelected(false);
			mTabMap.setTextColor(getResources().getColor(
					R.color.branch_top_bar_text));
			mTabList.setTextColor(getResources().getColor(R.color.white));
			mMapLayout.setVisibility(View.GONE);
			// The list stays hidden until a list reply makes it visible or shows the blank message
			// instead.
			mDataList.setVisibility(View.GONE);

		}

	}

	// info視窗內容
	private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker arg0) {

			// Returning null keeps the default frame and uses getInfoContents for the body.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Own marker detection compares positions rounded to four decimals. For example,
			// 25.03301 and 25.03304 both become "25.033", so a house that close to the own
			// position is treated as the own marker.
			NumberFormat formatter = new DecimalFormat("#.####");
			String showLatDouble = formatter.format(marker.getPosition().latitude);
			String showLngDouble = formatter.format(marker.getPosition().longitude);
			String selfLatDouble = formatter.format(location.getLatitude());
			String selfLngDouble = formatter.format(location.getLongitude());
			// 自己位置的marker不顯示info
			if (showLatDouble.equals(selfLatDouble)
					&& showLngDouble.equals(selfLngDouble)) {
				return null;
			}
			View v = getLayoutInflater().inflate(
					R.layout.view_house_info_list_item, null);
			PicImageView img = (PicImageView) v.findViewById(R.id.img);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView address = (TextView) v.findViewById(R.id.address);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView spec = (TextView) v.findViewById(R.id.spec);

			// Uses the icon and house chosen by onMarkerClick, which runs before the window is
			// built.
			img.setPic(iconUrl);
			((ImageView) img.findViewById(R.id.pic_imageView))
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (mSelectObj != null) {
				title.setText(mSelectObj.ho_name);
				address.setText(mSelectObj.ho_address);
				price.setText(mSelectObj.intro1+"/"+mSelectObj.intro2);
			}
			return v;

		}
	}

	class ViewHolder {
		PicImageView img;
		TextView title;
		TextView address;
		TextView price;
		TextView spec;
	}

	/**
	 * Rows are read straight from mHouseList by position; getItem returns null and getItemId 0 for
	 * every row.
	 */
	class HouseAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public HouseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mHouseList.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled TextView is not reused, and a fresh row with a holder is inflated in its
			// place.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(
						R.layout.view_house_info_list_item, null);
				holder = new ViewHolder();
				holder.img = (PicImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.spec = (TextView) convertView.findViewById(R.id.spec);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty icon skips setPic, so no image is requested for that row.
			if (!mHouseList.get(pos).icon.equals("")) {
				holder.img.setPic(mHouseList.get(pos).icon);
				((ImageView) holder.img.findViewById(R.id.pic_imageView))
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.title.setText(mHouseList.get(pos).ho_name);
			holder.address.setText(mHouseList.get(pos).ho_address);
			holder.price.setText(mHouseList.get(pos).intro1+"/"+mHouseList.get(pos).intro2);
			// A new listener is set on every bind, so a recycled row opens the house at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseActivity.this,
							HouseDetailActivity.class);
					intent.putExtra("aid", aid);
					intent.putExtra("title", title);
					intent.putExtra("cid", cid);
					intent.putExtra("apid", apid);
					intent.putExtra("moid", moid);
					// Same key as above; this value replaces the screen title with the house name.
					intent.putExtra("title", mHouseList.get(pos).ho_name);
					intent.putExtra("ho_id", mHouseList.get(pos).ho_id);
					intent.putExtra("latDes", mHouseList.get(pos).lat);
					intent.putExtra("lngDes", mHouseList.get(pos).lng);
					// Falls back to 0.0 while no own position is known.
					intent.putExtra("lat", location != null ? location.getLatitude() : 0.0);
					intent.putExtra("lng", location != null ? location.getLongitude() : 0.0);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((AnalyticsApplication) this.getApplication())
				.getDefaultTracker();
		t.setScreenName("M023");
		if (LCRMUtility.getUserAccount(this) != null) {
			t.set("userId", LCRMUtility.getUserAccount(this).card_num);
		}
		t.set("aid", "703");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
