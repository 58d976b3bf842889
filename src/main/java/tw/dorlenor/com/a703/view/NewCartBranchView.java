/*
 * Builds a shopping-cart branch picker. The user narrows a branch down by country, state, city and
 * area, or finds one near the device's location. Server replies arrive on mHttpHandler, which
 * parses the XML into the shared lists, updates the labels and often queues the next request, so
 * the cascade runs one reply at a time. List dialogs are opened by posting codes to mInfoHandler,
 * and the adapters read the shared lists, mSelectType and mIsLBS at render time. mSelcetBranch
 * carries the chosen branch to the map dialog and to the buy and more buttons. When
 * Utility.isTaiwan() is true, a map fragment and a polling loop supply the location; otherwise a
 * network LocationListener does.
 */
package tw.dorlenor.com.a703.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.BranchMoreActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.ShoppingBranchCertActivity;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchGetAreaEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchEvent;
import tw.dorlenor.com.a703.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a703.object.AreaObject;
import tw.dorlenor.com.a703.object.BranchObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * The context passed in must be an Activity, and in map mode a FragmentActivity, because clicks
 * cast it to finish the screen or start new ones, and init casts it to reach the map fragment.
 */
public class NewCartBranchView extends RelativeLayout implements View.OnClickListener,OnMapReadyCallback{
	private Context mContext;

	private RelativeLayout mBack;
	private ImageView mMore;
	private TextView mTitle;
	private Button mMap;
	private TextView mCountryName,mCityName,mAreaName,mBranchName;
	private TextView mBranchMsg;
	private Button mCountryBtn,mCityBtn,mAreaBtn,mBranchBtn,mLocalBtn,mGoShop;
	private PicImageView mBranchImg; 
	private Dialog mMapDialog;
	
	
	/**
	 * The first four ids are sent unchanged with every request. sl_id starts at "1". smcoid,
	 * smsid, smcid and smaid hold the current selection at each level and are filled from replies
	 * and list taps.
	 */
	private String aid,moid,apid,cid,sl_id="1",smcid,smsid,smcoid,smaid;
	private GoogleMap gMap;
	private Location mLocation;
	/**
	 * Counts failed location reads in mapHandler and is never reset. Each miss adds one, and a
	 * retry is scheduled while the count is below 6. That gives six attempts three seconds apart
	 * before the GPS error toast.
	 */
	private int detectTimes = 0;// 計數器
	private ProgressDialog proDialog;
	/**
	 * title is kept because init runs before setTitle and later intents need it. mCart_Message
	 * stays empty until the cart message reply fills it, and it is passed to BranchMoreActivity.
	 */
	private String title,mCart_Message="";
	/**
	 * Set to true when the location lookup picks a default branch. While it is set, the branch
	 * list reply neither overwrites the area label nor shows the no-data toast. Opening the state,
	 * city or branch dialog clears it, but opening the area dialog does not.
	 */
	private boolean mIsDefault=false;
	
	/**
	 * These lists are shared by reference with the adapters and are cleared and refilled in place,
	 * so an adapter already bound to one sees the new rows.
	 */
	private List<BranchObject> mBranchObjs = new ArrayList<BranchObject>(); 
	private List<BranchObject> mBranchLocalObjs = new ArrayList<BranchObject>();
	private List<AreaObject> mStateObjs = new ArrayList<AreaObject>(); 
	private List<AreaObject> mCityObjs = new ArrayList<AreaObject>();
	private List<AreaObject> mAreaObjs = new ArrayList<AreaObject>();
	private String mSelectState="",mSelectCity="";
	private String mSelectArea="";
	/**
	 * mSelectAreaName is copied into the area label when a branch list reply arrives for a
	 * user-picked area.
	 */
	private String mSelectAreaName="";
	private String mSelectBranchName="";
	/**
	 * The branch the user has chosen, or null for none. The buy button, the map button and the
	 * info window all read it. Picking a higher level resets it to null.
	 */
	private BranchObject mSelcetBranch = null;
	private Dialog mSelectDialog;
	/**
	 * This is true when the branch list comes from the find-branch button. It switches
	 * BranchAdapter to address rows whose tap opens checkout at once. It also makes the
	 * nearby-branch reply open a list instead of applying a default.
	 */
	private boolean mIsLBS = false;
	/**
	 * Set when the user taps a list row. It lets the following area reply dismiss the loading
	 * dialog, and that reply then clears it.
	 */
	private boolean mIsPress = false;
	private CityAdapter mStateAdapter,mCityAdapter,mAreaAdapter;
	private BranchAdapter mBranchAdapter;
	
