/*
 * Shows a member screen with three tabs (member data, exchange items, reward events), filled from
 * an AccountObject passed in the intent and from server responses. onCreate binds the views,
 * attaches adapters to lists held in fields, and queues module, reward-item and exchange-item
 * requests on ConnectionService; onResume queues a photo request. Every request carries mHandler,
 * whose dispatchMessage picks a branch by the sending event's class name, parses XML or JSON into
 * the shared lists and notifies the matching adapter. ModuleAdapter lays modules out three per row
 * and routes taps through ItemClickListener by module id. mTypeHandler shows a dialog that
 * re-queries exchange items by type.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetExchangeItemListEvent;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.GetMessageNotifyListEvent;
import com.bellero.lcrm.connection.event.GetPhotoEvent;
import com.bellero.lcrm.connection.event.GetRewardItemsEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.EventObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.MemberNotifyInfoObject;
import com.bellero.lcrm.object.RewardObject;
import com.bellero.lcrmlibrary.adapter.EventAdapter;
import com.bellero.lcrmlibrary.adapter.ExchangeAdapter;
import com.bellero.lcrmlibrary.pic.PicImageView;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.MyListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements OnClickListener itself, so one onClick handles every tab and header button by
 * comparing view ids.
 */
public class MemberActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBtnLogout, mBtnBack, mBtnMember, mBtnExchange, mBtnReward, mBtnAll, mBtnHot, mDataLayout, mExchangeLayout, mRewardLayout, mBtnSelectType;
	private ImageView mBtnClose, mBadge, mUserImage, mUserQrcode;
	private TextView mMemberName, mMenmerNumber, mMenmerPoint, mTitle, mSelectType;
	
	private ScrollView mMemberLayout;
	
	private ListView mEventHot, mEventAll, mExchange;
	
	private EventAdapter mEventAdapter, mEventHotAdapter;
	
	
	private ExchangeAdapter mExchangeAdapter;
	
	
	private Context mContext;
	
	private AccountObject mAccount;
	
	private MyListView mAllModuleList;
	
	private ModuleAdapter mAdapter;
	
	/**
	 * Resource ids of the three bottom tabs; changeBtn walks this array to mark only the tapped
	 * tab as selected.
	 */
	private int [] mBtnArray = new int [3];
	/**
	 * Ids of the all/hot toggle pair above the event lists, used by changeBtn in the same way.
	 */
	private int [] mExchangeBtnArray = new int [2];
	/** Module List **/
	private List<MemberModuleObject> mModule = new ArrayList<MemberModuleObject>();
	/** Notify list **/
	private List<MemberNotifyInfoObject> mNotifyList = new ArrayList<MemberNotifyInfoObject>();
	
	/**
	 * Both lists are handed to their adapters in onCreate and then filled in place, so the handler
	 * must mutate them rather than replace them.
	 */
	private List<EventObject> mEventHotList = new ArrayList<EventObject>();
	private List<EventObject> mEventList = new ArrayList<EventObject>();

	
	/**
	 * Created once and reused; mTypeHandler replaces its content view every time the dialog is
	 * opened.
	 */
	private Dialog typeDialog;
	
	/**
	 * mCid goes with every reward request and every detail launch as "cid". mExchangeSelectType is
	 * a type code kept as a string, where code n maps to exchange_types index n - 2.
	 */
	private String mCid="1234567", mExchangeSelectType = "2";
	/**
	 * Holds the exchange rows; the GetExchangeItemListEvent branch clears and refills this list.
	 */
	private List<RewardObject> mExchangeItemList = new ArrayList<RewardObject>();
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		mContext = this;
		mBtnLogout = (RelativeLayout)findViewById(R.id.btn_logout);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);		
		mBtnMember = (RelativeLayout)findViewById(R.id.btn_member_center);
		mBtnExchange = (RelativeLayout)findViewById(R.id.btn_member_exchange);
		mBtnReward = (RelativeLayout)findViewById(R.id.btn_member_award);
		mBtnAll = (RelativeLayout)findViewById(R.id.btn_all);
		mBtnHot = (RelativeLayout)findViewById(R.id.btn_hot);
		mBtnClose = (ImageView)findViewById(R.id.btn_close);
		mMemberName = (TextView)findViewById(R.id.member_name);
		mMenmerNumber = (TextView)findViewById(R.id.member_card_number);
		mMenmerPoint = (TextView)findViewById(R.id.member_point);
		mUserImage = (ImageView)findViewById(R.id.member_pic);
		mUserQrcode = (ImageView)findViewById(R.id.member_qrcode);
		mBadge = (ImageView)findViewById(R.id.member_badge);
		mTitle = (TextView)findViewById(R.id.member_badge_title);
		mAllModuleList = (MyListView)findViewById(R.id.module_list);
		mDataLayout = (RelativeLayout)findViewById(R.id.data_layout);
		mExchangeLayout = (RelativeLayout)findViewById(R.id.user_exchange_layout);
		mRewardLayout = (RelativeLayout)findViewById(R.id.user_reward_layout);
		
		mMemberLayout = (ScrollView)findViewById(R.id.user_info_layout);
		mEventHot = (ListView)findViewById(R.id.hot_list);
		mEventAll = (ListView)findViewById(R.id.all_list);
		mExchange = (ListView)findViewById(R.id.exchange_list);
		mBtnSelectType = (RelativeLayout)findViewById(R.id.btn_type);
		mSelectType = (TextView)findViewById(R.id.select_type);
		
		// Built with the custom theme here; the dialog's body is supplied later, each time the
		// type picker opens.
		typeDialog = new Dialog(MemberActivity.this, R.style.CustomDialogTheme);
		
		// Code "2" gives index 0, the first label, so the code must stay between 2 and the array
		// length plus one.
		mSelectType.setText(getResources().getStringArray(R.array.exchange_types)[Integer.parseInt(mExchangeSelectType) - 2]);
		
		
		mBtnLogout.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnMember.setOnClickListener(this);
		mBtnExchange.setOnClickListener(this);
		mBtnReward.setOnClickListener(this);
		mBtnAll.setOnClickListener(this);
		mBtnHot.setOnClickListener(this);
		mBtnSelectType.setOnClickListener(this);
		
		mEventAdapter = new EventAdapter(this);
		mEventHotAdapter = new EventAdapter(this);
		// The adapters receive the field lists themselves, so the handler's add and clear calls
		// plus notifyDataSetChanged are enough to refresh them.
		mEventAdapter.setDatas(mEventList);
		mEventHotAdapter.setDatas(mEventHotList);
		mEventHot.setAdapter(mEventHotAdapter);
		mEventAll.setAdapter(mEventAdapter);
		
		// The adapter also receives the type code in effect when it is created.
		mExchangeAdapter = new ExchangeAdapter(this, mExchangeSelectType);
		mExchangeAdapter.setDatas(mExchangeItemList);
		mExchange.setAdapter(mExchangeAdapter);
		
		/** bottom button list **/
		mBtnArray[0] = R.id.btn_member_center;
		mBtnArray[1] = R.id.btn_member_exchange;
		mBtnArray[2] = R.id.btn_member_award;
		
		mExchangeBtnArray[0] = R.id.btn_all;
		mExchangeBtnArray[1] = R.id.btn_hot;
		
		/** default select **/
		changeBtn(mBtnArray, mBtnMember);
		changeBtn(mExchangeBtnArray, mBtnHot);
		
		mMemberLayout.setVisibility(View.VISIBLE);
		mExchangeLayout.setVisibility(View.GONE);
		mRewardLayout.setVisibility(View.GONE);

		// The caller must supply this extra. onResume dereferences mAccount.card_num without a
		// null check, while updateUserInfo skips a null account.
		mAccount = (AccountObject) getIntent().getSerializableExtra("account");
		
		updateUserInfo();
		/** module adapter and data requests **/
		mAdapter = new ModuleAdapter(this);
		mAllModuleList.setAdapter(mAdapter);
		// Three requests go out once per creation. Module data goes through addAction, while
		// reward and exchange data go through addExchangeAction, and all three answer on mHandler.
		GetMemberModuleEvent getModuleEvent = new GetMemberModuleEvent(this);
		getModuleEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(getModuleEvent);
		
		GetRewardItemsEvent mEvent = new GetRewardItemsEvent(MemberActivity.this, mCid);
		mEvent.setHandler(mHandler);
		ConnectionService.getInstance().addExchangeAction(mEvent);
		
		GetExchangeItemListEvent mExchangeEvent = new GetExchangeItemListEvent(MemberActivity.this, mExchangeSelectType);
		mExchangeEvent.setHandler(mHandler);
		ConnectionService.getInstance().addExchangeAction(mExchangeEvent);
		
		mEventHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MemberActivity.this, MemberRewardDetailActivity.class);
				// The click position indexes the same list the hot adapter shows, so the event
				// number belongs to the tapped row.
				intent.putExtra("mid", mEventHotList.get(position).eventNum);
				intent.putExtra("cid", mCid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				
			}
		
		});

		mEventAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MemberActivity.this, MemberRewardDetailActivity.class);
				// Same as the hot list, but indexing the full event list that backs the all
				// adapter.
				intent.putExtra("mid", mEventList.get(position).eventNum);
				intent.putExtra("cid", mCid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				
			}
		
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Requested on every resume, including the first, so the photo and account details refresh
		// whenever the user returns from a child screen.
		GetPhotoEvent mEvent = new GetPhotoEvent(MemberActivity.this, mAccount.card_num);
		mEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mEvent);
		
	}
	
	/**
	 * Copies account fields into the header views. Each image URL is loaded with Picasso only when
	 * it is non-empty, and the data layout is shown only when level_enable_status is "1". These
	 * fields are compared with equals, so they must be non-null.
	 */
	private void updateUserInfo(){
		
		if(mAccount != null){

			mMemberName.setText(mAccount.name);
			mMenmerNumber.setText(mAccount.card_num);
			mMenmerPoint.setText(mAccount.points);
			mTitle.setText(mAccount.level);
			if(!mAccount.level_icon.equals("")){
				Picasso.with(this).load(mAccount.level_icon).into(mBadge);
			}
			
			if(!mAccount.qrcode.equals("")){
				Picasso.with(this).load(mAccount.qrcode).into(mUserQrcode);
			}
			
			if(!mAccount.photo.equals("")){
				Picasso.with(this).load(mAccount.photo).into(mUserImage);
			}

			if(mAccount.level_enable_status.equals("1")){
				mDataLayout.setVisibility(View.VISIBLE);
			}else{
				mDataLayout.setVisibility(View.GONE);
			}

		}
	}
	

	/**
	 * Receives every response queued by this activity. getClassName(msg) tells which event class
	 * sent it, and each branch acts only when msg.what is 10001. Parse exceptions are only
	 * printed.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			
			
			if(getClassName(msg).equals(GetPhotoEvent.class.getName())){
				
				if(msg.what == 10001){
					
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					AccountObject account;
					try {
						
						DocumentBuilder db = factory.newDocumentBuilder();
						// The response string is turned into UTF-8 bytes and parsed into a DOM
						// document; only the first get_photo element is used.
						Document doc = db.parse(new InputSource(new ByteArrayInputStream((((String)msg.obj).getBytes("utf-8")))));

						Element docElem = doc.getDocumentElement();
						NodeList nodeList = docElem.getElementsByTagName("get_photo");
						Element element = (Element) nodeList.item(0);
					
						account = new AccountObject();
						account.setDatas(element.getChildNodes());	
						// The account field is not read from this response, so it is copied from
						// the current account before the new object is stored.
						account.account = mAccount.account;
						account.setAccountDetailObject(element);
						
						// The new account is saved through LCRMUtility and then read back, so
						// mAccount becomes the stored copy before the header is redrawn.
						LCRMUtility.setUserAccount(mContext, account);
						
						mAccount = LCRMUtility.getUserAccount(MemberActivity.this);

						updateUserInfo();
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					
					
				}
				
			}else if(getClassName(msg).equals(GetMemberModuleEvent.class.getName())){
				
				if(msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {
						
						DocumentBuilder db = factory.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream((((String)msg.obj).getBytes("utf-8")))));

						Element docElem = doc.getDocumentElement();
						// Each list element becomes one MemberModuleObject, kept in response
						// order.
						NodeList nodeList = docElem.getElementsByTagName("list");
						
						// The module list is cleared before parsing and the adapter is notified,
						// so an empty <list> set also clears the rows already shown.
						if (!mModule.isEmpty()) {
							mModule.clear();
							mAdapter.notifyDataSetChanged();
						}
						if (nodeList.getLength() > 0) {

							for (int i = 0; i < nodeList.getLength(); i++) {

								MemberModuleObject obj = new MemberModuleObject();
								obj.setDatas(nodeList.item(i).getChildNodes());
								mModule.add(obj);
							}

							// After this call the adapter holds the same list object as mModule,
							// so later clears in this branch reach it directly.
							mAdapter.setModules(mModule);
							mAdapter.notifyDataSetChanged();
							
						}

						
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			}else if(getClassName(msg).equals(GetMessageNotifyListEvent.class.getName())){
				
				if(msg.what == 10001){
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					
					try {

						DocumentBuilder db = factory.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream((((String)msg.obj).getBytes("utf-8")))));

						Element docElem = doc.getDocumentElement();
						// Notify rows are stored, but no adapter is notified here. The module grid
						// reads mNotifyList for its badges the next time it binds rows.
						NodeList nodeList = docElem.getElementsByTagName("list");
						
						if (!mNotifyList.isEmpty()) {
							mNotifyList.clear();
						}
						
						if (nodeList.getLength() > 0) {
							for (int i = 0; i < nodeList.getLength(); i++) {

								Element e = (Element)nodeList.item(i);
								MemberNotifyInfoObject obj = new MemberNotifyInfoObject();
								obj.setDatas(e.getChildNodes());
								mNotifyList.add(obj);
							}

							
						}

						
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					
				}
				
			}else if (getClassName(msg).equals(GetRewardItemsEvent.class.getName())){
				
				if(msg.what == 10001){
					
					
					try {
						JSONObject mObj = new JSONObject((String)msg.obj);
						// A reply is accepted only when status is "0000" and a data array is
						// present; any other reply changes nothing.
						if(mObj.has("status") && mObj.get("status").equals("0000") && mObj.has("data")){
							JSONArray mArray = mObj.getJSONArray("data");
							for(int i = 0; i < mArray.length(); i++){
								EventObject mData = new EventObject();
								mData.setDatas(mArray.getJSONObject(i));
								// Items are appended without clearing first, so each accepted
								// response adds to the rows already listed. onCreate sends this
								// request once per creation.
								mEventList.add(mData);
								
								// Items whose eventsType equals the fixed label are also added to
								// the hot list, so the same object can appear in both lists.
								if(mData.eventsType.equals("熱門")){
									mEventHotList.add(mData);								
								}
								
								
							}
							
							mEventAdapter.notifyDataSetChanged();
							mEventHotAdapter.notifyDataSetChanged();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
					
					
				}
				
				
			}else if (getClassName(msg).equals(GetExchangeItemListEvent.class.getName())){
				
				if(msg.what == 10001){
					
					// The list is cleared before parsing, so a reply for a newly chosen type
					// replaces the old items even when that reply is rejected or empty.
					if(!mExchangeItemList.isEmpty()){
						mExchangeItemList.clear();
						mExchangeAdapter.notifyDataSetChanged();
					}
					JSONObject mObj;
					try {
						mObj = new JSONObject((String)msg.obj);
						if(mObj.has("status") && mObj.get("status").equals("0000") && mObj.has("data")){
							JSONArray mArray = mObj.getJSONArray("data");
							for(int i = 0; i < mArray.length(); i++){
								RewardObject mData = new RewardObject();
								mData.setDatas(mArray.getJSONObject(i));
								mExchangeItemList.add(mData);
								
							}
							mExchangeAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					
				}
				
				
			}
			
			
			
		}
		
	};

	
	@Override
	public void onBackPressed() {
		
		// Reports RESULT_OK to the caller and plays the upward slide animation.
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		super.onBackPressed();
		
	}

	@Override
	public void onClick(View v) {
		
		
		if(v.getId() == R.id.btn_logout){
			
			// Clears the stored account by saving null and ends the Facebook session. Unlike back
			// and close, this branch sets no result before finishing.
			LCRMUtility.setUserAccount(this, null);
			LoginManager.getInstance().logOut();
			
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);	
			
			finish();
			
		}else if(v.getId() == R.id.btn_back || v.getId() == R.id.btn_close){
			
			// Back and close share this branch: both report RESULT_OK and slide the screen out at
			// the bottom.
			setResult(RESULT_OK, null);
			finish();

			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);	
			
		}else if(v.getId() == R.id.btn_member_center){
			
			// Each tab branch highlights its own button and leaves only one of the three content
			// layouts visible.
			changeBtn(mBtnArray, mBtnMember);
			
			mMemberLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.GONE);

		}else if(v.getId() == R.id.btn_member_award){
			
			changeBtn(mBtnArray, mBtnReward);
			
			mMemberLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.VISIBLE);
			
		}else if(v.getId() == R.id.btn_member_exchange){
			
			changeBtn(mBtnArray, mBtnExchange);
			
			mMemberLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.VISIBLE);
			mRewardLayout.setVisibility(View.GONE);

		}else if(v.getId() == R.id.btn_all){
			
			// The all/hot pair only swaps which event list is visible; both lists stay filled.
			changeBtn(mExchangeBtnArray, mBtnAll);
			mEventAll.setVisibility(View.VISIBLE);
			mEventHot.setVisibility(View.GONE);
			
		}else if(v.getId() == R.id.btn_hot){
			
			changeBtn(mExchangeBtnArray, mBtnHot);	
			mEventAll.setVisibility(View.GONE);
			mEventHot.setVisibility(View.VISIBLE);
			
		}else if(v.getId() == R.id.btn_type){
			
			// The dialog is built in mTypeHandler's handleMessage rather than inline in onClick.
			mTypeHandler.sendEmptyMessage(0);
		}
		
		
	}
	
	
	/********** EventListener **********/
	class ItemClickListener implements View.OnClickListener{

		MemberModuleObject mModule;
		int mMoid;
		public ItemClickListener(MemberModuleObject ext){
			mMoid = Integer.parseInt(ext.moid);
			mModule = ext;
		}
		@Override
		public void onClick(View v) {
			
			switch(mMoid){
				/** 通知列表 **/
				case 1 :
					
					Intent notify = new Intent(MemberActivity.this, MemberNotifyListActivity.class);
					notify.putExtra("module", mModule);
					startActivity(notify);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					
					break;
				/** 會員資料修改 **/
				case 2 :
					
					Intent edit = new Intent(MemberActivity.this, MemberEditSelectActivity.class);
					edit.putExtra("module", mModule);
					startActivity(edit);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					
					break;				
				/** 連線 **/
				case 3 :
					
					Intent connect = new Intent(MemberActivity.this, ConnectionActivity.class);
					connect.putExtra("module", mModule);
					startActivity(connect);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
										
					break;
				/** 累計點數 **/
				case 4 :
					
					Intent point = new Intent(MemberActivity.this, PointRecordActivity.class);
					point.putExtra("module", mModule);
					startActivity(point);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
					
					break;	
				/** 聯絡方式 **/
				case 5 :
					
					Intent info = new Intent(MemberActivity.this, MemberInfoActivity.class);
					info.putExtra("module", mModule);
					// m_id is read from the account stored through LCRMUtility, not from mAccount.
					info.putExtra("mid", LCRMUtility.getUserAccount(mContext).m_id);
					startActivity(info);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										
					break;	
				/** 會員權益 **/
				case 6 :
					
					Intent temp = new Intent(MemberActivity.this, WebviewActivity.class);
					temp.putExtra("module", mModule);
					temp.putExtra("mid", LCRMUtility.getUserAccount(mContext).m_id);
					startActivity(temp);
					// This screen slides up, while the other module screens push in from the left.
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
															
					break;
				
					
			}
			
			
			
			
		}
		
	}
	
	
	/********** Adapter **********/
	class ModuleAdapter extends BaseAdapter{

		Context mContext;
		LayoutInflater mInflater;
		List<MemberModuleObject> mModuleList = new ArrayList<MemberModuleObject>();
		
		public ModuleAdapter(Context context) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		public void setModules(List<MemberModuleObject> module){
			mModuleList = module;
		}

		@Override
		public int getCount() {
			// Rows = size / 3 + 1 when any module exists. For example, 7 modules give 7 / 3 + 1 =
			// 3 rows: two full rows and one row with a single tile.
			return mModuleList.size() > 0 ? (mModuleList.size()/3) + 1 : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;

			// A recycled view that is a TextView carries no ViewHolder tag, so it is re-inflated
			// instead of reused.
			if (convertView == null || convertView instanceof TextView) {
				
				convertView = mInflater.inflate(R.layout.view_module_item, null);

				holder = new ViewHolder();
				holder.module_1 = (RelativeLayout) convertView.findViewById(R.id.module_1);
				holder.msgItem_1 = (RelativeLayout) convertView.findViewById(R.id.msg_count_item_1);
				holder.msg_count_1 = (TextView) convertView.findViewById(R.id.msg_count_1);
				holder.name_1 = (TextView) convertView.findViewById(R.id.name_1);
				holder.icon_1 = (PicImageView) convertView.findViewById(R.id.icon_1);

				holder.module_2 = (RelativeLayout) convertView.findViewById(R.id.module_2);
				holder.msgItem_2 = (RelativeLayout) convertView.findViewById(R.id.msg_count_item_2);
				holder.msg_count_2 = (TextView) convertView.findViewById(R.id.msg_count_2);
				holder.name_2 = (TextView) convertView.findViewById(R.id.name_2);
				holder.icon_2 = (PicImageView) convertView.findViewById(R.id.icon_2);

				holder.module_3 = (RelativeLayout) convertView.findViewById(R.id.module_3);
				holder.msgItem_3 = (RelativeLayout) convertView.findViewById(R.id.msg_count_item_3);
				holder.msg_count_3 = (TextView) convertView.findViewById(R.id.msg_count_3);
				holder.name_3 = (TextView) convertView.findViewById(R.id.name_3);
				holder.icon_3 = (PicImageView) convertView.findViewById(R.id.icon_3);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			/* Module Button1 */
			if(position * 3 < mModuleList.size()){
				
				holder.name_1.setText(mModuleList.get(position * 3).title);
				holder.icon_1.setPic(mModuleList.get(position * 3).icon);
				holder.module_1.setVisibility(View.VISIBLE);
				// A new listener on every bind keeps the tile tied to the module now shown in this
				// recycled row.
				holder.module_1.setOnClickListener(new ItemClickListener(mModuleList.get(position * 3)));
				/* Number of notify */
				if(mNotifyList.size() > 0 && null != mNotifyList.get(position * 3)){
					
					holder.msgItem_1.setVisibility(View.VISIBLE);
					holder.msg_count_1.setText("" + mNotifyList.size());
					
				}else{
										
					holder.msgItem_1.setVisibility(View.GONE);
					
				}
				
			}else{
				
				// The first tile uses GONE, while the second and third use INVISIBLE, so empty
				// trailing slots in a partial row keep their space.
				holder.module_1.setVisibility(View.GONE);
				
			}
			
			/* Module Button2 */
			if((position * 3) + 1 < mModuleList.size()){
				
				holder.name_2.setText(mModuleList.get((position * 3) + 1).title);
				holder.icon_2.setPic(mModuleList.get((position * 3) + 1).icon);
				holder.module_2.setVisibility(View.VISIBLE);
				holder.module_2.setOnClickListener(new ItemClickListener(mModuleList.get((position * 3) + 1)));
				/* Number of notify */
				if(mNotifyList.size() > 0 && null != mNotifyList.get((position * 3) + 1)){
					
					holder.msgItem_2.setVisibility(View.VISIBLE);
					holder.msg_count_2.setText("" + mNotifyList.size());
					
				}else{
										
					holder.msgItem_2.setVisibility(View.GONE);
					
				}
				
				
			}else{
				
				holder.module_2.setVisibility(View.INVISIBLE);
				
			}
			
			/* Module Button3 */
			if((position * 3) + 2 < mModuleList.size()){
				
				holder.name_3.setText(mModuleList.get((position * 3) + 2).title);
				holder.icon_3.setPic(mModuleList.get((position * 3) + 2).icon);
				holder.module_3.setVisibility(View.VISIBLE);	
				holder.module_3.setOnClickListener(new ItemClickListener(mModuleList.get((position * 3) + 2)));
				/* Number of notify */
				if(mNotifyList.size() > 0 && null != mNotifyList.get((position * 3) + 2)){
					
					holder.msgItem_3.setVisibility(View.VISIBLE);
					holder.msg_count_3.setText("" + mNotifyList.size());
					
				}else{
										
					holder.msgItem_3.setVisibility(View.GONE);
					
				}
				
				
			}else{
				
				holder.module_3.setVisibility(View.INVISIBLE);
				
			}
			

			return convertView;

		}
		
	}
	/**
	 * Caches the views of one row's three tiles, so recycled rows skip findViewById.
	 */
	class  ViewHolder{
		
		PicImageView icon_1, icon_2, icon_3;
		TextView name_1, name_2, name_3, msg_count_1, msg_count_2, msg_count_3;
		RelativeLayout module_1, module_2, module_3,  msgItem_1, msgItem_2, msgItem_3;

	}
	
	/**
	 * Marks the button whose id matches target as selected and clears the others. It changes child
	 * 0 only if it is an ImageView and child 1 only if it is a TextView, so those children's
	 * selector drawables switch state. Every id in btnList must resolve to a RelativeLayout in
	 * this layout.
	 */
	void changeBtn(int [] btnList, RelativeLayout target){
		
		for(int i = 0; i < btnList.length; i++){
			
			if(btnList[i] == target.getId()){
				RelativeLayout btn = (RelativeLayout)findViewById(btnList[i]);
				if(btn.getChildAt(0) instanceof ImageView){
					btn.getChildAt(0).setSelected(true);
				}
				if(btn.getChildAt(1) instanceof TextView){
					btn.getChildAt(1).setSelected(true);
				}
			}else{
				RelativeLayout btn = (RelativeLayout)findViewById(btnList[i]);
				if(btn.getChildAt(0) instanceof ImageView){
					btn.getChildAt(0).setSelected(false);
				}
				if(btn.getChildAt(1) instanceof TextView){
					btn.getChildAt(1).setSelected(false);
				}
			}
			
		}
	}
	
	
	
	/** Shows the exchange type selection dialog **/
	Handler mTypeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
			super.handleMessage(msg);
			
			// Each message inflates a fresh dialog body and sets it on the shared typeDialog, so
			// the list, its adapter and its listener are rebuilt on every open.
			RelativeLayout layout = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_exchange_type_dialog, layout, true);
			ListView lv = (ListView) layout.findViewById(R.id.dialog_type_list);
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, R.layout.view_exchange_type_item, R.id.type_name, getResources().getStringArray(R.array.exchange_types));
			lv.setAdapter(mAdapter);
			// A transparent selector removes the row press highlight.
			lv.setSelector(new ColorDrawable(0));
			typeDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			if(!typeDialog.isShowing()){
				typeDialog.show();
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row position p means type code p + 2. For example, the second row (p = 1)
					// gives "3" and label index 1. Choosing the current type does nothing and
					// leaves the dialog open. A new type updates the label, closes the dialog and
					// queues a fresh exchange request whose reply replaces the list.
					if(!mExchangeSelectType.equals(Integer.toString(position+2))){
						mExchangeSelectType = Integer.toString(position+2);
						mSelectType.setText(getResources().getStringArray(R.array.exchange_types)[Integer.parseInt(mExchangeSelectType) - 2]);
						if(typeDialog.isShowing()){
							typeDialog.dismiss();
						}
						
						GetExchangeItemListEvent mEvent = new GetExchangeItemListEvent(MemberActivity.this, mExchangeSelectType);
						mEvent.setHandler(mHandler);
						ConnectionService.getInstance().addExchangeAction(mEvent);
					}
					
				}
				
			});			
			
		}

	};

	
}
