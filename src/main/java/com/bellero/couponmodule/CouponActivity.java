/*
 * Shows a pull-to-refresh list of coupons for the moid, apid and cid passed in the intent, with a
 * search box, a button to another screen and a dialog that filters by type and subtype. On
 * creation it asks only for the server time. Once that reply is parsed and the time offset is
 * stored, it requests the first coupon page and the type list. Coupon pages are fetched from the
 * offset mStartCount, which each reply advances and each filter change resets to "0", while mCstId
 * and mSecId carry the chosen filter into every later list request. All replies arrive as XML
 * strings through mHandler, which updates the lists and then notifies their adapters.
 */
package com.bellero.couponmodule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponListEvent;
import com.bellero.couponmodule.connection.event.GetCouponTypeEvent;
import com.bellero.couponmodule.connection.event.GetServerTimeEvent;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.object.CouponTypeObject;
import com.bellero.couponmodule.object.CouponTypeObject.CouponSubType;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.tool.BelleRoLog;
import com.bellero.couponmodule.view.RefreshableListView;
import com.bellero.couponmodule.view.RefreshableListView.OnRefreshListener;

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

public class CouponActivity extends BaseActivity implements OnClickListener{

	private Context mContext;
	private RefreshableListView mListView;
	private EditText mSearchEdit;
	private RelativeLayout mBtnBack,mBtnChange;
	private ImageView mBtnSearch,mBtnMore;
	private CouponAdapter mCouponAdapter;
	private CouponTypeAdapter mCouponTypeAdapter;
	private Dialog mTypeDialog;
	private TextView mTitle;
	/**
	 * These are the paging offset and request values shared by every GetCouponListEvent built
	 * here. mStartCount is kept as a decimal string. mCstId and mSecId are null while no type
	 * filter is set, and mTmpCstId holds the top-level type tapped while its subtypes are being
	 * shown.
	 */
	private	String mStartCount = "0",mMoid="",mApid="",mCid="",mCstId=null,mSecId = null,mTmpCstId = null;
	
	/**
	 * True while the search box is visible. The search button toggles it, and sending a search
	 * clears it.
	 */
	private boolean mIsSearch = false;
	