	/**
	 * init runs inside the constructor and sends the first requests right away, so the ids must be
	 * supplied here. Setters called later cannot change those first requests.
	 */
	public NewCartBranchView(Context context, String aid, String moid,
			String apid, String cid) {
		super(context);
		mContext = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(mContext);
	}
	
	/**
	 * The inflation constructor leaves aid, moid, apid and cid null, so the requests init sends
	 * carry null ids.
	 */
	public NewCartBranchView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	    
	    init(mContext);
	}
	
	/**
	 * Stores the title as well as showing it, because init set the label from a null title and the
	 * checkout intent reads this field.
	 */
	public void setTitle(String title){
		this.title = title;
		mTitle.setText(title);
	}
	public void setBranchMsg(String msg){
		mBranchMsg.setText(msg);
	}
	/**
	 * Only affects requests sent after this call. The first area request in init has already used
	 * the value held at that time.
	 */
	public void setSlID(String id){
		sl_id=id;
	}
	/**
	 * Forces FIT_XY on the inner image view that PicImageView holds under the id pic_imageView, so
	 * the picture stretches to fill the slot.
	 */
	public void setBranchImg(String url){
		mBranchImg.setPic(url);
		ImageView imgView = (ImageView) mBranchImg.findViewById(R.id.pic_imageView); 
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	
	/**
	 * Polls the map's my-location layer after startup. A fix sends one nearby-branch request, and
	 * a miss reschedules message 0 until detectTimes runs out.
	 */
	Handler mapHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// gMap is assigned only in onMapReady; if the map is not ready yet, gMap is still
				// null here and the message is retried as for a missing fix.
				mLocation = gMap != null ? gMap.getMyLocation() : null;
				if(mLocation!=null){
					String lat = Double.toString(mLocation.getLatitude());
			        String lon = Double.toString(mLocation.getLongitude());
			        
			        // Type 1 asks for branches near lat and lon. At startup mIsLBS is still false,
			        // so the reply is applied as the default selection rather than shown as a
			        // list.
			        GetBranchEvent event = new GetBranchEvent(mContext, aid, moid, apid, null,null, null, null, lat , lon , null , null , null , null);
			        event.setHandler(mHttpHandler);
			        event.setGetBranchType(1);
					ConnectionService.getInstance().addAction(event);
				}else{
					detectTimes++;
					// Worked count: misses one to five give counts 1 to 5, and each of those
					// schedules another try. The sixth miss makes the count 6, which shows the
					// toast and stops.
					if(detectTimes<6){
						mapHandler.sendEmptyMessageDelayed(0, 3000);
					}else{
			            Toast.makeText(mContext, mContext.getResources().getString(R.string.gps_error), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * SELECT_* tells CityAdapter which field to show and what a tap requests. DIALOG_* are the
	 * message codes mInfoHandler accepts.
	 */
	private static final int SELECT_STATE = 0;
	private static final int SELECT_CITY = 1;
	private static final int SELECT_AREA = 2;
	/**
	 * onClick posts the dialog message before setting this field. The handler only runs later on
	 * the looper, and the rows render even later, so they already see the new value.
	 */
	private int mSelectType = 0;
	private static final int DIALOG_STATE = 0;
	private static final int DIALOG_CITY = 1;
	private static final int DIALOG_AREA = 2;
	private static final int DIALOG_BRANCH = 3;
	private static final int DIALOG_MAP = 4;
	private static final int DIALOG_LOCAL = 5;
	
	/**
	 * Builds the single shared mSelectDialog from a freshly inflated list layout on each request.
	 * DIALOG_BRANCH and DIALOG_LOCAL reuse one BranchAdapter and just point it at a different
	 * list.
	 */
	Handler mInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View view=null;
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (msg.what) {
			case DIALOG_STATE:
				view = vi.inflate(R.layout.view_branch_dialog, null);
				ListView state_list = (ListView) view.findViewById(R.id.branch_list);
				state_list.setAdapter(mStateAdapter);
				break;
			case DIALOG_CITY:
				view = vi.inflate(R.layout.view_branch_dialog, null);
				ListView city_list = (ListView) view.findViewById(R.id.branch_list);
				mCityAdapter.setCityDatas(mCityObjs);
				city_list.setAdapter(mCityAdapter);
				break;
			case DIALOG_AREA:
				view = vi.inflate(R.layout.view_branch_dialog, null);
				ListView area_list = (ListView) view.findViewById(R.id.branch_list);
				mAreaAdapter.setCityDatas(mAreaObjs);
			    area_list.setAdapter(mAreaAdapter);
				break;
			case DIALOG_BRANCH:
				view = vi.inflate(R.layout.view_branch_dialog, null);
				ListView branch_list = (ListView) view.findViewById(R.id.branch_list);
				mBranchAdapter.setBranchDatas(mBranchObjs);
				branch_list.setAdapter(mBranchAdapter);
				break;
			case DIALOG_LOCAL:
				view = vi.inflate(R.layout.view_branch_dialog, null);
				ListView local_list = (ListView) view.findViewById(R.id.branch_list);
				mBranchAdapter.setBranchDatas(mBranchLocalObjs);
			    local_list.setAdapter(mBranchAdapter);
			    break;
			
			// Only acts when Utility.isTaiwan() is true, and it uses the separate mMapDialog built
			// in init. The stored coordinate strings go through Float.parseFloat and are widened,
			// so they keep about seven significant digits. The map clears old markers, drops one
			// pin, zooms to level 16 and opens the info window that shows the branch address.
			case DIALOG_MAP:
				// GPS Map Mode
				if (Utility.isTaiwan()) {
					double lon = Float.parseFloat(mSelcetBranch.lng);
					double lat = Float.parseFloat(mSelcetBranch.lat);
					
					gMap.clear();
					gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

					Marker sendbranchm = gMap.addMarker(new MarkerOptions()
							.position(new LatLng(lat, lon)).title(""));
					gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
							lon), 16));
					gMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
					sendbranchm.showInfoWindow();
					mMapDialog.show();
				}
				break;
			}
			// Only the list cases set view, so the map case never touches mSelectDialog.
			if(view!=null){
				mSelectDialog.setContentView(view);
				mSelectDialog.show();
			}
			
		}
	};
	
	private View mapView=null;
	@SuppressLint("NewApi")
	private void init(Context context){
		mContext = context;
	    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    vi.inflate(R.layout.activity_shopping_branch, this , true);
	    
	    // The background image loads asynchronously, and the view keeps its default background
	    // unless the load reports success.
	    if(Utility.getAPPLayoutData().inside!=null){
		  ImageLoader.getPicBitmap(mContext, Utility.getAPPLayoutData().inside,new LoadCallback() {
	            @Override
	            public void result(int state, String url, Object value) {
	                if (state == LoadCallback.LOAD_SUCCESS) {
	                    BitmapDrawable drawable = new BitmapDrawable(getResources(), (Bitmap) value);
	                    setBackgroundDrawable(drawable);
	                }
	            }
	        });
	    }
	    
	    mBack = (RelativeLayout) findViewById(R.id.btn_back);
	    mTitle = (TextView) findViewById(R.id.module_2_title_name);
	    mMap = (Button) findViewById(R.id.btn_find_branch);
	    mCountryName = (TextView) findViewById(R.id.country_name);
	    mCityName = (TextView) findViewById(R.id.city_name);
	    mAreaName = (TextView) findViewById(R.id.area_name);
	    mBranchName = (TextView) findViewById(R.id.branch_name);
	    mBranchMsg = (TextView) findViewById(R.id.info);
	    mCountryBtn = (Button) findViewById(R.id.country_spinner);
	    mCityBtn = (Button) findViewById(R.id.city_spinner);
	    mAreaBtn = (Button) findViewById(R.id.area_spinner);
	    mBranchBtn = (Button) findViewById(R.id.branch_spinner);
	    mLocalBtn = (Button) findViewById(R.id.btn_getloc);
	    mGoShop = (Button)findViewById(R.id.btn_start_buy);
	    mBranchImg = (PicImageView) findViewById(R.id.branch_pic);
	    mMore = (ImageView) findViewById(R.id.btn_more);
	    
	    // With the id-taking constructor, title is still null here, and setTitle fills the label
	    // later.
	    mTitle.setText(title);
	    mBack.setOnClickListener(this);
	    mMap.setOnClickListener(this);
	    mCountryBtn.setOnClickListener(this);
	    mCityBtn.setOnClickListener(this);
	    mAreaBtn.setOnClickListener(this);
	    mBranchBtn.setOnClickListener(this);
	    mLocalBtn.setOnClickListener(this);
	    mGoShop.setOnClickListener(this);
	    mMore.setOnClickListener(this);
	    
	    if(Utility.isTaiwan()){
	    	mCountryName.setText("台灣");
	    }
	    
	    locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		// If both providers are off, only a toast is shown and no updates are requested. Otherwise
		// the network provider is asked for updates at most every 1000 ms with no minimum
		// distance.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
            Toast.makeText(mContext, R.string.gps_error, Toast.LENGTH_LONG).show();
        }else {
            // 使用GSM網路連線定位
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mListener);
            
        }
	    // Created up front so the isShowing checks in the reply handler have a dialog to test
	    // before any spinner has been shown.
	    proDialog = new ProgressDialog(mContext);
	    mStateAdapter = new CityAdapter(mContext);
	    mCityAdapter = new CityAdapter(mContext);
	    mAreaAdapter = new CityAdapter(mContext);
	    mBranchAdapter = new BranchAdapter(mContext);
	    mSelectDialog = new Dialog(mContext, R.style.CustomDialogTheme);
	    mMapDialog = new Dialog(mContext, R.style.CustomDialogTheme);
	    
	    // The map fragment is looked up by id in the activity's fragment manager, and getMapAsync
	    // later delivers the map to onMapReady. The first poll is sent at once and counts as a
	    // miss until the map exists. The loading spinner opened here stays up until a reply
	    // handler dismisses it.
	    if(Utility.isTaiwan()){
			mapView = vi.inflate(R.layout.view_branch_map_dialog, null);
			((MapFragment) ((FragmentActivity)mContext).getFragmentManager().findFragmentById(R.id.dialog_map)).getMapAsync(this);
			mMapDialog.setContentView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    	ImageView close = (ImageView) mapView.findViewById(R.id.close);
	    	close.setOnClickListener(this);
	    	mapHandler.sendEmptyMessage(0);
	    	proDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, true);
	    }
	    
	    // Info type 0 starts the area cascade. Its reply supplies the country id, and mHttpHandler
	    // then requests the states and then the cities of the first state.
	    BranchGetAreaEvent event = new BranchGetAreaEvent(mContext, aid, sl_id, cid, null, null, null, null);
        event.setInfoType(0);
        event.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(event);
        
        GetNewShopcartMsgEvent evt = new GetNewShopcartMsgEvent(mContext, aid, apid, moid, cid);
        evt.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(evt);
	}
	/***
     * 取得網路定位
     */
    private LocationManager locationManager;
    /**
     * Keeps mLocation current from the network provider for the find-branch button outside map
     * mode. Status and enable events refresh it from the last known fix. In map mode, mapHandler
     * also overwrites this field.
     */
    LocationListener mListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
		}
	};
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			if (Utility.isTaiwan()) {
				mMapDialog.dismiss();
			}
			break;
		// Clears mIsLBS so branch rows render in the plain style and a tap only selects the
		// branch. Nothing opens until a branch list has arrived.
		case R.id.branch_spinner:
			mIsLBS=false;
			mIsDefault = false;
			if(!mBranchObjs.isEmpty()){
				mInfoHandler.sendEmptyMessage(DIALOG_BRANCH);
			}
			break;
		// Opens even when no cities have loaded, which shows an empty list.
		case R.id.city_spinner:
			mInfoHandler.sendEmptyMessage(DIALOG_CITY);
			mSelectType = SELECT_CITY;
			mIsDefault = false;
			break;
		// The area dialog opens only once a city list exists. The areas themselves arrive only
		// after a city is picked.
		case R.id.area_spinner:
			if(!mCityObjs.isEmpty()){
				mInfoHandler.sendEmptyMessage(DIALOG_AREA);
				mSelectType = SELECT_AREA;
			}
			break;
			
		case R.id.country_spinner:
			mInfoHandler.sendEmptyMessage(DIALOG_STATE);
			mSelectType = SELECT_STATE;
			mIsDefault = false;
			break;
		// Setting mIsLBS first makes the nearby-branch reply open the local list dialog. In map
		// mode the fix comes from the map, otherwise from mListener. A missing fix does nothing,
		// and no spinner is shown.
		case R.id.btn_find_branch:
			mIsLBS = true;
			if(Utility.isTaiwan()){
				// gMap is only set once onMapReady has run, so a tap before the map is ready is
				// treated as a missing fix. A missing fix does nothing here, with no toast.
				Location location = gMap != null ? gMap.getMyLocation() : null;
				if(location!=null){
					String lat = Double.toString(location.getLatitude());
			        String lon = Double.toString(location.getLongitude());
			        proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
			        GetBranchEvent getpiont = new GetBranchEvent(mContext, aid, moid, apid, null,null, null, null, lat , lon , null , null , null , null);
					getpiont.setHandler(mHttpHandler);
					getpiont.setGetBranchType(1);
					ConnectionService.getInstance().addAction(getpiont);
				}
			}else{
				if(mLocation!=null){
					String lat = Double.toString(mLocation.getLatitude());
			        String lon = Double.toString(mLocation.getLongitude());
			        proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
			        GetBranchEvent getpiont = new GetBranchEvent(mContext, aid, moid, apid, null,null, null, null, lat , lon , null , null , null , null);
					getpiont.setHandler(mHttpHandler);
					getpiont.setGetBranchType(1);
					ConnectionService.getInstance().addAction(getpiont);
				}
			}
			break;
		// The aid extra comes from Utility.getAID(), not from the aid field. cps_id identifies the
		// chosen branch to the checkout screen.
		case R.id.btn_start_buy:
			if(mSelcetBranch!=null){
				Intent intent = new Intent(mContext,ShoppingBranchCertActivity.class);
				intent.putExtra("aid", Utility.getAID());
				intent.putExtra("moid", moid);
				intent.putExtra("apid", apid);
				intent.putExtra("cid", cid);
				intent.putExtra("title", title);
				intent.putExtra("cps_id",mSelcetBranch.cps_id);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.select_branch), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_getloc:
			if(mSelcetBranch!=null){
				mInfoHandler.sendEmptyMessage(DIALOG_MAP);
			}
			break;

			
		// Finishes the host activity and plays the slide-right animation as the screen closes.
		case R.id.btn_back:
			((Activity) mContext).finish();
			((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); 
			break;
		
		// cps_id is sent empty. info carries the cart message, which stays empty until its reply
		// has arrived.
		case R.id.btn_more:
			Intent intent = new Intent(mContext, BranchMoreActivity.class);
			intent.putExtra("moid", moid);
			intent.putExtra("apid", apid);
			intent.putExtra("cid", cid);
			intent.putExtra("cps_id", "");
			intent.putExtra("info", mCart_Message);
			mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	/**
	 * Routes each reply by the class name of the event that produced it. Replies are parsed as
	 * UTF-8 XML. Parse errors are only printed, which leaves the lists and labels as they were.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(BranchGetAreaEvent.class.getName())) {
			
				// Only replies whose what is 10001 are parsed, and others are dropped silently.
				// The arg1 switch picks which step of the cascade the reply feeds.
				if ( msg.what == 10001 ){
	      		
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element rootElement = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
						NodeList pickList = rootElement.getElementsByTagName("list");
						
		      		switch (msg.arg1) {
		      		// Takes the first smcoid element as the country id and asks for info type 1.
		      		// If the reply holds no smcoid element, the cascade stops here.
		      		case 0:
		      			
						NodeList pickList_local = rootElement.getElementsByTagName("smcoid");
						
						if (pickList_local.getLength() > 0) {
							Element element = (Element) pickList_local.item(0);
							smcoid = element.getFirstChild().getNodeValue();
							
							BranchGetAreaEvent event = new BranchGetAreaEvent(mContext, aid, sl_id, cid,smcoid, null, null, null);
							event.setInfoType(1);
					        event.setHandler(mHttpHandler);
					        ConnectionService.getInstance().addAction(event);
						}
						break;
						
					case 1:
						
						// In map mode at startup mIsPress is false, so this leaves the startup
						// spinner up until a branch reply or a case 4 reply closes it.
						if(proDialog.isShowing() && mIsPress){
							proDialog.dismiss();
						}
						
						if(proDialog.isShowing() && !Utility.isTaiwan()){
							proDialog.dismiss();
						}
						if(!mStateObjs.isEmpty()){
							mStateObjs.clear();
						}
						
						for (int i = 0; i < pickList.getLength(); i++) {
							Element element = (Element) pickList.item(i);
							
							AreaObject obj = new AreaObject();
							obj.setAreaData(element.getChildNodes());
							mStateObjs.add(obj);
							// Only the first state becomes the default. Its name goes on the
							// label, and its cities are requested with info type 2.
							if(i==0){
								smsid = obj.smsid;
								mCountryName.setText(obj.state);
								
								BranchGetAreaEvent event = new BranchGetAreaEvent(mContext, aid, sl_id, cid, smcoid, smsid, null, null);
								event.setInfoType(2);
						        event.setHandler(mHttpHandler);
						        ConnectionService.getInstance().addAction(event);
							}
						}
						mStateAdapter.setCityDatas(mStateObjs);
						mStateAdapter.notifyDataSetChanged();
						break;
					// Replaces the city list without choosing a city, so the city label stays as
					// it was.
					case 2:
						if(proDialog.isShowing() && mIsPress){
							proDialog.dismiss();
						}
						mIsPress = false;
						if(!mCityObjs.isEmpty()){
							mCityObjs.clear();
						}
						for (int i = 0; i < pickList.getLength(); i++) {
							Element element = (Element) pickList.item(i);
							
							AreaObject obj = new AreaObject();
							obj.setAreaData(element.getChildNodes());
							mCityObjs.add(obj);
						}
						break;
		      		// Replaces the area list for the chosen city, and the area dialog shows it on
		      		// the next tap.
		      		case 3:
		      			if(proDialog.isShowing() && mIsPress){
							proDialog.dismiss();
						}
		      			mIsPress = false;
		      			if(!mAreaObjs.isEmpty()){
		      				mAreaObjs.clear();
		      			}
		      			for (int i = 0; i < pickList.getLength(); i++) {
							Element element = (Element) pickList.item(i);
							
							AreaObject obj = new AreaObject();
							obj.setAreaData(element.getChildNodes());
							mAreaObjs.add(obj);
						}
		      			break;
		      			
		      		// Fills the three location labels from the first list entry. This reply
		      		// follows a default branch picked by location.
		      		case 4:
		      			if(proDialog.isShowing()){
		      				proDialog.dismiss();
		      			}
		      			Element element = (Element) pickList.item(0);
		      			AreaObject obj = new AreaObject();
		      			obj.setAreaData(element.getChildNodes());
		      			mCountryName.setText(obj.state);
		      			mCityName.setText(obj.city);
		      			mAreaName.setText(obj.area);
		      			break;
		      	    } 
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
	      	}
			} else if(getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
				
				
				// Stores the first message element's text. An empty element has no child node, so
				// the previous message is kept.
				if ( msg.what == 10001 ){
		      		
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element rootElement = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
						NodeList pickList = rootElement.getElementsByTagName("message");
						
						BelleRoLog.e("in: ");
						if (pickList.getLength() > 0) {
							Element element = (Element) pickList.item(0);
							
							if (element.getFirstChild() != null) {
								BelleRoLog.e("message: "+ element.getFirstChild().getNodeValue());
								mCart_Message = element.getFirstChild().getNodeValue();
							}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	

				}
			} else if(getClassName(msg).equals(GetBranchEvent.class.getName())) {
				
				
				// Dismisses the spinner before checking what, so a failed branch reply still
				// clears the loading state.
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
				if ( msg.what == 10001 ){
		      		
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element rootElement = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")))).getDocumentElement();
						NodeList pickList = rootElement.getElementsByTagName("list");
						
						switch (msg.arg1) {
			      		// Replaces the branch list for the chosen area. If the user picked the
			      		// area, a non-empty list puts the area name on the label and an empty one
			      		// shows the no-data toast. Both steps are skipped while mIsDefault is set.
			      		case 0:
			      			if(!mBranchObjs.isEmpty()){
		      					mBranchObjs.clear();
			      			}
		      				
			      			for (int i = 0; i < pickList.getLength(); i++) {
								Element element = (Element) pickList.item(i);
								
								BranchObject obj = new BranchObject();
								obj.setBranchData(element.getChildNodes());
								mBranchObjs.add(obj);
							} 
			      			
			      			if(mBranchObjs.size()>0 && !mIsDefault){
			      				mAreaName.setText(mSelectAreaName);
			      				
			      			}else if(mBranchObjs.size()==0 && !mIsDefault){
		      					Toast.makeText(mContext, mContext.getResources().getString(R.string.find_branch_no_data), Toast.LENGTH_SHORT).show();
		      				}
							break;
						// This is the nearby-branch result. After the button, it fills the local
						// list and opens it, or shows the no-data toast. At startup it applies the
						// first branch as the default instead.
						case 1: 
							if(proDialog.isShowing()){
								proDialog.dismiss();
							}
							if(mIsLBS){
								if(!mBranchLocalObjs.isEmpty()){
			      					mBranchLocalObjs.clear();
								}
								for (int i = 0; i < pickList.getLength(); i++) {
									Element element = (Element) pickList.item(i);
									BranchObject obj = new BranchObject();
									obj.setBranchData(element.getChildNodes());
									mBranchLocalObjs.add(obj);
								}
								if(pickList.getLength()>0){
									mInfoHandler.sendEmptyMessage(DIALOG_LOCAL);
								}else{
									Toast.makeText(mContext, mContext.getResources().getString(R.string.find_branch_no_data), Toast.LENGTH_SHORT).show();
								}
							}else{
								// The default path copies the branch's ids and sets mIsDefault. It
								// then queues the label request (type 4), the cities (type 2), the
								// areas (type 3) and the branch list for that area, so every
								// dialog is ready for that branch.
								if(pickList.getLength()>0){
									Element element = (Element) pickList.item(0);
									BranchObject obj = new BranchObject();
									obj.setBranchData(element.getChildNodes());
									smcoid = obj.smcoid;
									smsid = obj.smsid;
									smcid = obj.smcid;
									smaid = obj.smaid;									
									mIsDefault=true;
									BranchGetAreaEvent countryevt = new BranchGetAreaEvent(mContext, aid, sl_id, cid, obj.smcoid, obj.smsid, obj.smcid, obj.smaid);
									countryevt.setInfoType(4);
									countryevt.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(countryevt);
									
									mSelcetBranch = obj;
									mLocalBtn.setVisibility(VISIBLE);
									mBranchName.setText(obj.title);
									smsid = obj.smsid;
									BranchGetAreaEvent sevt = new BranchGetAreaEvent(mContext, aid, sl_id, cid, smcoid, smsid, null, null);
									sevt.setInfoType(2);
									sevt.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(sevt);
									
									BranchGetAreaEvent cevt = new BranchGetAreaEvent(mContext, aid, sl_id, cid, smcoid, smsid, smcid, null);
									cevt.setInfoType(3);
									cevt.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(cevt);
									
	//								取分店資料
									GetBranchEvent getpiont = new GetBranchEvent(mContext, aid, moid, apid, null,null, null, null, null , null , smcoid , smsid , smcid , smaid );
									getpiont.setHandler(mHttpHandler);
									ConnectionService.getInstance().addAction(getpiont);
									
									// The spinner opens after the requests are queued. The branch
									// list reply or the case 4 reply dismisses it.
									proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
								}
							}
							break;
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
	/**
	 * Holds the widgets of one list row. Each getView builds a new holder and stores it as the
	 * row's tag.
	 */
	class ViewHolder {
		TextView name,address;
		RelativeLayout layout;
	}
   /**
    * Renders branch rows. setBranchDatas must run before the adapter is attached, because showList
    * starts null and getCount reads its size.
    */
   class BranchAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
        private List<BranchObject> showList;
        
        public void setBranchDatas(List<BranchObject> list){
        	showList = list;
        }
        
    	public BranchAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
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
    	public View getView(final int pos, View view, ViewGroup parent) {
    		ViewHolder holder = new ViewHolder();
    		
    		if(mIsLBS){
    			view = mInflater.inflate(R.layout.view_branch_list_item, null);
    			holder.address = (TextView) view.findViewById(R.id.branch_address); 
    			holder.address.setText(showList.get(pos).address);
    		}else{
    			view = mInflater.inflate(R.layout.view_area_list_item, null); 
    		}
	   		holder.name = (TextView) view.findViewById(R.id.area_name); 
   			holder.layout = (RelativeLayout) view.findViewById(R.id.area_layout);
	   		view.setTag(holder);
	   		holder.name.setText(showList.get(pos).title);
	   		holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelcetBranch = showList.get(pos);
					mLocalBtn.setVisibility(VISIBLE);
					if(!mIsLBS){
			      		mSelectDialog.dismiss();
			      		mBranchName.setText(showList.get(pos).title);
					}else{
						if(mSelcetBranch!=null){
							if(mSelectDialog.isShowing()){
								mSelectDialog.dismiss();
							}
							Intent intent = new Intent(mContext,ShoppingBranchCertActivity.class);
							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", moid);
							intent.putExtra("apid", apid);
							intent.putExtra("cid", cid);
							intent.putExtra("title", title);
							intent.putExtra("cps_id", mSelcetBranch.cps_id);
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
						
						}
					}
				}
			});
			return view;
    	}
  }
    
    /**
     * Renders state, city or area rows. Its constructor writes the outer mContext field.
     */
    class CityAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
        private List<AreaObject> showList = new ArrayList<AreaObject>();
        
        public void setCityDatas(List<AreaObject> list){
        	showList = list;
        }
        
    	public CityAdapter(Context context) {
    		mContext = context;
    		mInflater = LayoutInflater.from(context);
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
    	public View getView(final int pos, View view, ViewGroup parent) {
    		view = mInflater.inflate(R.layout.view_area_list_item, null);
    		ViewHolder holder = new ViewHolder();
    		
	   		holder.name = (TextView) view.findViewById(R.id.area_name); 
   			holder.layout = (RelativeLayout) view.findViewById(R.id.area_layout);
	   		view.setTag(holder);
	   		
	   		// The same AreaObject class feeds all three levels, and mSelectType picks whether
	   		// state, city or area is shown.
	   		switch (mSelectType) {
			
			case SELECT_STATE:
				holder.name.setText(showList.get(pos).state);
				break;
			case SELECT_CITY:
				holder.name.setText(showList.get(pos).city);
				break;
			case SELECT_AREA:
				holder.name.setText(showList.get(pos).area);
				break;
			}
	   		
	   		holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BranchGetAreaEvent event;
					switch (mSelectType) {
					// Picking a state clears the city, area and branch choice and hides the map
					// button. It then asks for that state's cities, and mIsPress lets that reply
					// close the spinner.
					case SELECT_STATE:
			      		mSelectDialog.dismiss();
			      		mCityName.setText("");
			      		mAreaName.setText("");
			      		mSelectAreaName = "";
						mSelectArea="";
						mSelectCity="";
						mBranchName.setText("");
						smcid="";
						smaid="";
						mSelcetBranch = null;
						mLocalBtn.setVisibility(GONE);
						mSelectState=showList.get(pos).smsid;
						mCountryName.setText(showList.get(pos).state);
						smsid=showList.get(pos).smsid;
						
						event = new BranchGetAreaEvent(mContext, aid, sl_id, cid, smcoid, smsid, null, null);
						event.setInfoType(2);
						event.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(event);
						
						mIsPress= true;
						proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
						break;
					
					// Picking a city clears the area and branch choice, sets the city label and
					// asks for its areas with info type 3. smaid keeps its value until an area is
					// picked.
					case SELECT_CITY:
			      		mSelectDialog.dismiss();
			      		mCityName.setText("");
			      		mAreaName.setText("");
			      		mSelectAreaName = "";
						mSelectArea="";
						mSelectCity="";
						mBranchName.setText("");
						mSelcetBranch = null;
						mIsPress = true;
						mLocalBtn.setVisibility(GONE);
						mSelectCity=showList.get(pos).smcid;
						smcid=showList.get(pos).smcid;
						mCityName.setText(showList.get(pos).city);
						event = new BranchGetAreaEvent(mContext, aid, sl_id, cid, smcoid, smsid, smcid, null);
						event.setInfoType(3);
						event.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(event);
						
						proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
						break;
					// Picking an area asks for branches using the full country, state, city and
					// area path. The branch reply shows mSelectAreaName on the label.
					case SELECT_AREA:
						
			      		mSelectDialog.dismiss();
			      		mBranchName.setText("");
			      		mSelcetBranch = null;
			      		mIsPress = true;
			      		mLocalBtn.setVisibility(GONE);
						mSelectArea=showList.get(pos).smaid;
						mSelectAreaName = showList.get(pos).area;
						smaid=showList.get(pos).smaid;
						
						GetBranchEvent getpiont = new GetBranchEvent(mContext, aid, moid, apid, null,null, null, null, null, null, smcoid, smsid, smcid, smaid);
						getpiont.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(getpiont);
						proDialog = ProgressDialog.show(mContext, "",mContext.getResources().getString(R.string.shop2_loading), true, true);
						break;
					}
				}
			});
			return view;
    	}
  }
    
    
    /**
     * getInfoWindow returns null, so the map keeps its default frame and uses getInfoContents for
     * the body, which shows the selected branch's address.
     */
    private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
  		@Override
  		public View getInfoContents(Marker marker) {
  			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	    	View view = vi.inflate(R.layout.view_map_content, null);
  	    	TextView name = ((TextView) view.findViewById(R.id.map_name));
  	    	
  	    	name.setText(mSelcetBranch.address);
  	    	
  			return view;
  		}

  		@Override
  		public View getInfoWindow(Marker marker) {
  				
  			return null;
  		}
  	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		locationManager.removeUpdates(mListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		gMap = googleMap;
	  	gMap.setMyLocationEnabled(true);
	  	gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}    
}
