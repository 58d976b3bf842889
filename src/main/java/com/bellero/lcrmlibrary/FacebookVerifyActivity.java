/*
 * Builds a sign-up form from a field list that the server returns, collects the entered values and
 * submits a registration tied to the email and password in the launching intent. onCreate queues a
 * RequireMemberFieldEvent. Its XML reply, handled in mHandler, inflates one view per field. For an
 * address field it also starts a chain of GetSystemMapEvent requests that fill the state, city and
 * area choices in turn. The send button validates required fields into registerData, then queues a
 * RegisterEvent whose reply opens the verification screen chosen by the certification type.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.RegisterEvent;
import com.bellero.lcrm.connection.event.RequireMemberFieldEvent;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RegisterRequireFieldObject;
import com.bellero.lcrm.object.RegitserItemObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FacebookVerifyActivity extends Activity {

	private LayoutInflater mInflater;
	private ImageView mClose;
	private RelativeLayout mInfo;
	private RelativeLayout mRegister;
	private LinearLayout mDataLayout;
	// Dialog
	private Dialog mSelectDialog;
	/**
	 * One adapter serves both the city and the area picker. setData repoints it at the current
	 * list and selection type before each show.
	 */
	private AreaItemAdapter mAddAdapter;
	/**
	 * Picker values for birthday fields. They are filled once, when the first type 6 field is
	 * built, and shared by every later one.
	 */
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private Context mContext;
	private View mTmpView;
	/**
	 * Each field definition mapped to the view built for it; checkRegisterData reads values back
	 * out of these views. Being a HashMap, its iteration order is not the on-screen order.
	 */
	private Map<RegisterRequireFieldObject, View> mRegisterData = new HashMap<RegisterRequireFieldObject, View>();
	/**
	 * Maps field_id to value for required fields that passed a check. Entries are overwritten on
	 * each check and never removed.
	 */
	private Map<String, String> registerData = new HashMap<String, String>();
	/**
	 * Region ids of the address field. Country and state start from the field's defaults, while
	 * city and area are set by map replies and picker clicks.
	 */
	private MapObject mLocalData;
	/**
	 * State and city lists are appended to by each map reply; only the area list is cleared before
	 * it is refilled.
	 */
	private List<MapObject> mStateObjs = new ArrayList<MapObject>();
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	/**
	 * Used only to read the current year when the birthday year list is built.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Set from the certification_type element of the field reply and used to pick the screen
	 * opened after a B000 register reply. It stays "0" if the reply has no such element.
	 */
	private String mCertificationType = "0";
	/**
	 * Filled from the EMAIL and PASSWORD extras and sent last, as the values matching the fixed
	 * field ids 2 and 3.
	 */
	private String mAccount = "";
	private String mPW = "";
	/**
	 * Intent extra keys that a caller uses to pass the account and password.
	 */
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The field list comes back through mHandler, which builds the form into mDataLayout.
		RequireMemberFieldEvent event = new RequireMemberFieldEvent(this);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		setContentView(R.layout.activity_fb_verify);
		mInflater = LayoutInflater.from(this);
		mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mRegister = (RelativeLayout) findViewById(R.id.btn_register_send);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mClose = (ImageView) findViewById(R.id.btn_close);
		// One dialog is shared by all pickers; each picker click replaces its content before
		// showing it.
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
		mAccount = getIntent().getStringExtra(EMAIL);
		mPW = getIntent().getStringExtra(PASSWORD);
		mRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Only a passing check sends anything; otherwise a toast asks for correct data and
				// nothing is queued.
				if(checkRegisterData())
				{
				String fieldString = "";
				String valueString = "";
				
				// Each key is prepended, so fields come out in reverse iteration order, with
				// values in matching order. For example, keys a then b with values x and y give
				// b,a,2,3 and y,x,account,password once the fixed ids below are appended.
				for(String key : registerData.keySet())
				{
					fieldString = key+","+fieldString;
					valueString = registerData.get(key)+","+valueString;
				}
				// The trailing comma left by the loop separates the last key from the fixed ids 2
				// and 3, which pair with the account and password. With no keys, the strings are
				// just 2,3 and account,password.
				fieldString = fieldString+"2,3";
				valueString = valueString+mAccount+","+mPW;
				// mLocalData is assigned only when a type 7 (address) field was built. Without
				// one no region ids are sent, as on the sign-up screen. Otherwise they are whatever
				// the map replies and the city and area picks last left in it.
				RegisterEvent event = new RegisterEvent(mContext,fieldString,valueString,"LINKYCRM",null,
						mLocalData != null ? mLocalData.smcoid : null, mLocalData != null ? mLocalData.smsid : null,
						mLocalData != null ? mLocalData.smcid : null, mLocalData != null ? mLocalData.smaid : null);
				// The register reply is routed to mHandler by the event's class name.
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
				}
				else
				{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_data), Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
	
	/**
	 * Walks every built field and copies each required field's value into registerData. It returns
	 * false at the first required text, address or birthday field left blank. Fields not marked
	 * required are skipped and never sent. Because the walk stops early, values checked before the
	 * blank field stay in registerData.
	 */
	boolean checkRegisterData()
	{
		for(RegisterRequireFieldObject data : mRegisterData.keySet())
		{
			// field_type is never empty here, since fields with an empty type are never added to
			// mRegisterData.
			switch (Integer.parseInt(data.field_type)) {
			case 1:
			case 3:
				if(data.is_required.equals("1"))
				{
					View view = mRegisterData.get(data);
					EditText inputText = (EditText) view.findViewById(R.id.input_string);
					if(inputText.getText().toString().equals(""))
					{
						return false;
					}
					else
					{
						registerData.put(data.field_id, inputText.getText().toString());
					}
				}
				break;
			// A choice field always has a value: its view tag starts as the first item and a pick
			// replaces it, so no blank check is needed.
			case 4:
				if(data.is_required.equals("1"))
				{
					View view = mRegisterData.get(data);
					RegitserItemObject obj = (RegitserItemObject) view.getTag();
					registerData.put(data.field_id, obj.id);
				}
				break;
			case 6:
				if(data.is_required.equals("1"))
				{
					View view = mRegisterData.get(data);
					TextView year = (TextView) view.findViewById(R.id.select_year);
					TextView month = (TextView) view.findViewById(R.id.select_month);
					TextView day = (TextView) view.findViewById(R.id.select_day);
					
					// A part still showing its placeholder label counts as unpicked. A full pick
					// such as year Y, month 3, day 14 is stored as Y/3/14, without zero padding.
					if(year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year))
						|| month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month))
							|| day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day)))
					{
						return false;
					}
					else
					{
						String date = year.getText().toString()+"/"+month.getText().toString()+"/"+day.getText().toString();
						registerData.put(data.field_id, date);
					}
					
				}
				break;
			// Address fields are checked by the input_string text field in their view; the region
			// ids are sent separately through mLocalData.
			case 7:
				if(data.is_required.equals("1"))
				{
					View view = mRegisterData.get(data);
					EditText inputText = (EditText) view.findViewById(R.id.input_string);
					if(inputText.getText().toString().equals(""))
					{
						return false;
					}
					else
					{
						registerData.put(data.field_id, inputText.getText().toString());
					}
				}
				break;
			// Other types get the type 1 layout but are never validated or collected.
			default:
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == Activity.RESULT_OK)
		{
			finish();
		}
	}
	
	/**
	 * Routes every event reply by the class name of the event that produced it. A what of 10001 is
	 * handled as success, as the code's own comments mark it, and every other code is ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(RequireMemberFieldEvent.class.getName()))
			{
				switch (msg.what) {
				case 10001:
					// 成功 get require field data
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						Document dc = null;
						db = dbf.newDocumentBuilder();
						// The reply string is parsed as UTF-8 XML. A parse failure is only
						// printed, which leaves the form empty.
						dc = db.parse(new InputSource(new ByteArrayInputStream(
								((String) msg.obj).getBytes("utf-8"))));
						// 獲取根節點校驗
						Element root = dc.getDocumentElement();
						NodeList nll = root.getElementsByTagName("list");
						
						NodeList certificationType = root
								.getElementsByTagName("certification_type");
						// Only the first certification_type element is read; without one, the
						// default "0" is kept.
						if (certificationType.getLength() > 0) {
							Element element = (Element) certificationType.item(0);
							Node node = element.getFirstChild();
							String msgString = node.getNodeValue();
							mCertificationType = element.getFirstChild().getNodeValue();
						}
						View view;
						// Every field view gets full width and a 10 pixel margin on the left,
						// right and top.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.leftMargin = 10;
				      	 lp.rightMargin = 10;
				      	 lp.topMargin = 10;
					
							// RequireFieldDataList
						for (int j = 0; j < nll.getLength(); j++) {
							Element address = (Element)nll.item(j);
							RegisterRequireFieldObject data = new RegisterRequireFieldObject();
							data.setDatas(address.getChildNodes());
							data.setFieldDetailObject(address);
							
							if(!data.field_type.equals(""))
							{
								switch (Integer.parseInt(data.field_type)) {
								case 1:
									view = mInflater.inflate(R.layout.view_type1_field, null);
									break;
								case 3:
									view = mInflater.inflate(R.layout.view_type3_field, null);
									break;
									
								case 4:
									// single list
									view = mInflater.inflate(R.layout.view_type4_field, null);
									RelativeLayout layoutSelect = (RelativeLayout) view.findViewById(R.id.layout_select);
									TextView selectitem = (TextView) view.findViewById(R.id.selcet_item);
									final SelectItemAdapter items = new SelectItemAdapter(FacebookVerifyActivity.this);
									items.setData(data.itemList,view);
									// The first item is shown and stored as the view's tag, so a
									// choice field always holds a value. This expects the item
									// list to be non-empty.
									selectitem.setText(data.itemList.get(0).title);
									view.setTag(data.itemList.get(0));
									// Each click builds a fresh list layout around this field's
									// own adapter and swaps it into the shared dialog.
									layoutSelect.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(FacebookVerifyActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, itemLayout, true);
											ListView mGridView = (ListView) itemLayout.findViewById(R.id.dialog_list);
											mGridView.setAdapter(items);
											mSelectDialog.setContentView(itemLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
											
										}
									});
									break;
								case 6:
									// birthday
									view = mInflater.inflate(R.layout.view_type6_field, null);
									RelativeLayout year = (RelativeLayout) view.findViewById(R.id.layout_year);
									RelativeLayout month = (RelativeLayout) view.findViewById(R.id.layout_month);
									RelativeLayout day = (RelativeLayout) view.findViewById(R.id.layout_day);
									// If the current year is Y, the year list runs from Y down to
									// Y-119, newest first. Day choices are always 1 to 31,
									// whatever month is picked.
									mCalendar.setTimeInMillis(System.currentTimeMillis());
									int currentYear = mCalendar.get(Calendar.YEAR);
									if(yearList.isEmpty())
									{
										for(int i=0; i<120; i++)
										{
											yearList.add(String.valueOf(currentYear-i));
										}
									}
									if (monthList.isEmpty()) {
										for (int i = 0; i < 12; i++) {
											monthList.add(String.valueOf(i + 1));
										}
									}
									if (dayList.isEmpty()) {
										for (int i = 0; i < 31; i++) {
											dayList.add(String.valueOf(i + 1));
										}
									}
									// Each of the three pickers has its own adapter bound to this
									// field's view, so a pick updates only this birthday's year,
									// month or day label.
									final ItemAdapter inputyear = new ItemAdapter(FacebookVerifyActivity.this);
									inputyear.setData(1, yearList,view);
									year.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(
													FacebookVerifyActivity.this);
											mInflater.inflate(
													R.layout.view_dialog_list, itemLayout,
													true);
											ListView mGridView = (ListView) itemLayout
													.findViewById(R.id.dialog_list);
											mGridView.setAdapter(inputyear);
											mSelectDialog
													.setContentView(
															itemLayout,
															new RelativeLayout.LayoutParams(
																	RelativeLayout.LayoutParams.FILL_PARENT,
																	RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									final ItemAdapter inputmonth = new ItemAdapter(FacebookVerifyActivity.this);
									inputmonth.setData(2, monthList,view);
									month.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(FacebookVerifyActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, itemLayout, true);
											ListView mGridView = (ListView) itemLayout.findViewById(R.id.dialog_list);
											mGridView.setAdapter(inputmonth);
											mSelectDialog.setContentView(itemLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
											
										}
									});
									final ItemAdapter inputday = new ItemAdapter(FacebookVerifyActivity.this);
									inputday.setData(3, dayList,view);
									day.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(FacebookVerifyActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, itemLayout, true);
											ListView mGridView = (ListView) itemLayout.findViewById(R.id.dialog_list);
											mGridView.setAdapter(inputday);
											mSelectDialog.setContentView(itemLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
											
										}
									});
									break;
								case 7:
									// address
									view = mInflater.inflate(R.layout.view_type7_field, null);
									// The address view and mLocalData are kept in fields so map
									// replies and the city and area pickers can reach them. A
									// second address field would replace both.
									mTmpView = view;
									TextView country = (TextView) view.findViewById(R.id.selcet_country);
									TextView state = (TextView) view.findViewById(R.id.selcet_state);
									RelativeLayout city = (RelativeLayout) view.findViewById(R.id.layout_select_city);
									RelativeLayout zone = (RelativeLayout) view.findViewById(R.id.layout_select_zone);
									// A fresh region object starts from the field's default
									// country and state ids; city and area stay unset until map
									// replies fill them.
									mLocalData = new MapObject();
									mLocalData.smcoid = data.default_smcoid;
									mLocalData.smsid = data.default_smsid;
									city.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(FacebookVerifyActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, itemLayout, true);
											ListView mGridView = (ListView) itemLayout.findViewById(R.id.dialog_list);
											// The adapter is rebound on each click so it shows the
											// current city list and writes into the current
											// mLocalData.
											mAddAdapter.setData(2,mLocalData,mCityObjs,mTmpView);
											mGridView.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(itemLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									zone.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											LinearLayout itemLayout = new LinearLayout(FacebookVerifyActivity.this);
											mInflater.inflate(R.layout.view_dialog_list, itemLayout, true);
											ListView mGridView = (ListView) itemLayout.findViewById(R.id.dialog_list);
											mAddAdapter.setData(3,mLocalData,mAreaObjs,mTmpView);
											mGridView.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(itemLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									// In the Taiwan case the country and state labels are fixed
									// and the chain starts at cities (info type 2). Otherwise it
									// starts at states (info type 1). Each reply queues the next
									// level, ending with areas.
									if(LCRMUtility.isTaiwan())
									{
										country.setText(mContext.getResources().getString(R.string.text_register_roc));
										state.setText(mContext.getResources().getString(R.string.text_register_taiwan));
										GetSystemMapEvent getCity = new GetSystemMapEvent(mContext, 
												data.default_smcoid, data.default_smsid, data.default_smcid, data.default_smaid);
										getCity.setInfoType(2);
										getCity.setHandler(mHandler);
										ConnectionService.getInstance().addAction(getCity);
									}
									else
									{
										GetSystemMapEvent getState = new GetSystemMapEvent(mContext, 
												data.default_smcoid, data.default_smsid, data.default_smcid, data.default_smaid);
										getState.setInfoType(1);
										getState.setHandler(mHandler);
										ConnectionService.getInstance().addAction(getState);
									}
									break;
				

								default:
									//default is the type 1 layout
									view = mInflater.inflate(R.layout.view_type1_field, null);
									break;
								}
								// Required fields get a red asterisk before the black title.
								TextView title = (TextView) view.findViewById(R.id.field_title);
								StringBuffer sb = new StringBuffer();
								if (data.is_required.equals("1")) {
									title.setText(Html
											.fromHtml(sb.append("<font color='red'>")
											.append("*").append("</font>")
											.append("<font color='black'>")
											.append(data.show_title).append("\ufffdG")
											.append("</font>").toString()));
								} else {
									title.setText(Html.fromHtml(sb
											.append("<font color='black'>")
											.append(data.show_title).append("\ufffdG")
											.append("</font>").toString()));
								}
								
								// Recorded only after the view is fully built, so
								// checkRegisterData sees every field with a non-empty type.
								mRegisterData.put(data, view);
								mDataLayout.addView(view,lp);
								
								
								
							}
						
						}

					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			else if(getClassName(msg).equals(GetSystemMapEvent.class.getName()))
			{
				switch (msg.what) {
				case 10001:
					//get map data
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				    DocumentBuilder db;
				    try {
						db = dbf.newDocumentBuilder();
						Document dc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					    // 獲取根節點校驗
					    Element root = dc.getDocumentElement();
					    NodeList nll = root.getElementsByTagName("list");
					    // msg.arg1 is taken as the info type of the request and selects which
					    // level of the region chain this reply fills.
					    switch (msg.arg1) {
					    case 1:
					    	//state
							for (int j = 0; j < nll.getLength(); j++) {
								Element address = (Element)nll.item(j);
								MapObject data = new MapObject();
								data.setDatas(address.getChildNodes());
								mStateObjs.add(data);
							}
							// The first state becomes the selection, and its id replaces the
							// default before cities are requested. The city request is queued even
							// when there is no address view.
							if (mTmpView != null) {
								TextView selcet_state = (TextView) mTmpView
										.findViewById(R.id.selcet_state);
								selcet_state.setText(mStateObjs.get(0).state);
								mLocalData.smsid = mStateObjs.get(0).smsid;
							}
							//get city
							GetSystemMapEvent getCity = new GetSystemMapEvent(
									mContext, mLocalData.smcoid,
									mLocalData.smsid, mLocalData.smcid,
									mLocalData.smaid);
							getCity.setInfoType(2);
							getCity.setHandler(mHandler);
							ConnectionService.getInstance()
									.addAction(getCity);
					    	break;
					    case 2:
					    	//city
							for (int i = 0; i < nll.getLength(); i++) {
								Element address = (Element)nll.item(i);
								MapObject data = new MapObject();
								data.setDatas(address.getChildNodes());
								mCityObjs.add(data);
							}
							// The first city becomes the selection, so the area request that
							// follows is for that city.
							if (mTmpView != null) {
								TextView selcet_city = (TextView) mTmpView
										.findViewById(R.id.selcet_city);
								selcet_city.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							// get area
							GetSystemMapEvent getArea = new GetSystemMapEvent(
									mContext, mLocalData.smcoid,
									mLocalData.smsid, mLocalData.smcid,
									mLocalData.smaid);
							getArea.setInfoType(3);
							getArea.setHandler(mHandler);
							ConnectionService.getInstance().addAction(getArea);
					    	break;
					    case 3:
							// clear list
							if (mAreaObjs.isEmpty() == false) {
								mAreaObjs.clear();
							}
							for (int i = 0; i < nll.getLength(); i++) {
								Element address = (Element)nll.item(i);
								MapObject data = new MapObject();
								data.setDatas(address.getChildNodes());
								mAreaObjs.add(data);
							}
							// With no areas, the label stays as it was and smaid keeps its earlier
							// value, which is "0" right after a city pick.
							if (mTmpView != null && !mAreaObjs.isEmpty()) {
								TextView selcet_zone = (TextView) mTmpView
										.findViewById(R.id.selcet_zone);
								selcet_zone.setText(mAreaObjs.get(0).area);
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
					
					break;

				default:
					break;
				}
			}
			else if(getClassName(msg).equals(RegisterEvent.class.getName()))
			{
				
				switch (msg.what) {
				case 10001:
					// 成功
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				    DocumentBuilder db;
				    try {
						db = dbf.newDocumentBuilder();
						Document dc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
					    // 獲取根節點校驗
					    Element root = dc.getDocumentElement();
					    // Only the first statusCode element is read; with none, nothing happens.
					    NodeList statsCode = root.getElementsByTagName("statusCode");
						if(statsCode.getLength()>0)
						{
							Element Status = (Element)statsCode.item(0);
							Node node = Status.getFirstChild();
							String returnCode = node.getNodeValue();
							
							// B000 is the only code handled as success, and a certification type
							// other than 0 to 3 then does nothing. Any other code shows the first
							// message element, if present, as a toast.
							if(returnCode.equals("B000"))
							{
								// Type 0 opens the normal verification screen and finishes this
								// one at once, so that child's result never reaches
								// onActivityResult here.
								if(mCertificationType.equals("0"))
								{
									Intent i = new Intent(mContext, NormalVerifyActivity.class);
									startActivityForResult(i, 1001);
									overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									FacebookVerifyActivity.this.finish();
								}
								else if(mCertificationType.equals("1"))
								{
									// Email and SMS verification keep this screen open; their
									// RESULT_OK closes it through onActivityResult.
									Intent i = new Intent(mContext, EmailVerifyActivity.class);
									startActivityForResult(i, 1001);
									FacebookVerifyActivity.this.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
								}
								else if(mCertificationType.equals("2"))
								{
									Intent i = new Intent(mContext, SMSVerifyActivity.class);
									startActivityForResult(i, 1001);
									FacebookVerifyActivity.this.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
								}
								else if(mCertificationType.equals("3"))
								{
									// Type 3 needs no further verification and returns RESULT_OK
									// to the caller with an empty intent.
									Intent data = new Intent();
									// Activity finished ok, return the data  
									setResult(RESULT_OK, data); 
									FacebookVerifyActivity.this.finish();
									overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
								}
								
							}
							else
							{
								NodeList msgList = root.getElementsByTagName("message");
								if(msgList.getLength()>0)
								{
									Element msgSt = (Element)msgList.item(0);
									Node nd = msgSt.getFirstChild();
									String msgStr = nd.getNodeValue();
									Toast.makeText(mContext, msgStr, Toast.LENGTH_SHORT).show();
								}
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
					
					break;

				default:
					break;
				}
			}
			
		}
	};
	/**
	 * Caches a row's text view in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView content;
	}
	/**
	 * Rows of a type 4 choice list. A tapped row writes its title and item back to the field view
	 * and closes the dialog.
	 */
	class SelectItemAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater mInflater;
		List<RegitserItemObject> mDatas;
		View mView;
		/**
		 * Must be called before the list is shown, since getCount reads mDatas.
		 */
		public void setData(List<RegitserItemObject> data,View view)
		{
			mDatas = data;
			mView = view;
		}
		
		public SelectItemAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * getItem returns null and getItemId returns 0 because selection is handled by each row's
		 * own click listener, not by ListView item callbacks.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			// A recycled row is reused with its cached holder unless it is missing or is itself a
			// TextView, in which case a new row is inflated.
			if (view == null || view instanceof TextView) {
				
					view = mInflater.inflate(R.layout.view_dialog_list_item, null);
					holder = new ViewHolder();
					holder.content = (TextView) view.findViewById(R.id.item_name);
					view.setTag(holder);
					
				
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			holder.content.setText(mDatas.get(pos).title);
			// pos is captured per binding, so the listener is reset on every bind to match the
			// recycled row's new position.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					TextView selcet_item = (TextView) mView.findViewById(R.id.selcet_item);
					selcet_item.setText(mDatas.get(pos).title);
					// The chosen item replaces the view tag that checkRegisterData reads to get
					// this field's id value.
					mView.setTag(mDatas.get(pos));
					mSelectDialog.dismiss();
				}
			});
			return view;
		}
		
	}
	/**
	 * Shared row adapter for the year, month and day pickers; mSelectType 1, 2 or 3 chooses which
	 * label of the birthday view a tap fills.
	 */
	class ItemAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater mInflater;
		List<String> mDatas;
		View mView;
		int mSelectType;
		public void setData(int selectType,List<String> data,View view)
		{
			mDatas = data;
			mView = view;
			mSelectType = selectType;
		}
		
		public ItemAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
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
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null || view instanceof TextView) {
				
					view = mInflater.inflate(R.layout.view_dialog_list_item, null);
					holder = new ViewHolder();
					holder.content = (TextView) view.findViewById(R.id.item_name);
					view.setTag(holder);
					
				
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			holder.content.setText(mDatas.get(pos));
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only the label text changes. checkRegisterData later reads these labels and
					// rejects any that still shows its placeholder.
					switch (mSelectType) {
					case 1:
						TextView selcet_year = (TextView) mView.findViewById(R.id.select_year);
						selcet_year.setText(mDatas.get(pos));
						break;
					case 2:
						TextView selcet_month = (TextView) mView.findViewById(R.id.select_month);
						selcet_month.setText(mDatas.get(pos));
						break;
					case 3:
						TextView selcet_day = (TextView) mView.findViewById(R.id.select_day);
						selcet_day.setText(mDatas.get(pos));
						break;
					default:
						break;
					}
					
					mSelectDialog.dismiss();
				}
			});
			return view;
		}
		
	}
	/**
	 * Lists cities (type 2) or areas (type 3) from the region chain and writes the pick into both
	 * the address view and the region object.
	 */
	class AreaItemAdapter extends BaseAdapter
	{
		Context mContext;
		LayoutInflater mInflater;
		List<MapObject> mDatas;
		View mView;
		int mSelectType;
		MapObject mLocal;
		public void setData(int selectType,MapObject object,List<MapObject> data,View view)
		{
			mDatas = data;
			mView = view;
			mSelectType = selectType;
			mLocal = object;
		}
		
		public AreaItemAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDatas.size();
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
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null || view instanceof TextView) {
				
					view = mInflater.inflate(R.layout.view_dialog_list_item, null);
					holder = new ViewHolder();
					holder.content = (TextView) view.findViewById(R.id.item_name);
					view.setTag(holder);
					
				
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			// Any type other than 2 or 3 sets no row text.
			switch (mSelectType) {
			case 2:
				
				holder.content.setText(mDatas.get(pos).city);
				break;
			case 3:
				holder.content.setText(mDatas.get(pos).area);
				break;
			default:
				break;
			}
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					switch (mSelectType) {
					
					case 2:
						TextView cityText = (TextView) mView.findViewById(R.id.selcet_city);
						cityText.setText(mDatas.get(pos).city);
						cityText.setTag(mDatas.get(pos));
						
						// Choosing a city resets the area id to "0" before areas are requested, so
						// the area reply's first entry becomes the selection. mLocal and
						// mLocalData are the same object here, since the city click passes
						// mLocalData to setData.
						mLocal.smcid = mDatas.get(pos).smcid;
						
						mLocalData.smaid = "0";
						
						GetSystemMapEvent events = new GetSystemMapEvent(mContext,mLocal.smcoid,mLocal.smsid,mLocal.smcid,mLocal.smaid);
						events.setInfoType(3);
						events.setHandler(mHandler);
						ConnectionService.getInstance().addAction(events);
						break;
					case 3:
						TextView areaText = (TextView) mView.findViewById(R.id.selcet_zone);
						areaText.setText(mDatas.get(pos).area);
						areaText.setTag(mDatas.get(pos));
						// An area pick sets only the area id; no further request is needed.
						mLocal.smaid = mDatas.get(pos).smaid;
						break;

					default:
						break;
					}
					// The dialog closes after either pick, while the area request just queued may
					// still be pending.
					mSelectDialog.dismiss();
				}
			});
			return view;
		}
		
	}
}