	/**
	 * This same list object is shown by CouponAdapter, so changes appear after
	 * notifyDataSetChanged.
	 */
	private List<CouponObject> mCouponList = new ArrayList<CouponObject>();
	/**
	 * The type replies append to this list, and nothing here clears it.
	 */
	private List<CouponTypeObject> mCouponTypeList = new ArrayList<CouponTypeObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activtiy_coupon);
		
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnSearch = (ImageView)findViewById(R.id.btn_search);
		mBtnMore = (ImageView)findViewById(R.id.btn_more);
		mBtnChange = (RelativeLayout)findViewById(R.id.btn_change_type);
		mListView = (RefreshableListView)findViewById(R.id.coupon_list);
		mSearchEdit = (EditText)findViewById(R.id.search_edit);
		mTitle = (TextView)findViewById(R.id.shop_title);
		
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mBtnChange.setOnClickListener(this);
		
		// The optional type extra sets the login type through Utility before the first request is
		// queued below.
		if(this.getIntent().getStringExtra("type")!=null)
			Utility.setLoginType(this.getIntent().getStringExtra("type"));
		mTypeDialog = new Dialog(this,R.style.CustomDialogTheme);
		
		mMoid = this.getIntent().getStringExtra("moid");
		mApid = this.getIntent().getStringExtra("apid");
		mCid = this.getIntent().getStringExtra("cid");
		if(this.getIntent().getStringExtra("title") != null)
			mTitle.setText(this.getIntent().getStringExtra("title"));
		mCouponAdapter = new CouponAdapter(this, mCouponList);
		mListView.setAdapter(mCouponAdapter);
		
		mCouponTypeAdapter = new CouponTypeAdapter(this, mCouponTypeList);
		
		// Pulling the list requests the next page, starting at mStartCount with the current
		// filter. The reply is handled in mHandler.
		mListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetCouponListEvent event = new GetCouponListEvent(mContext,mMoid,mApid,mStartCount,mCstId,mSecId);
				event.setHandler(mHandler);	
				ConnectionService.getInstance().addAction(event);
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped CouponObject is passed to the detail screen as a Serializable extra
				// under "coupon".
				Intent i = new Intent(mContext,CouponDetailActivity.class);
				i.putExtra("coupon", (Serializable)mCouponList.get(position));
				CouponActivity.this.startActivity(i);
				CouponActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the Go action starts a search. The term is read before setText empties the
				// box. Returning false leaves the action to the default handling as well.
				if(actionId==EditorInfo.IME_ACTION_GO){
					String searchWard = v.getText().toString();
					mSearchEdit.setVisibility(View.GONE);
					mSearchEdit.setText("");
					mSearchEdit.clearFocus();
					((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0); 
					mIsSearch = false;
					Intent i = new Intent(mContext,CouponSearchActivity.class);
					i.putExtra("aid", Utility.getAID());
					i.putExtra("moid", mMoid);
					i.putExtra("apid", mApid);
					i.putExtra("cid", mCid);
					i.putExtra("search", searchWard);
					mContext.startActivity(i);
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				return false;
			}
		});
		
		// The server time is requested first. The list and type requests are sent only from its
		// parsed reply.
		GetServerTimeEvent event = new GetServerTimeEvent(this);			
		event.setHandler(mHandler);		
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back)
		{
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_search){
			// The first tap shows the box and forces the keyboard open, and the next tap hides the
			// box, empties it and closes the keyboard.
			if(!mIsSearch){
				mSearchEdit.setVisibility(View.VISIBLE);
				mSearchEdit.requestFocus();
				mIsSearch = true;
				((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
			}else{
				mSearchEdit.setVisibility(View.GONE);
				mSearchEdit.setText("");
				mSearchEdit.clearFocus();
				((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0); 
				mIsSearch = false;
			}
		}else if(v.getId() == R.id.btn_more){
			Intent i = new Intent(mContext,CouponMoreActivity.class);
			i.putExtra("cid", mCid);
			i.putExtra("moid", mMoid);
			i.putExtra("apid", mApid);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v.getId() == R.id.btn_change_type){
			// -1 asks mTypeHandler for the top-level type list rather than a subtype list.
			mTypeHandler.sendEmptyMessage(-1);
		}
	}
	
	/**
	 * Rebuilds and shows the type dialog. msg.what is either -1 for the top-level types or an
	 * index into mCouponTypeList whose subtypes should be listed. Any showing dialog is dismissed
	 * first, a new layout is inflated each time, and the shared mCouponTypeAdapter is switched to
	 * the right mode before being bound to that layout's list.
	 */
	Handler mTypeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mTypeDialog.isShowing())
				mTypeDialog.dismiss();
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout = new LinearLayout(mContext);
			inflater.inflate(R.layout.view_dialog_coupon_select_type, layout, true);
			ListView mListView = (ListView)layout.findViewById(R.id.type_list);
			
			if(msg.what==-1)
				mCouponTypeAdapter.setIsSub(false);
			else{
				mCouponTypeAdapter.setIsSub(true);
				mCouponTypeAdapter.setSubTypes(mCouponTypeList.get(msg.what).subList);
			}
			mListView.setAdapter(mCouponTypeAdapter);
			mTypeDialog.setContentView(layout,new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			mTypeDialog.show();
		}
		
	};
	
	/**
	 * Receives the replies of the events queued on ConnectionService and tells them apart by the
	 * event class name that getClassName reads from the message.
	 */
	EventHandler mHandler = new EventHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Responses are routed by the event class that produced them. Only what == 10001 is
			// handled; other codes are ignored, except that a failed list page ends the pull.
			if(getClassName(msg).equals(GetServerTimeEvent.class.getName())){
				if(msg.what==10001){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						// The children of the first get_time element are read, and the reply is
						// used only when the first child is named time.
						NodeList nodes = dom.getDocumentElement().getElementsByTagName("get_time").item(0).getChildNodes();
						if(nodes.item(0).getNodeName().equals("time")){
							String serverTimeStr="";
							// On API level 10 and below, the values of all the time element's
							// child nodes are joined. On later levels only its first child's value
							// is used, or an empty string when it has none.
							if(Build.VERSION.SDK_INT<=10){
								serverTimeStr = new String();
								for(int j=0;j<nodes.item(0).getChildNodes().getLength();j++)
									serverTimeStr += nodes.item(0).getChildNodes().item(j).getNodeValue();
							}else{
								if(nodes.item(0).getFirstChild()!=null)
									serverTimeStr = nodes.item(0).getFirstChild().getNodeValue();
								else
									serverTimeStr = "";
							}
							BelleRoLog.e("Service time"+serverTimeStr);
							// A non-numeric or empty time throws NumberFormatException, which is
							// caught below along with the XML and IO exceptions.
							Utility.setTimeDiff(Long.valueOf(serverTimeStr));
							
							// Both requests use the current mStartCount, filter and cid. On a
							// first load these are still "0" and null.
							GetCouponListEvent event = new GetCouponListEvent(mContext,mMoid,mApid,mStartCount,mCstId,mSecId);
							event.setHandler(mHandler);	
							ConnectionService.getInstance().addAction(event);
							
							GetCouponTypeEvent tevent = new GetCouponTypeEvent(mContext,mCid);
							tevent.setHandler(mHandler);	
							ConnectionService.getInstance().addAction(tevent);
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(GetCouponListEvent.class.getName())){
				if(msg.what==10001){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = dom.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						
						// A start of "0" means a fresh load, either the first page or one after a
						// filter change, so earlier coupons are dropped before new ones are
						// appended.
						if(mStartCount.equals("0"))
							mCouponList.clear();
						
						if(nodes.getLength()>0){ 
							for(int i=0;i<nodes.getLength();i++){
								CouponObject cp = new CouponObject();
								cp.setDatas(nodes.item(i).getChildNodes());
								// Coupons with limit "1" and count "0" are skipped, so fewer rows
								// may be shown than were received. Paging below still counts every
								// list element received.
								if(!(cp.limit.equals("1") && cp.count.equals("0")))
									mCouponList.add(cp);
							}
						}
						
						mListView.onRefreshComplete();
						int pageRows = nodes.getLength();
						int numofPages = 0;
						// The page value defaults to 0 when it is missing or not numeric, because
						// any exception here is swallowed. With 0, pageRows < numofPages cannot
						// hold, so pulling stays enabled.
						try{numofPages = Integer.valueOf(((Element)root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue()).intValue();}catch(Exception e){}
						
						// Pulling is turned off when this reply held fewer list elements than the
						// page value. For example, 7 rows against a page of 10 disables it, while
						// 10 of 10 keeps it on.
						if(pageRows<numofPages){
							mListView.setRefreshable(false);
						}else{
							mListView.setRefreshable(true);
						}
						// The offset advances by the rows received, not the rows kept. From "0"
						// with 10 rows it becomes "10", and the next pull asks from 10.
						mStartCount = Integer.toString(Integer.valueOf(mStartCount).intValue()+pageRows);
						mCouponAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				} else {
					// A failed page ends the pull too, so the user can pull for it again.
					mListView.onRefreshComplete();
				}
			}else if(getClassName(msg).equals(GetCouponTypeEvent.class.getName())){
				if(msg.what==10001){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = dom.getDocumentElement();
						// Each first element becomes one top-level type, and setCouponTypes reads
						// its subtypes from that element.
						NodeList nodes = root.getElementsByTagName("first");
						if(nodes.getLength()>0){ 
							for(int i=0;i<nodes.getLength();i++){
								CouponTypeObject cp = new CouponTypeObject();
								cp.setCouponTypes((Element)nodes.item(i));
								mCouponTypeList.add(cp);
							}
						}
						
						mCouponTypeAdapter.notifyDataSetChanged();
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
	
    //==============
    //=Main Adapter==
    //==============
    class CouponAdapter extends BaseAdapter
    {
    	List<CouponObject> mList = new ArrayList<CouponObject>();
    	LayoutInflater mInflater;
    	Context mContext;
    	
    	public CouponAdapter(Context context,List<CouponObject> dataList)
    	{	
    		mContext = context;
    		mList = dataList;
    		mInflater = LayoutInflater.from(mContext);
    	}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * getItem and getItemId return fixed placeholders. The item click listener reads
		 * mCouponList by position instead.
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
			ViewHolder holder = null;

			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_coupon_list_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.coupon_img);
				holder.title = (TextView)convertView.findViewById(R.id.coupon_title);
				holder.store = (TextView)convertView.findViewById(R.id.coupon_shop);
				holder.mode = (TextView)convertView.findViewById(R.id.coupon_type);
				holder.explain = (TextView)convertView.findViewById(R.id.coupon_discount);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(mList.get(position).title);
			holder.store.setText(mList.get(position).store);
			holder.explain.setText(mList.get(position).explain);
			holder.mode.setText(mList.get(position).mode);
			// Picasso loads the icon into the row's image view asynchronously. Because the request
			// is tied to that view, a recycled row drops its earlier pending load.
			Picasso.with(mContext).load(mList.get(position).icon).into(holder.img);
			return convertView;
		}	                                                                                                                                                                                                                                           
    }
	class ViewHolder {
		ImageView img;
		TextView title, store,mode,explain;
	}
	
	
    /**
     * Lists either the top-level types from mCouponTypeList or, when mIsSub is set, the subtypes
     * given by setSubTypes. Its row clicks both apply filters and open a type's subtypes.
     */
    class CouponTypeAdapter extends BaseAdapter
    {
    	List<CouponTypeObject> mList = new ArrayList<CouponTypeObject>();
    	List<CouponSubType> mSubType = new ArrayList<CouponSubType>();
    	LayoutInflater mInflater;
    	Context mContext;
    	boolean mIsSub = false;
    	
    	public CouponTypeAdapter(Context context,List<CouponTypeObject> dataList)
    	{	
    		mContext = context;
    		mList = dataList;
    		mInflater = LayoutInflater.from(mContext);
    	}
    	
    	public void setSubTypes(List<CouponSubType> list){
    		mSubType = list;
    	}
    	
    	public void setIsSub(boolean sh){
    		mIsSub = sh;
    	}

		/**
		 * The row count follows the current mode, so setIsSub and setSubTypes must be called
		 * before the adapter is bound, as mTypeHandler does.
		 */
		@Override
		public int getCount() {
			if(!mIsSub)
				return mList.size();
			else
				return mSubType.size();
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
			ViewHolderCouponType holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_coupon_type_item, null);
				holder = new ViewHolderCouponType();
				holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
				holder.title = (TextView)convertView.findViewById(R.id.coupon_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCouponType) convertView.getTag();
			}
			
			if(!mIsSub){
				holder.title.setText(mList.get(position).name);
				
				// In top-level mode the arrow is shown for types that have subtypes and hidden for
				// the entry whose cst_id is "-1".
				if(mList.get(position).subList.size()>0)
					holder.arrow.setVisibility(View.VISIBLE);
				if(mList.get(position).cst_id.equals("-1"))
					holder.arrow.setVisibility(View.GONE);
			}else{
				holder.title.setText(mSubType.get(position).name);
			}
			// A new listener is attached on every bind so that it captures this row's position.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// There are three outcomes. The top-level "-1" entry clears the filter and
					// reloads from 0. A subtype sets mCstId from the remembered parent and mSecId
					// from the subtype, where "-1" means no subtype filter. Any other top-level
					// type only remembers its cst_id and reopens the dialog on its subtypes.
					if(mIsSub || mList.get(position).cst_id.equals("-1")){
						if(!mIsSub && mList.get(position).cst_id.equals("-1")){
							mStartCount = "0";
							mCstId = null;
							mSecId = null;
							GetCouponListEvent event = new GetCouponListEvent(mContext,mMoid,mApid,mStartCount,mCstId,mSecId);
							event.setHandler(mHandler);	
							ConnectionService.getInstance().addAction(event);
						}else{
							// mTmpCstId was stored when the parent type was tapped, so the parent
							// and the subtype are applied together here.
							mCstId = mTmpCstId;
							
							if(mSubType.get(position).sec_id.equals("-1"))
								mSecId = null;
							else
								mSecId = mSubType.get(position).sec_id;
							// The offset is reset so the reply counts as a fresh load and replaces
							// the current list.
							mStartCount = "0";
							
							GetCouponListEvent event = new GetCouponListEvent(mContext,mMoid,mApid,mStartCount,mCstId,mSecId);
							event.setHandler(mHandler);	
							ConnectionService.getInstance().addAction(event);
						}
						// The dialog closes only once a filter is applied. Drilling into subtypes
						// reopens it through mTypeHandler instead.
						mTypeDialog.dismiss();
					}else{
						mTmpCstId = mList.get(position).cst_id;
						// The position serves as the msg.what index into mCouponTypeList that
						// mTypeHandler reads for the subtype list.
						mTypeHandler.sendEmptyMessage(position);
					}
				}
			});
			return convertView;
		}	                                                                                                                                                                                                                                           
    }

	class ViewHolderCouponType {
		ImageView arrow;
		TextView title;
	}
}
