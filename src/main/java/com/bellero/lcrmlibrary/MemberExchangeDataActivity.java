/*
 * Collects delivery details for redeeming a reward and submits them as an exchange request. On
 * create it asks the connection service for the city list with info type 2. The shared handler
 * parses the XML reply and fills the city list. If that list is not empty, it shows the first city
 * and stores its id, then requests that city's areas with info type 3, whose reply likewise fills
 * and preselects the area. One dialog and one adapter serve both pickers, and choosing a city asks
 * for its areas again. The send button builds the exchange data from the account and the form, and
 * the handler closes the screen when the reply status is "0000".
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.ExchangeRequestEvent;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.object.ExchangeDataObject;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RewardDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class MemberExchangeDataActivity extends Activity implements OnClickListener{
	private Context mContext;
	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnSend;
	private RelativeLayout mBtnCity;
	private RelativeLayout mBtnArea;
	private ImageView mCheckDefault;
	
	private TextView mName;
	private TextView mSelectCity;
	private TextView mSelectArea;
	private EditText mAddress;
	private Dialog mSelectDialog;
	private LayoutInflater mInflater;
	
	private AreaItemAdapter mAddAdapter;
	/**
	 * Both lists are filled by the handler from map replies (city from type 2, area from type 3);
	 * the area list is replaced on each area reply, while the city list is only appended to.
	 */
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	
	private RewardDetailObject mRewardDetailObject;
	
	/**
	 * Holds the ids sent with every map request: smcoid and smsid are set to "1" in onCreate,
	 * while smcid and smaid follow the current city and area choice.
	 */
	private MapObject mLocalData = new MapObject();
	private ExchangeDataObject mExchangeDataObject = new ExchangeDataObject();
	
	private String mCategory;
	
	/**
	 * 功能描述：這個類主要是控管來自server的訊息。
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			// An exchange reply with what 10001 carries a JSON string; its message is always
			// toasted, but only status "0000" closes the screen, so on any other status the user
			// stays and can retry.
			if(getClassName(msg).equals(ExchangeRequestEvent.class.getName()) && msg.what == 10001){
				try {
					org.json.JSONObject data = new org.json.JSONObject((String)msg.obj);
					android.widget.Toast.makeText(mContext, data.optString("message"), android.widget.Toast.LENGTH_SHORT).show();
					if(data.optString("status").equals("0000"))
						finish();
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}
			// Map replies are XML strings, and arg1 echoes the info type of the request, which
			// tells a city list (2) from an area list (3).
			if(getClassName(msg).equals(GetSystemMapEvent.class.getName())){
				if(msg.what == 10001){
					DocumentBuilderFactory factory = 
							DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource (
				                new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element root = document.getDocumentElement();
				        NodeList list = root.getElementsByTagName("list");
				        switch(msg.arg1){
				        case 2://縣市
				        	for(int i =0;i<list.getLength();i++){
				        		Element e = (Element)list.item(i);
					        	MapObject o = new MapObject();
					        	o.setDatas(e.getChildNodes());
					        	mCityObjs.add(o);
					        }
							// Storing the first city's id before the follow-up request makes it
							// ask for that city's areas; with an empty reply smcid keeps its
							// earlier value.
							if(!mCityObjs.isEmpty()){
								mSelectCity.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							// Areas are requested only after cities arrive, so the request carries
							// a real city id instead of the unset one.
							GetSystemMapEvent mapEvent = 
									new GetSystemMapEvent(mContext,mLocalData.smcoid
											,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
							mapEvent.setInfoType(3);
							mapEvent.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mapEvent);
				        	break;
				        case 3://區域
				        	// Clearing first keeps areas of a previously chosen city from mixing
				        	// into the new list.
				        	if(!mAreaObjs.isEmpty())
				        		mAreaObjs.clear();
				        	for(int i =0;i<list.getLength();i++){
				        		Element e = (Element)list.item(i);
					        	MapObject o = new MapObject();
					        	o.setDatas(e.getChildNodes());
					        	mAreaObjs.add(o);
					        }
							if(!mAreaObjs.isEmpty()){
								mSelectArea.setText(mAreaObjs.get(0).area);
								mLocalData.smaid = mAreaObjs.get(0).smaid;
							}
				        	break;
				        default:
				        	break;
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
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_exchange_data);
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnSend = (RelativeLayout)findViewById(R.id.btn_send);
		mBtnCity = (RelativeLayout)findViewById(R.id.city_select);
		mBtnArea = (RelativeLayout)findViewById(R.id.area_select);
		
		mName = (TextView)findViewById(R.id.user_name);
		mSelectCity =(TextView)findViewById(R.id.selcet_city_item);
		mSelectArea =(TextView)findViewById(R.id.selcet_area_item);
		mAddress = (EditText)findViewById(R.id.address);
		mCheckDefault = (ImageView) findViewById(R.id.remember_data);
		mSelectDialog = new Dialog(this,R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
		mInflater = LayoutInflater.from(this);
		mCategory = getIntent().getStringExtra("category");
		mRewardDetailObject = (RewardDetailObject) getIntent().getSerializableExtra("reward");
		
		// Country and state ids are fixed before the first map request reads them.
		mLocalData.smcoid = "1";
		mLocalData.smsid =  "1";
		
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		mBtnCity.setOnClickListener(this);
		mBtnArea.setOnClickListener(this);
		mCheckDefault.setOnClickListener(this);
		
		// Starts the chain: the type 2 reply lands in mHandler, which then issues the type 3
		// request.
		GetSystemMapEvent mapEvent = 
				new GetSystemMapEvent(mContext,mLocalData.smcoid
						,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
		mapEvent.setInfoType(2);
		mapEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mapEvent);
		mName.setText(LCRMUtility.getUserAccount(mContext).name);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){//上頁圖示，回上頁
			finish();
			// Called right after finish so the closing screen slides out to the right.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId() == R.id.btn_send){
			// Name comes from the shown label, while email and phone are read from the stored
			// account each time.
			mExchangeDataObject.accountName = mName.getText().toString();
			mExchangeDataObject.Email = LCRMUtility.getUserAccount(mContext).email;
			mExchangeDataObject.Phone = LCRMUtility.getUserAccount(mContext).phone;
			// The picked city and area lead the address, as the data object has no field for them.
			// An empty address stays empty, for the server to ask for one.
			String address = mAddress.getText().toString();
			// For example, city "A", area "B" and address "C" give "ABC"; an address of only
			// spaces is kept exactly as typed, not trimmed.
			mExchangeDataObject.Adderss = address.trim().isEmpty() ? address
					: mSelectCity.getText().toString() + mSelectArea.getText().toString() + address;
			// Uses the card number from the account, the category passed in the intent and the
			// product number of the reward extra; the reply comes back to mHandler as
			// ExchangeRequestEvent.
			ExchangeRequestEvent event = new ExchangeRequestEvent(mContext
					, LCRMUtility.getUserAccount(mContext).card_num, mCategory, mRewardDetailObject.productNum, mExchangeDataObject);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addExchangeAction(event);
			

		}else if(v.getId() == R.id.city_select){//選擇縣市
			// Each opening inflates a fresh list into a new layout, then points the shared adapter
			// at the city list and city label before showing the reused dialog.
			LinearLayout win = new LinearLayout(mContext);
			mInflater.inflate(R.layout.view_dialog_list, win,true);
			ListView xListView = 
					(ListView) win.findViewById(R.id.dialog_list);
			mAddAdapter.setData(2, mCityObjs, mSelectCity);
			xListView.setAdapter(mAddAdapter);
		
			mSelectDialog.setContentView(win,new LayoutParams
					(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			mSelectDialog.show();
		}
		else if(v.getId() == R.id.area_select){//選擇區域    
			// Same as the city picker, but the adapter is switched to the area list and the area
			// label.
			LinearLayout win = new LinearLayout(mContext);
			mInflater.inflate(R.layout.view_dialog_list, win,true);
			ListView xListView = 
					(ListView) win.findViewById(R.id.dialog_list);
			mAddAdapter.setData(3,mAreaObjs,mSelectArea);
			xListView.setAdapter(mAddAdapter);
			mSelectDialog.setContentView(win,new LayoutParams
					(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			mSelectDialog.show();
		}else if(v.getId() == R.id.remember_data){//記住資料
			// Each tap flips the selected state, which the image shows as checked or not.
			mCheckDefault.setSelected(!mCheckDefault.isSelected());
		}
		
	}
	
	/**
	 * One adapter serves both pickers; setData switches its list, target label and type, and must
	 * run before the list view asks for the count.
	 */
	class AreaItemAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		List<MapObject> mDatas;
		TextView mView;
		int mSelectType;
		
		/**
		 * Keeps the list reference itself, so later refills of mAreaObjs by the handler are what
		 * the adapter shows next.
		 */
		public void setData(int type,List<MapObject> data, TextView v){
			mDatas = data;
			mView = v;
			mSelectType = type;
		}
		
		public AreaItemAdapter(Context c){
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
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
			// A recycled row reuses the holder in its tag; a null or plain TextView view is
			// replaced by a newly inflated item.
			if (convertView == null||convertView instanceof TextView) {
                convertView = mInflater.inflate(R.layout.view_dialog_list_item, null);
                holder = new ViewHolder();
                holder.content = (TextView)convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder)convertView.getTag();
            }
			// Type 2 rows show the city name, and type 3 rows show the area name.
			switch(mSelectType){
			case 2:
				holder.content.setText(mDatas.get(pos).city);
				break;
			case 3:
				holder.content.setText(mDatas.get(pos).area);
				break;
			}
			// The listener captures pos, so each row applies its own entry when tapped.
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(mSelectType){
					case 2:
						mView.setText(mDatas.get(pos).city);
						mView.setTag(mDatas.get(pos));
						// A new city resets the area id to "0" and requests its areas; the area
						// label keeps the old text until that reply overwrites it.
						mLocalData.smcid = mDatas.get(pos).smcid;
						mLocalData.smaid = "0";
						GetSystemMapEvent mapEvent = 
								new GetSystemMapEvent(mContext,mLocalData.smcoid
										,mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
						mapEvent.setInfoType(3);
						mapEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mapEvent);
						break;
					case 3:
						mView.setText(mDatas.get(pos).area);
						mView.setTag(mDatas.get(pos));
						// Choosing an area only stores its id, and no request is sent.
						mLocalData.smaid = mDatas.get(pos).smaid;
						break;
					}
					// Closes the dialog after either choice, so it can be reopened with the other
					// list.
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Caches the row's text view in the row tag, so recycled rows skip the view lookup.
	 */
	class ViewHolder {
        TextView content;
    }

}
