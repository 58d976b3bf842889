/*
 * Runs a goods listing screen for one branch. onCreate reads the branch identifiers from the
 * launching intent and queues four requests on the shared ConnectionService: cart message, sort
 * options, goods categories and the first page of goods. mHttpHandler receives the replies, parses
 * each XML body and fills mCart_Message, mSortTypes, mGoodsTypes or mContentList. Three
 * RefreshListViews share one StoreListAdapter whose showType picks a one-per-row or two-per-row
 * layout. Category, sort and more choices all appear in the single typeDialog. Every goods request
 * reads start_count, mSelectType, mSelectSubType and mSearchType, and a new category or sort
 * resets start_count to "0" so the next reply replaces the list instead of appending to it.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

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
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsEvent;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsTypeEvent;
import tw.dorlenor.com.a703.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetSortEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.object.BranchGoodsTypeObject;
import tw.dorlenor.com.a703.object.BranchGoodsTypeObject.SubType;
import tw.dorlenor.com.a703.object.GoodsSortObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;
import tw.dorlenor.com.a703.view.BranchCertSlidingDrawer;
import tw.dorlenor.com.a703.view.RefreshListView;

/**
 * Implements OnClickListener itself, so the toolbar buttons registered in onCreate share one
 * onClick that switches on the view id.
 */
public class ShoppingBranchCertActivityOld extends Activity implements OnClickListener{

	/**
	 * Which level the category dialog shows: FIRST_TYPE lists top categories and SECOND_TYPE lists
	 * the sub types of mSelectType. mTypeHandler and GoodsTypeAdapter both read this field instead
	 * of a message argument, so it must be set before the dialog is rebuilt.
	 */
	private int mTypeLevel = 0;
	private static final int FIRST_TYPE = 0;
	private static final int SECOND_TYPE = 1;

	private String title;
	/**
	 * Category and sub type ids sent with every goods request. A category id of "0" is handled by
	 * the category click as the choice that has no sub types and resets both ids.
	 */
	private String mSelectType = "0";
	private String mSelectSubType = "0";
	/**
	 * Sort option id picked in the sort dialog. It stays null until a pick and is passed unchanged
	 * into each GetBranchGoodsEvent.
	 */
	private String mSearchType = null;
	/**
	 * Name of the chosen category, used as the dialog title at the sub type level.
	 */
	private String mSelectTypeName = "";
	
	/**
	 * Layout modes for StoreListAdapter. SHOW_TYPE_2 packs two goods into each row, and the other
	 * two modes show one item per row.
	 */
	private static final int SHOW_TYPE_1 = 0;
	private static final int SHOW_TYPE_2 = 1;
	private static final int SHOW_TYPE_3 = 2;
	
	/**
	 * Message codes that select which dialog content mShowHandler builds.
	 */
	private static final int HANDLER_MORE_LIST = 0;
	private static final int HANDLER_INFO = 1;
	private static final int HANDLER_SORT_LIST = 2;
	
	/**
	 * Records the active layout; the type buttons set it together with the adapter's own showType.
	 */
	private int mViewType = SHOW_TYPE_1;

	/**
	 * Text of the first message element in the cart message reply. It is empty until that reply
	 * arrives and is then forwarded as the "info" extra to the more screen and the single-column
	 * detail screen.
	 */
	private String mCart_Message = "";

	/**
	 * Filled from the launching intent in onCreate and reused by every request and outgoing
	 * intent.
	 */
	private String aid;
	private String moid ;
	private String apid ;
	private String cid ;
	private String cps_id;
	
	/**
	 * Offset of the next goods page, held as a decimal string. While it is "0" the next goods
	 * reply clears mContentList first, and each reply adds its reported count to it.
	 */
	private String start_count = "0";
	
	/**
	 * Goods shown by all three lists through the shared adapter. Only the goods branch of
	 * mHttpHandler clears it or appends to it.
	 */
	private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
	/**
	 * Top-level categories, appended from the category reply and read by both dialog levels.
	 */
	private List<BranchGoodsTypeObject> mGoodsTypes = new ArrayList<BranchGoodsTypeObject>();
	/**
	 * Sort options, appended from the sort reply and listed by SortAdapter.
	 */
	private List<GoodsSortObject> mSortTypes = new ArrayList<GoodsSortObject>();
	private StoreListAdapter mStoreListAdapter;
	private GoodsTypeAdapter mGoodsTypeAdapter;
	private MoreAdapter mMoreAdapter;
	private SortAdapter mSortAdapter;
	private RefreshListView mylistviewType1;
	private RefreshListView mylistviewType2;
	private RefreshListView mylistviewType3;
	/**
	 * One dialog serves categories, sort, more and info. Each handler replaces its content view
	 * before showing it, so only one of these is visible at a time.
	 */
	private Dialog typeDialog;
	/**
	 * Cart drawer; it receives the branch ids here, the cart message from the reply, and a resync
	 * on every resume or login.
	 */
	private BranchCertSlidingDrawer mShoppingCert;
	private TextView mTitle;
	private RelativeLayout mBack;
	private RelativeLayout mGoodsType;
	private LinearLayout mSort;
	private ImageView mMore;
	private ImageView mSearch;
	private ImageView mType1;
	private ImageView mType2;
	private ImageView mType3;
	private EditText mSearchEdit;
	
	private boolean mIsMore = false;
	/**
	 * Whether the search box is open. btn_search toggles it, and submitting a search closes the
	 * box and resets it.
	 */
	private boolean isSearch= false;
	/**
	 * Labels of the three "more" entries, filled in onCreate. MoreAdapter.getCount returns this
	 * array's length, so positions 0 to 2 line up with the switch in MoreAdapter's click handler.
	 */
	private String[] mMoreString=new String[3];

	/**
	 * Unregisters the receiver registered in onCreate. The two calls must stay paired, because
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}
	
	/**
	 * Order matters here. Views are looked up before any listener or adapter is attached, and the
	 * drawer gets its ids before the first requests are queued.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_branch_cert);
		
		// An extra the caller did not set comes back as null and is passed unchanged into the
		// requests below.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		title = getIntent().getStringExtra("title");
		
		mMoreString[0]=getResources().getString(R.string.more_info);
		mMoreString[1]=getResources().getString(R.string.more_order);
		mMoreString[2]=getResources().getString(R.string.more_favor);
		
		// Created once and reused for every dialog on this screen.
		typeDialog = new Dialog(ShoppingBranchCertActivityOld.this, R.style.CustomDialogTheme);
		
		// The custom window background is applied only when the ImageLoader callback reports
		// LOAD_SUCCESS. On any other status the layout's own background stays.
		if (Utility.getAPPLayoutData().inside != null){
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {
				@Override
				public void result(int status, String url, Object bitmap) {
					if (status == LoadCallback.LOAD_SUCCESS){
						// 設定背景
						BitmapDrawable bg = new BitmapDrawable(getResources(), (Bitmap) bitmap);
						getWindow().setBackgroundDrawable(bg);
					}
				}
			});
		}
		
		// Listens for LCRM.ACTION_LOGIN_COMPLETED for the whole life of the activity. The overload
		// that takes a flag exists from API 33 (TIRAMISU), and RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent from within the app.
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, filter);
		}
		
		mGoodsTypeAdapter = new GoodsTypeAdapter(ShoppingBranchCertActivityOld.this);	
		mMoreAdapter = new MoreAdapter(ShoppingBranchCertActivityOld.this);
		mSortAdapter = new SortAdapter(ShoppingBranchCertActivityOld.this);
		
		mylistviewType1 = (RefreshListView) findViewById(R.id.test_list_type1);
		mylistviewType2 = (RefreshListView) findViewById(R.id.test_list_type2);
		mylistviewType3 = (RefreshListView) findViewById(R.id.test_list_type3);
		mSearchEdit = (EditText)findViewById(R.id.search_edit);
		
		// Removes the list dividers so item layouts control their own spacing.
		mylistviewType1.setDivider(null);
		mylistviewType2.setDivider(null);
		mylistviewType3.setDivider(null);
		
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mGoodsType = (RelativeLayout) findViewById(R.id.btn_type);
		mSort = (LinearLayout) findViewById(R.id.btn_sort);
		mMore = (ImageView) findViewById(R.id.btn_more);
		mSearch = (ImageView) findViewById(R.id.btn_search);
		
		
		mType1 = (ImageView)findViewById(R.id.btn_type1);
		mType2 = (ImageView)findViewById(R.id.btn_type2);
		mType3 = (ImageView)findViewById(R.id.btn_type3);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mTitle.setText(title);
		
		
		mMore.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mGoodsType.setOnClickListener(this);
		mSort.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mType1.setOnClickListener(this);
		mType2.setOnClickListener(this);
		mType3.setOnClickListener(this);
		
		// The disabled button marks the active layout. Here that is the second one, matching
		// mViewType and the adapter's setShowType(1) below, since SHOW_TYPE_2 equals 1.
		mType1.setEnabled(true);
		mType2.setEnabled(false);
		mType3.setEnabled(true);
		
		mViewType = SHOW_TYPE_2;

		// The drawer is given the branch ids before any cart reply or resync can reach it.
		mShoppingCert = (BranchCertSlidingDrawer) findViewById(R.id.slidingDrawer1);
		mShoppingCert.setCID(moid, apid, cid);
		
		// Each request carries mHttpHandler, which tells the replies apart by the class name of
		// the event that produced them, so the order of these four calls sets only the queue
		// order.
		GetNewShopcartMsgEvent msgEvent = new GetNewShopcartMsgEvent(this, aid, apid, moid, cid);
		msgEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(msgEvent);
		
		GetSortEvent sortEvent = new GetSortEvent(this, aid, moid, apid, cid);
		sortEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(sortEvent);
		
		GetBranchGoodsTypeEvent typeEvent = new GetBranchGoodsTypeEvent(this, aid, cps_id, cid);
		typeEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(typeEvent);
		
		// The first goods page is requested with start_count "0", so its reply clears mContentList
		// before filling it.
		GetBranchGoodsEvent event = new GetBranchGoodsEvent(this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, null);
		event.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(event);

		// All three lists share this one adapter, so a single notifyDataSetChanged refreshes
		// whichever list is visible.
		mStoreListAdapter = new StoreListAdapter(this);
		mylistviewType1.setAdapter(mStoreListAdapter);
		mylistviewType2.setAdapter(mStoreListAdapter);
		mylistviewType3.setAdapter(mStoreListAdapter);
		
		mStoreListAdapter.setShowType(1);
		
		// pulling a list loads the next page of goods
		mylistviewType1.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			// Sends the current start_count, so the reply is appended after the goods already
			// loaded, and mHttpHandler then moves start_count forward by the reply's count.
			public void onRefresh() {
				GetBranchGoodsEvent event = new GetBranchGoodsEvent(ShoppingBranchCertActivityOld.this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, null);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);
			}

		});
		
		mylistviewType2.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			// Same next-page request as the first list, so pulling any of the three views
			// continues from the same shared offset.
			public void onRefresh() {
				GetBranchGoodsEvent event = new GetBranchGoodsEvent(ShoppingBranchCertActivityOld.this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, null);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);				
			}

		});
		
		mylistviewType3.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			// Same next-page request again; the offset and filters are read from the fields at the
			// moment of the pull.
			public void onRefresh() {
				GetBranchGoodsEvent event = new GetBranchGoodsEvent(ShoppingBranchCertActivityOld.this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, null);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);	
			}

		});

		
		// Acts only on the keyboard's Go action: it hides and clears the box, then opens
		// BranchSearchResultActivity with the typed text. Returning false leaves the event
		// unconsumed, so the editor's default handling also runs.
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					
					// The text must be read before setText("") below clears the box.
					String search = v.getText().toString();
					mSearchEdit.setVisibility(View.GONE);
					mSearchEdit.setText("");
					mSearchEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					isSearch = false;
					Intent i=new Intent(ShoppingBranchCertActivityOld.this,BranchSearchResultActivity.class);
					// aid is taken from Utility.getAID() here rather than from the aid extra this
					// activity received.
					i.putExtra("aid", Utility.getAID());
					i.putExtra("moid", moid);
					i.putExtra("apid", apid);
					i.putExtra("cid", cid);
					i.putExtra("cps_id", cps_id);
					i.putExtra("search", search);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				return false;
			}
		});
		
	}

	/**
	 * Handles a completed login while this screen exists. It stores the account, queues an
	 * UpdateFBInfoEvent with the account's card number, and resyncs the drawer with true. A
	 * broadcast without an account extra changes nothing.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
				
				AccountObject obj = (AccountObject) intent.getSerializableExtra("account");
				if (obj != null){
					
					LCRMUtility.setUserAccount(context, obj);
					
					UpdateFBInfoEvent updateFBEvent = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), obj.card_num, "Test", null, null, null);
					ConnectionService.getInstance().addAction(updateFBEvent);

					// true is the same argument onResume passes when an account is stored, so the
					// drawer syncs as logged in.
					mShoppingCert.syncCertCountLCRM(context,true);					
				}				
			}
		}
		
	};

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the slide-right animation replaces the default
		// transition of the closing activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
		{
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
			break;
			
		case R.id.btn_type:
		{
			// mTypeLevel must be set before sending, because mTypeHandler switches on mTypeLevel
			// and ignores msg.what.
			mTypeLevel = FIRST_TYPE;
			mTypeHandler.sendEmptyMessage(FIRST_TYPE);
		}
			break;
			
		case R.id.btn_sort:
		{
			// Opens the sort dialog with whatever options have arrived so far; before the sort
			// reply it lists nothing.
			mShowHandler.sendEmptyMessage(HANDLER_SORT_LIST);
		}
			break;
			
		case R.id.btn_more:
		{
			Intent intent = new Intent(ShoppingBranchCertActivityOld.this, BranchMoreActivity.class);
			intent.putExtra("moid", moid);
			intent.putExtra("apid", apid);
			intent.putExtra("cid", cid);
			intent.putExtra("cps_id", cps_id);
			// Passes the cart message as it stands now, which is empty if its reply has not
			// arrived yet.
			intent.putExtra("info", mCart_Message);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
			break;
			
		case R.id.btn_search:
		{
			// Toggles the search box. Opening it focuses the box and raises the keyboard; closing
			// it also clears the text so the next open starts empty.
			if(!isSearch)
			{
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				isSearch = true;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchEdit, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			else
			{
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
				isSearch = false;
			}
		}
		break;
		
		case R.id.btn_type1:
		{
			// Each layout button disables itself and enables the other two, and shows only its
			// matching list.
			mType1.setEnabled(false);
			mType2.setEnabled(true);
			mType3.setEnabled(true);
			
			mViewType = SHOW_TYPE_1;
			// showType is changed before notifyDataSetChanged so the rows are rebuilt in the new
			// layout. Rows recycled from another layout fail the holder type check in getView and
			// are inflated again.
			mStoreListAdapter.setShowType(SHOW_TYPE_1);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.VISIBLE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.GONE);
		}
			break;
			
		case R.id.btn_type2:
		{
			mType1.setEnabled(true);
			mType2.setEnabled(false);
			mType3.setEnabled(true);
			
			
			mViewType = SHOW_TYPE_2;
			mStoreListAdapter.setShowType(SHOW_TYPE_2);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.VISIBLE);
			mylistviewType3.setVisibility(View.GONE);
		}
			break;
			
		case R.id.btn_type3:
		{
			mType1.setEnabled(true);
			mType2.setEnabled(true);
			mType3.setEnabled(false);
			
			
			mViewType = SHOW_TYPE_3;
			mStoreListAdapter.setShowType(SHOW_TYPE_3);
			mStoreListAdapter.notifyDataSetChanged();
			mylistviewType1.setVisibility(View.GONE);
			mylistviewType2.setVisibility(View.GONE);
			mylistviewType3.setVisibility(View.VISIBLE);
		}
			break;
			
		}


	}
	
	/**
	 * Resyncs the cart drawer each time the screen comes back, passing true only when an account
	 * is stored, so a login or logout made elsewhere is reflected.
	 */
	@Override
	protected void onResume() {
		if (LCRMUtility.getUserAccount(this) != null){
			mShoppingCert.syncCertCountLCRM(this, true);
		}else{
			mShoppingCert.syncCertCountLCRM(this, false);
		}
		
		ConnectionService.getInstance().setErrorMsg(this);
		
		super.onResume();
	}
	
	/**
	 * Sends one analytics screen view for each start. The userId field is set only when an account
	 * is stored.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Tracker t = ((AnalyticsApplication) ShoppingBranchCertActivityOld.this.getApplication()).getDefaultTracker();
		t.setScreenName("M022-2");
		if ( LCRMUtility.getUserAccount(ShoppingBranchCertActivityOld.this) != null){
			t.set("userId",  LCRMUtility.getUserAccount(ShoppingBranchCertActivityOld.this).card_num);
		}
		t.set("aid", "703");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Routes each reply by the class name of its event and acts only when msg.what is 10001; any
	 * other code is ignored. Each branch parses msg.obj as an XML string. Parser errors are only
	 * printed, which leaves the screen's lists as they were.
	 */
	EventHandler mHttpHandler = new EventHandler(){

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName())) {
				if (msg.what == 10001){

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					Document inData;

					try {
						builder = factory.newDocumentBuilder();
						// msg.obj is cast to String, turned into UTF-8 bytes and parsed into a DOM
						// document.
						inData = builder.parse(new InputSource( new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element element = inData.getDocumentElement();
						
						// Each list element in the reply describes one goods item.
						NodeList nl = element.getElementsByTagName("list");
						
						// a request from the first item replaces the list
						if (start_count.equals("0")) {
							if (!mContentList.isEmpty()) {
								mContentList.clear();
							}
						}
						// Every goods reply, including an appended page, scrolls all three lists
						// to the top and ends their refresh indicator.
						mylistviewType1.setSelection(0);
						mylistviewType2.setSelection(0);
						mylistviewType3.setSelection(0);
						mylistviewType1.onRefreshComplete();
						mylistviewType2.onRefreshComplete();
						mylistviewType3.onRefreshComplete();
						
						// Goods are appended in reply order, after any kept from earlier pages.
						for (int i = 0; i < nl.getLength(); i++) {
							Element item = (Element) nl.item(i);
							BranchGoodsObject goods = new BranchGoodsObject();
							goods.setGoodsData(item.getChildNodes());
							mContentList.add(goods);
							
							BelleRoLog.e("count: "+nl.getLength());					
						}
						
						// count is the number of goods the server reports for this reply. It is
						// taken from the text of the first count element and moves start_count
						// forward below.
						NodeList cnl = element.getElementsByTagName("count");
						int count = 0;
						
						if (cnl != null) {
							count = Integer.valueOf(((Element)cnl.item(0)).getFirstChild().getNodeValue());
						}
						
						
						// page is the page size reported by the server, read the same way from the
						// first page element.
						NodeList pnl = element.getElementsByTagName("page");
						int page = 0;
						
						if (pnl != null) {
							page = Integer.valueOf(((Element)pnl.item(0)).getFirstChild().getNodeValue());
						}
						
						// fewer items than a page means there is nothing more to load
						if(count < page){
							// Example: with page 20, a count of 12 turns pulling off. A count of
							// 20 keeps it on, so a full last page still allows one more pull,
							// which returns 0 and then turns it off.
							mylistviewType1.setRefreshable(false);
							mylistviewType2.setRefreshable(false);
							mylistviewType3.setRefreshable(false);
						}else
						{
							
							mylistviewType1.setRefreshable(true);
							mylistviewType2.setRefreshable(true);
							mylistviewType3.setRefreshable(true);
						}
						
						// Example: start_count "20" plus a count of 12 gives "32", the offset the
						// next pull sends.
						int temp = Integer.valueOf(start_count);
						
						start_count = Integer.toString(temp+count);
						
						// Runs after the list and offset are updated so the visible list redraws
						// with the new goods.
						mStoreListAdapter.notifyDataSetChanged();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}else if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
				if (msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					Document inData;
					
					try {
						builder = factory.newDocumentBuilder();
						inData = builder.parse(new InputSource( new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element element = inData.getDocumentElement();
						
						// Only the first message element is used. Its first child's text becomes
						// mCart_Message and is passed to the drawer; a reply without one keeps the
						// previous message.
						NodeList nl = element.getElementsByTagName("message");
						
						BelleRoLog.e("in: ");
						
						if(nl.getLength() >0)
						{
							Element item = (Element) nl.item(0);

							BelleRoLog.e("message: "+item.getFirstChild().getNodeValue());
							mCart_Message = item.getFirstChild().getNodeValue();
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
			else if (getClassName(msg).equals(GetSortEvent.class.getName())) {
				if (msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					Document inData;
					
					try {
						builder = factory.newDocumentBuilder();
						inData = builder.parse(new InputSource( new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element element = inData.getDocumentElement();
						
						// Each list element becomes one GoodsSortObject. mSortTypes is never
						// cleared here, so every sort reply adds to it.
						NodeList nl = element.getElementsByTagName("list");
						
						for (int i = 0; i < nl.getLength(); i++) {
							Element item = (Element) nl.item(i);
							GoodsSortObject goods = new GoodsSortObject();
							goods.setSortData(item.getChildNodes());
							mSortTypes.add(goods);
						}
						
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
			} 
			}else if(getClassName(msg).equals(GetBranchGoodsTypeEvent.class.getName())){
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					Document inData;

					try {
						builder = factory.newDocumentBuilder();
						inData = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element element = inData.getDocumentElement();

						// Each first element becomes one BranchGoodsTypeObject, and the whole
						// element is handed to it. The object's subList is what the second dialog
						// level shows when that category is picked.
						NodeList nl = element.getElementsByTagName("first");

						for (int i = 0; i < nl.getLength(); i++) {
							Element item = (Element) nl.item(i);
							BranchGoodsTypeObject goods = new BranchGoodsTypeObject();
							goods.setGoodsData(item);
							mGoodsTypes.add(goods);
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
	 * Builds the category dialog content from scratch on every call, according to mTypeLevel. It
	 * is used for both levels: picking a category sets mTypeLevel to SECOND_TYPE and sends this
	 * handler the code FIRST_TYPE again.
	 */
	Handler mTypeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// A new RelativeLayout is the parent for the inflated layout, so the dialog always
			// gets a fresh view tree.
			View view = new RelativeLayout(ShoppingBranchCertActivityOld.this);

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.view_branch_cert_dialog, (RelativeLayout) view, true);
			
			ListView typeList = (ListView) view.findViewById(R.id.dialog_type_list);
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			switch (mTypeLevel) {
			case FIRST_TYPE:
			{
				// The adapter holds a reference to the shared mGoodsTypes list rather than a copy,
				// so categories that arrive later appear when the list next redraws.
				mGoodsTypeAdapter.setData(mGoodsTypes);
				mGoodsTypeAdapter.notifyDataSetChanged();
				
				typeList.setAdapter(mGoodsTypeAdapter);
			}
				break;
				
			case SECOND_TYPE:
			{
				// Looks up the chosen category by cst_id. If no category matches, the list gets no
				// adapter and appears empty.
				for (int i = 0; i < mGoodsTypes.size(); i++) {
					if (mGoodsTypes.get(i).cst_id.equals(mSelectType)) {
						title.setText(mSelectTypeName);
						mGoodsTypeAdapter.setSubData(mGoodsTypes.get(i).subList);
						mGoodsTypeAdapter.notifyDataSetChanged();
						typeList.setAdapter(mGoodsTypeAdapter);
						break;
					}
				}
			}
				break;
			}
			
			
			// Replacing the content view while the dialog is open swaps the level in place. show()
			// is called only when the dialog is hidden.
			typeDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			if (!typeDialog.isShowing()) {
				typeDialog.show();
			}
		}
		
	};
	
	/**
	 * Always dismisses the dialog first, then fills it with the content chosen by msg.what and
	 * shows it again.
	 */
	Handler mShowHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(typeDialog.isShowing())
			{
				typeDialog.dismiss();
			}
			
			switch (msg.what) {
			case HANDLER_MORE_LIST:
			{
				View view = new RelativeLayout(ShoppingBranchCertActivityOld.this);

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflater.inflate(R.layout.view_branch_dialog, (RelativeLayout) view, true);
				
				ListView typeList = (ListView) view.findViewById(R.id.branch_list);
				typeDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				typeDialog.show();
				typeList.setAdapter(mMoreAdapter);
			}
				break;
				
			case HANDLER_INFO:
			{
				View view = new RelativeLayout(ShoppingBranchCertActivityOld.this);

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflater.inflate(R.layout.view_booking_explain, (RelativeLayout) view, true);
				
				final TextView txt = (TextView) view.findViewById(R.id.booking_explain);
				ImageView btnClose = (ImageView) view.findViewById(R.id.close);
				typeDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				typeDialog.show();
				// Shows the cart message text, and the close button dismisses the shared dialog.
				txt.setText(mCart_Message);
				
				btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						typeDialog.dismiss();
					}
				});
			}
				break;
				
			case HANDLER_SORT_LIST:
			{
				View view = new RelativeLayout(ShoppingBranchCertActivityOld.this);

				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mInflater.inflate(R.layout.view_branch_dialog, (RelativeLayout) view, true);
				
				ListView typeList = (ListView) view.findViewById(R.id.branch_list);
				
				typeDialog.setContentView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				typeDialog.show();
				typeList.setAdapter(mSortAdapter);
			}
				break;
			}
		}
		
	};
	
	/**
	 * One adapter serves both dialog levels and reads the outer mTypeLevel to decide which list to
	 * use. setData or setSubData must therefore have been called for the current level before the
	 * list draws.
	 */
	class GoodsTypeAdapter extends BaseAdapter{
		
		Context mContext;
		LayoutInflater inflater;
		List<BranchGoodsTypeObject> dataList;
		List<SubType> subList;
		
		public void setData(List<BranchGoodsTypeObject> list) {
			this.dataList = list;
		}
		
		public void setSubData(List<SubType> list) {
			this.subList = list;
		}

		public GoodsTypeAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			
			switch (mTypeLevel) {
			case FIRST_TYPE:
				return dataList.size();
			case SECOND_TYPE:
				if (subList == null) {
					return 0;
				} else {
					return subList.size();
				}	
			default:
				return 0;
			}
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
		public View getView(final int pos, View contentView, ViewGroup arg2) {
			ViewHolderGoodsType holder;
			
			// A recycled row is reused unless it is missing or a bare TextView. The check mark is
			// hidden on every bind and shown again only for the selected entry.
			if (contentView == null || contentView instanceof TextView) {
			
				contentView = inflater.inflate(R.layout.view_goods_type_item, null);
				
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) contentView.findViewById(R.id.item_type_name);
				holder.check = (ImageView) contentView.findViewById(R.id.select_check);
				
				holder.check.setVisibility(View.GONE);
				
				contentView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) contentView.getTag();
				holder.check.setVisibility(View.GONE);
			}
			
			switch (mTypeLevel) {
			case FIRST_TYPE:
			{
				holder.content.setText(dataList.get(pos).name);
				// Marks the category whose cst_id equals the current selection.
				if(mSelectType.equals(dataList.get(pos).cst_id)){
					holder.check.setVisibility(View.VISIBLE);
				}
				// The listener is replaced on every bind so that it captures the position this row
				// now shows.
				contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// type "0" stands for all goods and has no sub types
						if (dataList.get(pos).cst_id.equals("0")) {
							
							// Resets paging and both selections and requests from offset "0", so
							// the reply replaces the list with unfiltered goods. The sort choice
							// in mSearchType is kept.
							start_count = "0";
							mSelectType = "0";
							mSelectSubType = "0";
							GetBranchGoodsEvent event = new GetBranchGoodsEvent(ShoppingBranchCertActivityOld.this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, "0", mSearchType, null);
							event.setHandler(mHttpHandler);
							ConnectionService.getInstance().addAction(event);
							if (typeDialog.isShowing()) {
								typeDialog.dismiss();
							}
						} else {
							// Moves to the sub type level and redraws the dialog without
							// requesting goods; a request is sent only when a sub type is picked.
							mTypeLevel = SECOND_TYPE;
							mSelectType = dataList.get(pos).cst_id;
							mSelectTypeName = dataList.get(pos).name;
							mTypeHandler.sendEmptyMessage(FIRST_TYPE);
						}
						
					}
				});
			}
				break;
				
			case SECOND_TYPE:
			{
				holder.content.setText(subList.get(pos).name);
				if(mSelectSubType.equals(subList.get(pos).sec_id)){
					holder.check.setVisibility(View.VISIBLE);
				}
				contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resetting start_count makes the reply replace the list. The category
						// stays as picked at the first level and only the sub type changes.
						start_count = "0";
						mSelectSubType = subList.get(pos).sec_id;
						GetBranchGoodsEvent event = new GetBranchGoodsEvent(mContext, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, "0", mSearchType, null);
						event.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(event);
						if (typeDialog.isShowing()) {
							typeDialog.dismiss();
						}
					}
				});
			}
				break;
			}
			return contentView;
		}
		

	}
	
	/**
	 * Lists the fixed "more" entries from mMoreString. Each click dismisses the dialog and opens
	 * BranchGoodsMoreAcivity with that entry's title and type.
	 */
	class MoreAdapter extends BaseAdapter{

		Context mContext;
		LayoutInflater inflater;

		public MoreAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mMoreString.length;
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
		public View getView(final int pos, View contentView, ViewGroup arg2) {
			ViewHolderGoodsType holder;
			
			if (contentView == null || contentView instanceof TextView) {
			
				contentView = inflater.inflate(R.layout.view_branch_more_item, null);
				
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) contentView.findViewById(R.id.item_type_name);
				
				contentView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) contentView.getTag();
			}
			
			holder.content.setText(mMoreString[pos]);
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (typeDialog.isShowing()) {
						typeDialog.dismiss();
					}
					Intent intent = new Intent(mContext, BranchGoodsMoreAcivity.class);
					// pos matches the order of mMoreString. Only entry 0 also passes the cart
					// message as "info".
					switch (pos) {
						case 0:
							intent.putExtra("title", getResources().getString(R.string.more_info));
							intent.putExtra("type", 0);
							intent.putExtra("info", mCart_Message);
							break;
					
						case 1:
							intent.putExtra("title", getResources().getString(R.string.more_order));
							intent.putExtra("type", 1);
							break;
							
						case 2:
							intent.putExtra("title", getResources().getString(R.string.more_favor));
							intent.putExtra("type", 2);
							break;
					}
					intent.putExtra("moid", moid);
					intent.putExtra("apid", apid);
					intent.putExtra("cid", cid);
					intent.putExtra("cps_id", cps_id);
					
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return contentView;
		}

	}
	
	/**
	 * Lists the sort options from mSortTypes by go_name. Picking one re-requests goods sorted by
	 * its go_id.
	 */
	class SortAdapter extends BaseAdapter {
		
		Context mContext;
		LayoutInflater inflater;
		
		
		public SortAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			
			return mSortTypes.size();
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
		public View getView(final int pos, View contentView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			
			if (contentView == null || contentView instanceof TextView) {
			
				contentView = inflater.inflate(R.layout.view_goods_type_item, null);
				
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) contentView.findViewById(R.id.item_type_name);
				
				contentView.setTag(holder);
			} else {
				holder = (ViewHolderGoodsType) contentView.getTag();
			}
			
			holder.content.setText(mSortTypes.get(pos).go_name);
			contentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (typeDialog.isShowing()) {
						typeDialog.dismiss();
					}
					// Resets start_count so the sorted reply replaces the list. The category and
					// sub type selections stay as they were.
					start_count = "0";
					mSearchType = mSortTypes.get(pos).go_id;
					GetBranchGoodsEvent event = new GetBranchGoodsEvent(ShoppingBranchCertActivityOld.this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, null);
					event.setHandler(mHttpHandler);
					ConnectionService.getInstance().addAction(event);
				}
			});
			return contentView;
		}

	}
	
	/**
	 * Backs all three goods lists. showType picks between one item per row (SHOW_TYPE_1 and
	 * SHOW_TYPE_3) and two items per row (SHOW_TYPE_2), and getCount and getView follow the same
	 * mode.
	 */
	class StoreListAdapter extends BaseAdapter{

		Context mContext;
		LayoutInflater inflater;
		int showType = SHOW_TYPE_1;
		
		public void setShowType(int type) {
			showType = type;
		}

		public StoreListAdapter(Context context) {
			super();
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			int size = 0;
			
			// A showType outside the three modes leaves size at 0, so the list shows nothing.
			switch (showType) {
			case SHOW_TYPE_1:
				
				size = mContentList.size();
				break;
				
			case SHOW_TYPE_2:
				
			{
				// two goods per row
				int word1 = mContentList.size() / 2;
				// Rounds up: 5 goods give 5/2 = 2 full rows plus 5%2 = 1 row holding only a left
				// item, 3 rows in all.
				int word2 = mContentList.size() % 2;
				size = word1 + word2;
			}
				break;
			case SHOW_TYPE_3:
				
				size = mContentList.size();
				break;	
			}
			
			return size;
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
		public View getView(final int pos, View contentView, ViewGroup arg2) {
			ViewHolder holder = null;
			ViewHolder2 holderType2 = null;
			
			switch (showType) {
			case SHOW_TYPE_1:
			{
				// Inflates a new row whenever the recycled row's tag is not a ViewHolder, which
				// happens after switching back from the two-column layout.
				if (contentView == null || !(contentView.getTag() instanceof ViewHolder)) {
				
					contentView = inflater.inflate(R.layout.view_shop_item_view1, null);
					
					holder = new ViewHolder();
					holder.item1 = (RelativeLayout) contentView.findViewById(R.id.item_module1);
					holder.img1 = (PicImageView) contentView.findViewById(R.id.shop_item_img);
					holder.content1 = (TextView) contentView.findViewById(R.id.item_module_name1);
					holder.price1 = (TextView) contentView.findViewById(R.id.item_price);
					holder.saleprice1 = (TextView) contentView.findViewById(R.id.item_new_module_price1);
					// The old price is struck through; it is drawn next to the sale price shown in
					// saleprice1.
					holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					
					contentView.setTag(holder);
				} else {
					holder = (ViewHolder) contentView.getTag();
				}
				
				// A missing or empty icon hides the image with GONE, so the text takes its place
				// in the single-column row.
				if (mContentList.get(pos).icon != null && !mContentList.get(pos).icon.equals("")) {
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(pos).icon);
				} else {
					holder.img1.setVisibility(View.GONE);
				}
				
				holder.content1.setText(mContentList.get(pos).title);
				holder.price1.setText(mContentList.get(pos).old_price);
				holder.saleprice1.setText(mContentList.get(pos).price);
				
				// The whole row is clickable. When Utility.getTicketSwitch() returns anything but
				// 3 the row opens BranchGoodsInfoActivity, otherwise DrinkReserveActivity, and the
				// ids of the goods at pos are passed along.
				contentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent ;
						
						
						if (Utility.getTicketSwitch() != 3)
						{
							intent= new Intent(mContext, BranchGoodsInfoActivity.class);
						}else
						{
							intent= new Intent(mContext, DrinkReserveActivity.class);
						}
						
						intent.putExtra("aid", Utility.getAID());
						intent.putExtra("moid", mContentList.get(pos).moid);
						intent.putExtra("apid", mContentList.get(pos).apid);						
						intent.putExtra("cid", mContentList.get(pos).cid);
						intent.putExtra("cps_id", mContentList.get(pos).cps_id);
						intent.putExtra("sg_id", mContentList.get(pos).sg_id);
						intent.putExtra("icon", mContentList.get(pos).icon);
						// Only this layout also passes the cart message to the detail screen.
						intent.putExtra("info", mCart_Message);
						
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
				break;
				
			case SHOW_TYPE_2:
			{
				if (contentView == null || !(contentView.getTag() instanceof ViewHolder2)) {

					contentView = inflater.inflate(R.layout.view_shop_item_view2, null);

					holderType2 = new ViewHolder2();
					holderType2.item1 = (RelativeLayout) contentView.findViewById(R.id.type2_item_module1);
					holderType2.img1 = (PicImageView) contentView.findViewById(R.id.type2_item_module_icon1);
					holderType2.title1 = (LinearLayout)contentView.findViewById(R.id.type2_item_module_title_1);
					holderType2.content1 = (TextView)contentView.findViewById(R.id.type2_item_module_name1);
					holderType2.price1 = (TextView)contentView.findViewById(R.id.type2_item_module_price1);
					holderType2.item2 = (RelativeLayout) contentView.findViewById(R.id.type2_item_module2);
					holderType2.img2 = (PicImageView) contentView.findViewById(R.id.type2_item_module_icon2);
					holderType2.title2 = (LinearLayout) contentView.findViewById(R.id.type2_item_module_title_2);
					holderType2.content2 = (TextView) contentView.findViewById(R.id.type2_item_module_name2);
					holderType2.price2 = (TextView) contentView.findViewById(R.id.type2_item_module_price2);
					holderType2.saleprice1 = (TextView) contentView.findViewById(R.id.type2_commodity_module_sale_price1);
					holderType2.saleprice2 = (TextView) contentView.findViewById(R.id.type2_commodity_module_sale_price2);
					holderType2.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 

					contentView.setTag(holderType2);
				} else {
					holderType2 = (ViewHolder2) contentView.getTag();
				}

				// Row pos shows goods pos*2 on the left and pos*2+1 on the right; for example, row
				// 2 shows items 4 and 5.
				if (mContentList.get(pos*2).icon != null && !mContentList.get(pos*2).icon.equals("")) {
					
					holderType2.img1.setVisibility(View.VISIBLE);
					holderType2.img1.setPic(mContentList.get(pos*2).icon);
					
				} else {
					// INVISIBLE rather than GONE keeps the empty image's space so the two columns
					// stay aligned.
					holderType2.img1.setVisibility(View.INVISIBLE);
				}

				holderType2.content1.setText(mContentList.get(pos*2).title);
				holderType2.price1.setText(mContentList.get(pos*2).old_price);
				holderType2.saleprice1.setText(mContentList.get(pos*2).price);
				
				// Final copy of the left index for the click listener below.
				final int leftPos = pos*2;
				
				holderType2.item1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent ;
						
						
						if (Utility.getTicketSwitch() != 3)
						{
							intent= new Intent(mContext, BranchGoodsInfoActivity.class);
						}else
						{
							intent= new Intent(mContext, DrinkReserveActivity.class);
						}
						
						intent.putExtra("aid", Utility.getAID());
						intent.putExtra("moid", mContentList.get(leftPos).moid);
						intent.putExtra("apid", mContentList.get(leftPos).apid);						
						intent.putExtra("cid", mContentList.get(leftPos).cid);
						intent.putExtra("cps_id", mContentList.get(leftPos).cps_id);
						intent.putExtra("sg_id", mContentList.get(leftPos).sg_id);
						intent.putExtra("icon", mContentList.get(leftPos).icon);
						
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					}
				});
				
				final int rightPos = pos*2+1;
				
				// The right half is filled only when that item exists; with an odd count the last
				// row's right half is hidden.
				if (rightPos < mContentList.size()) {
					
					holderType2.item2.setVisibility(View.VISIBLE);
					holderType2.content2.setText(mContentList.get(rightPos).title);
					
					if (mContentList.get(rightPos).icon != null && !mContentList.get(rightPos).icon.equals("")){
						
						holderType2.img2.setVisibility(View.VISIBLE);
						holderType2.img2.setPic(mContentList.get(rightPos).icon);
						
					} else {
						holderType2.img2.setVisibility(View.INVISIBLE);
					}
					
					holderType2.price2.setText(mContentList.get(rightPos).old_price);
					holderType2.saleprice2.setText(mContentList.get(rightPos).price);
					// The strike-through flag for the right price is set on every bind, while the
					// left one is set once at inflation.
					holderType2.price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					
					holderType2.item2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent ;
							
							
							if (Utility.getTicketSwitch() != 3)
							{
								intent= new Intent(mContext, BranchGoodsInfoActivity.class);
							}else
							{
								intent= new Intent(mContext, DrinkReserveActivity.class);
							}
							
							

							intent.putExtra("aid", Utility.getAID());
							intent.putExtra("moid", mContentList.get(rightPos).moid);
							intent.putExtra("apid", mContentList.get(rightPos).apid);
							intent.putExtra("cid", mContentList.get(rightPos).cid);
							intent.putExtra("cps_id", mContentList.get(rightPos).cps_id);
							intent.putExtra("sg_id", mContentList.get(rightPos).sg_id);
							intent.putExtra("icon", mContentList.get(rightPos).icon);
							
							mContext.startActivity(intent);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							
						}
					});
					
				} else {
					// odd count: the last row has no right item
					holderType2.item2.setVisibility(View.INVISIBLE);
				}
			}
				break;
				
			case SHOW_TYPE_3:
			{
				// Same binding as SHOW_TYPE_1 with a different row layout, but the click is
				// attached to item1 instead of the whole row, and no "info" extra is passed.
				if (contentView == null || !(contentView.getTag() instanceof ViewHolder)) {
				
					contentView = inflater.inflate(R.layout.view_shop_item_view3, null);
					
					holder = new ViewHolder();
					holder.item1 = (RelativeLayout) contentView.findViewById(R.id.item_module1);
					holder.img1 = (PicImageView) contentView.findViewById(R.id.shop_item_img);
					holder.content1 = (TextView) contentView.findViewById(R.id.item_module_name1);
					holder.price1 = (TextView) contentView.findViewById(R.id.item_price);
					holder.saleprice1 = (TextView) contentView.findViewById(R.id.item_new_module_price1);
					holder.price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					
					contentView.setTag(holder);
				} else {
					holder = (ViewHolder) contentView.getTag();
				}
				
				if (mContentList.get(pos).icon != null && !mContentList.get(pos).icon.equals("")) {
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setPic(mContentList.get(pos).icon);
				} else {
					// As in SHOW_TYPE_1, a missing icon collapses the image with GONE.
					holder.img1.setVisibility(View.GONE);
				}
				
				holder.content1.setText(mContentList.get(pos).title);
				holder.price1.setText(mContentList.get(pos).old_price);
				holder.saleprice1.setText(mContentList.get(pos).price);
				
				holder.item1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent ;
						
						if (Utility.getTicketSwitch() != 3)
						{
							intent= new Intent(mContext, BranchGoodsInfoActivity.class);
						}else
						{
							intent= new Intent(mContext, DrinkReserveActivity.class);
						}
						
						intent.putExtra("aid", Utility.getAID());
						intent.putExtra("moid", mContentList.get(pos).moid);
						intent.putExtra("apid", mContentList.get(pos).apid);						
						intent.putExtra("cid", mContentList.get(pos).cid);
						intent.putExtra("cps_id", mContentList.get(pos).cps_id);
						intent.putExtra("sg_id", mContentList.get(pos).sg_id);
						intent.putExtra("icon", mContentList.get(pos).icon);
						
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
				break;
			}

			return contentView;
		}

	}
	
	/**
	 * Holds one item's views for both single-item layouts, which look up the same ids.
	 */
	class ViewHolder {
		RelativeLayout item1;
		PicImageView img1;
		TextView content1;
		TextView price1;
		TextView saleprice1;
	}
	
	/**
	 * Holds the left (1) and right (2) halves of a two-column row. title1 and title2 are stored
	 * but not read in this class.
	 */
	class ViewHolder2 {
		RelativeLayout item1;
		PicImageView img1;
		LinearLayout title1;
		TextView content1;
		TextView price1;
		TextView saleprice1;
		
		RelativeLayout item2;
		PicImageView img2;
		LinearLayout title2;
		TextView content2;
		TextView price2;
		TextView saleprice2;
	}
	
	/**
	 * Row holder shared by the category, more and sort lists. Only GoodsTypeAdapter looks up
	 * check, so it is null in the other two.
	 */
	class ViewHolderGoodsType {
		TextView content;
		ImageView check;
	}
	
}
