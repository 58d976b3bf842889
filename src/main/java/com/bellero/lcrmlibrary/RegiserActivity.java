/*
 * Builds a member registration form from a field list the server sends, collects and checks the
 * user's input, submits it, and then moves the user on to a verification screen. Server calls are
 * queued as events on ConnectionService, and every reply comes back through the single mHandler,
 * which tells replies apart by the event class name and parses the XML payload. The form is built
 * when the RequireMemberFieldEvent reply arrives: each field object is mapped to its inflated view
 * in mRegisterData, and checkRegisterData later reads those views back into registerData. Address
 * fields run a chain of GetSystemMapEvent requests, from country down to area, and keep the chosen
 * ids in mLocalData. A successful register reply leads to a LoginEvent, and the login reply opens
 * the verification activity that matches mCertificationType.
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
import com.bellero.lcrm.connection.event.GetMemberInfoEvent;
import com.bellero.lcrm.connection.event.GetSystemMapEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.connection.event.RegisterEvent;
import com.bellero.lcrm.connection.event.RequireMemberFieldEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MapObject;
import com.bellero.lcrm.object.RegisterRequireFieldObject;
import com.bellero.lcrm.object.RegitserItemObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One screen that owns the form state: the lists that back the pickers, the field-to-view map, the
 * chosen address ids and the account and password received from the caller.
 */
public class RegiserActivity extends Activity {
	/**
	 * Intent extra key that supplies the account; the same key passes the account on to
	 * EmailVerifyActivity.
	 */
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";
	/**
	 * Row holder shared by all three list adapters below; it caches the item_name TextView so a
	 * recycled row does not repeat findViewById.
	 */
	class ViewHolder{
		TextView content;
	}
	/**
	 * One adapter serves all four address levels; each picker calls setData on it to swap in the
	 * level, the list and the target view before it is attached to the dialog list.
	 */
	private AreaItemAdapter mAddAdapter;
	/**
	 * The year, month and day lists are filled once, on the first date field, and every later date
	 * field reuses them.
	 */
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private LayoutInflater mInflater;
	/**
	 * Maps each parsed field definition to its inflated row; checkRegisterData walks this map to
	 * read the input back, so the order of values sent follows the map's iteration and not the
	 * screen order.
	 */
	private Map<RegisterRequireFieldObject,View> mRegisterData = new HashMap<RegisterRequireFieldObject, View>();
	private RelativeLayout mInfo;
	private RelativeLayout mRegister;
	private LinearLayout mDataLayout;
	private Context mContext;
	/**
	 * Reset to the current time whenever a date field is built, so the newest year in the year
	 * list is the current one.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private RelativeLayout mBtnBack;
	/**
	 * Both dialogs are created once and reused; every picker replaces mSelectDialog's content
	 * before showing it, so only one picker list is visible at a time.
	 */
	private Dialog mAlertDialog,mSelectDialog ;
	/**
	 * mTmpView holds the most recently built address row; the map replies write the selected
	 * country, state, city and zone labels into it.
	 */
	private View mAlertView,mTmpView;
	private ImageView mClose;
	/**
	 * Stays "0" unless the field list reply carries a certification_type element; the login reply
	 * uses it to pick the verification screen.
	 */
	private String mCertificationType = "0";
	private String mAccount = ""; 
	private String mPW = "";
	private boolean mIsregister = false;
	/**
	 * Each list is cleared and refilled when its map reply arrives, and the address picker shows
	 * whichever list matches the level the user taps.
	 */
	private List<MapObject> mCountryObjs = new ArrayList<MapObject>();
	private List<MapObject> mStateObjs = new ArrayList<MapObject>();
	private List<MapObject> mCityObjs = new ArrayList<MapObject>();
	private List<MapObject> mAreaObjs = new ArrayList<MapObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the click listeners and the handler can reach resources and build events without
		// a qualified this.
		mContext = this;
		// Requests the field definitions; the reply is what fills mDataLayout with input rows, so
		// the screen starts with no fields.
		RequireMemberFieldEvent event = new RequireMemberFieldEvent(this);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		setContentView(R.layout.activity_register);
		mInflater = LayoutInflater.from(this);
		mAlertDialog = new Dialog(this,
				R.style.CustomDialogTheme);
		mInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mRegister = (RelativeLayout) findViewById(R.id.btn_register_send);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mDataLayout = (LinearLayout) findViewById(R.id.data_layout);
		mClose = (ImageView)findViewById(R.id.btn_close);
		mSelectDialog = new Dialog(this,
				R.style.CustomDialogTheme);
		mAddAdapter = new AreaItemAdapter(mContext);
		// The account and password come from the caller; they are later sent as fields 2 and 3 and
		// used for the automatic login after registering.
		mAccount = getIntent().getStringExtra(EMAIL);
		mPW = getIntent().getStringExtra(PASSWORD);
		// Back and close both just end this activity with the slide-right animation; the caller
		// gets no result set here.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RegiserActivity.this.finish();
				RegiserActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RegiserActivity.this.finish();
				RegiserActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// Requests member information; the handler either opens the link it returns or shows its
		// message.
		mInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetMemberInfoEvent event = new GetMemberInfoEvent(RegiserActivity.this.mContext);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		});
		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkRegisterData both checks and fills registerData, so the loop below sees
				// only the values it accepted on this click.
				if (checkRegisterData()) {
					String field_ids = "";
					String field_values = "";
					
					// Each id and value is put in front of the earlier ones, so for keys visited
					// in the order 5 then 7 the ids become "7,5," and then "7,5,2,3" once the
					// suffix is added; ids and values are built in the same loop and stay aligned.
					for (String field_id : registerData.keySet()) {
						field_ids = field_id + ","+ field_ids;
						field_values = registerData.get(field_id) + ","+ field_values;
					}
					// account and password are always sent as fields 2 and 3
					field_ids = field_ids + "2" + "," + "3";
					// With no field values at all the ids are just "2,3", the account and
					// password.
					field_values = field_values + mAccount + "," + mPW;
					// mLocalData is only created when an address field (type 7) was built, and
					// then its country, state, city and area ids go with the request; otherwise
					// all five trailing arguments are null.
					if (mLocalData != null) {
						RegisterEvent event = new RegisterEvent(RegiserActivity.this.mContext,field_ids, field_values,"LINKYCRM",
								null, mLocalData.smcoid, mLocalData.smsid,mLocalData.smcid,mLocalData.smaid);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}else {
						RegisterEvent event = new RegisterEvent(RegiserActivity.this.mContext,field_ids, field_values,"LINKYCRM",
								null,null,null,	null,null);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					}
				}else {
					// The toast does not say which field failed, because checkRegisterData stops
					// at the first required field that is missing.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_data), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	
	/**
	 * Single callback for every event this screen queues; it matches getClassName(msg) against
	 * each event class and acts only when msg.what is 10001, so replies with any other code are
	 * dropped.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Field list reply: parses the XML, reads the certification type and inflates one row
			// per list element into mDataLayout.
			if (getClassName(msg).equals(
					RequireMemberFieldEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						// The reply body is a String in msg.obj, encoded as UTF-8 bytes and parsed
						// into a DOM; the same steps are repeated in each branch below.
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						NodeList nl = docEle.getElementsByTagName("list");
						NodeList nl_verify = docEle.getElementsByTagName("certification_type");
						// Only the first certification_type element is read, and it overwrites the
						// default "0".
						if (nl_verify.getLength() > 0) {
							Element el2 = (Element)nl_verify.item(0);
							String field_type = el2.getFirstChild().getNodeValue();
							mCertificationType = el2.getFirstChild().getNodeValue();
						}
						// itemCount only sets the top margin; the one params object is shared by
						// every row added to the layout.
						int itemCount = 10;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = 10;
						params.rightMargin = 10;
						params.topMargin = itemCount;
						// Each list element becomes a field object that fills itself from the
						// element's children before its type decides the layout.
						for (int i = 0; i < nl.getLength(); i++) {
							Element el = (Element)nl.item(i);
							RegisterRequireFieldObject field = new RegisterRequireFieldObject();
							field.setDatas(el.getChildNodes());
							field.setFieldDetailObject(el);
							View view = null;
							
							// Fields with an empty type are skipped before parseInt, so they never
							// reach mRegisterData or checkRegisterData.
							if (field.field_type.equals("")) {
								continue;
							}
							// Type 1, type 3 and any unlisted type get a text input layout; 4 is a
							// single choice, 6 a date and 7 an address.
							switch (Integer.parseInt(field.field_type)) {
							case 1:
								view = mInflater.inflate(R.layout.view_type1_field, null);
								break;
							case 3:
								view = mInflater.inflate(R.layout.view_type3_field, null);
								break;
							case 4:{
								view = mInflater.inflate(R.layout.view_type4_field, null);
								RelativeLayout select = (RelativeLayout) view.findViewById(R.id.layout_select);
								TextView title = (TextView) view.findViewById(R.id.selcet_item);
								// Each choice field gets its own adapter tied to its row, so a
								// pick updates only that row's label and tag.
								final SelectItemAdapter items = new SelectItemAdapter(RegiserActivity.this);
								items.setData(field.itemList,view);
								// The first option is shown and stored as the row's tag from the
								// start, so a choice field already has a value before the user
								// touches it.
								title.setText(field.itemList.get(0).title);
								view.setTag(field.itemList.get(0));
								// Tapping the row builds a fresh list view, attaches this field's
								// adapter and shows it in the shared select dialog.
								select.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										LinearLayout view = new LinearLayout(RegiserActivity.this);
										mInflater.inflate(R.layout.view_dialog_list,view,true);
										ListView list = (ListView)view.findViewById(R.id.dialog_list);
										list.setAdapter(items);
										mSelectDialog.setContentView(
												view,
												new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.FILL_PARENT,
														RelativeLayout.LayoutParams.FILL_PARENT));
										mSelectDialog.show();
									}
								});
								break;
							}
							case 6:{
								view = mInflater.inflate(R.layout.view_edit_type6_field, null);
								RelativeLayout select_year = (RelativeLayout) view.findViewById(R.id.layout_year);
								RelativeLayout select_month = (RelativeLayout) view.findViewById(R.id.layout_month);
								RelativeLayout select_day = (RelativeLayout) view.findViewById(R.id.layout_day);
								mCalendar.setTimeInMillis(System.currentTimeMillis());
								int currentyear = mCalendar.get(Calendar.YEAR);
								if (yearList.isEmpty()) {
									// 120 entries counting down from the current year: if the
									// current year is Y, the list runs Y, Y-1, ... Y-119.
									for (int j = 0; j < 120; j++) {
										yearList.add(currentyear - j +"");
									}
								}
								if (monthList.isEmpty()) {
									for (int j2 = 0; j2 < 12; j2++) {
										// Months 1 to 12 and days 1 to 31 are stored as plain
										// numbers with no leading zero, and the day list is the
										// same for every month.
										monthList.add(j2+1 +"");
									}
								}
								if (dayList.isEmpty()) {
									for (int j3 = 0; j3 < 31; j3++) {
										dayList.add(j3+1 +"");
									}									
								}
								// The three adapters point at the same row view and differ only in
								// the select type 1, 2 or 3, which tells them which label to
								// write.
								final ItemAdapter year = new ItemAdapter(RegiserActivity.this);
								year.setData(1,yearList,view);
								select_year.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										LinearLayout view = new LinearLayout(RegiserActivity.this);
										mInflater.inflate(R.layout.view_dialog_list,view,true);
										ListView list = (ListView)view.findViewById(R.id.dialog_list);
										list.setAdapter(year);
										mSelectDialog.setContentView(
												view,
												new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.FILL_PARENT,
														RelativeLayout.LayoutParams.FILL_PARENT));
										mSelectDialog.show();
									}
								});
								final ItemAdapter month = new ItemAdapter(RegiserActivity.this);
								month.setData(2,monthList,view);
								
								select_month.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										LinearLayout view = new LinearLayout(RegiserActivity.this);
										mInflater.inflate(R.layout.view_dialog_list,view,true);
										ListView list = (ListView)view.findViewById(R.id.dialog_list);
										list.setAdapter(month);
										mSelectDialog.setContentView(
												view,
												new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.FILL_PARENT,
														RelativeLayout.LayoutParams.FILL_PARENT));
										mSelectDialog.show();
									}
								});
								final ItemAdapter day = new ItemAdapter(RegiserActivity.this);
								day.setData(3,dayList,view);
								select_day.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										LinearLayout view = new LinearLayout(RegiserActivity.this);
										mInflater.inflate(R.layout.view_dialog_list,view,true);
										ListView list = (ListView)view.findViewById(R.id.dialog_list);
										list.setAdapter(day);
										mSelectDialog.setContentView(
												view,
												new RelativeLayout.LayoutParams(
														RelativeLayout.LayoutParams.FILL_PARENT,
														RelativeLayout.LayoutParams.FILL_PARENT));
										mSelectDialog.show();
									}
								});
								break;
							}
							case 7:{
								view = mInflater.inflate(R.layout.view_edit_type7_field, null);
								// Remembered so the map replies, which arrive later, know which
								// row's labels to update.
								mTmpView = view;
								TextView country = (TextView) view.findViewById(R.id.selcet_country);
								TextView state = (TextView) view.findViewById(R.id.selcet_state);
								RelativeLayout select_country = (RelativeLayout) view.findViewById(R.id.layout_select_country);
								RelativeLayout select_state = (RelativeLayout) view.findViewById(R.id.layout_select_state);
								RelativeLayout select_city = (RelativeLayout) view.findViewById(R.id.layout_select_city);
								RelativeLayout select_zone = (RelativeLayout) view.findViewById(R.id.layout_select_zone);
								
								// A new MapObject is created for each address field and seeded
								// with the field's default country and state ids; every address
								// picker and the register request read it.
								mLocalData = new MapObject();
								mLocalData.smcoid = field.default_smcoid;
								mLocalData.smsid = field.default_smsid;
								// country and state are fixed in Taiwan and cannot be picked
								if (!LCRMUtility.isTaiwan()) {
									select_country.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											LinearLayout view = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list,view,true);
											ListView list = (ListView)view.findViewById(R.id.dialog_list);
											// setData must run before setAdapter because getCount
											// reads the list that setData supplies; mLocalData is
											// passed as the adapter's mLocal, so both names change
											// the same object.
											mAddAdapter.setData(0, mLocalData, mCountryObjs, mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(
													view,
													new RelativeLayout.LayoutParams(
															RelativeLayout.LayoutParams.FILL_PARENT,
															RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									select_state.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LinearLayout view = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list,view,true);
											ListView list = (ListView)view.findViewById(R.id.dialog_list);
											mAddAdapter.setData(1, mLocalData, mStateObjs,mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(
													view,
													new RelativeLayout.LayoutParams(
															RelativeLayout.LayoutParams.FILL_PARENT,
															RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									
								}
									// City and zone are pickable in every region, as both paths
									// fill mCityObjs and mAreaObjs.
									select_city.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LinearLayout view = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list,view,true);
											ListView list = (ListView)view.findViewById(R.id.dialog_list);
											mAddAdapter.setData(2, mLocalData, mCityObjs ,mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(
													view,
													new RelativeLayout.LayoutParams(
															RelativeLayout.LayoutParams.FILL_PARENT,
															RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
									select_zone.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LinearLayout view = new LinearLayout(RegiserActivity.this);
											mInflater.inflate(R.layout.view_dialog_list,view,true);
											ListView list = (ListView)view.findViewById(R.id.dialog_list);
											mAddAdapter.setData(3, mLocalData, mAreaObjs ,mTmpView);
											list.setAdapter(mAddAdapter);
											mSelectDialog.setContentView(
													view,
													new RelativeLayout.LayoutParams(
															RelativeLayout.LayoutParams.FILL_PARENT,
															RelativeLayout.LayoutParams.FILL_PARENT));
											mSelectDialog.show();
										}
									});
								// In Taiwan the chain starts at the city level using all four
								// default ids; elsewhere it starts at the country level with all
								// ids "0".
								if (LCRMUtility.isTaiwan()) {
									country.setText(mContext.getResources().getString(R.string.text_register_roc));
									state.setText(mContext.getResources().getString(R.string.text_register_taiwan));
									GetSystemMapEvent event = new GetSystemMapEvent(RegiserActivity.this.mContext, field.default_smcoid, field.default_smsid, field.default_smcid, field.default_smaid);
									event.setInfoType(2);
									event.setHandler(mHandler);
									ConnectionService.getInstance().addAction(event);
								}else {
									GetSystemMapEvent event = new GetSystemMapEvent(RegiserActivity.this.mContext, "0", "0", "0", "0");
									event.setInfoType(0);
									event.setHandler(mHandler);
									ConnectionService.getInstance().addAction(event);
								}
								break;
							}
							default:
								view = mInflater.inflate(R.layout.view_type1_field, null);
								break;
							}
							// Every row layout is expected to contain a field_title TextView.
							TextView title = (TextView) view.findViewById(R.id.field_title);
							StringBuffer content = new StringBuffer();
							// A required field's title starts with a red asterisk, for example "*
							// Name:", while an optional field shows only "Name:" in black.
							if (field.is_required.equals("1")) {
								title.setText(Html.fromHtml(content.append("<font color='red'>").append("*")
										.append("</font>").append("<font color='black'>").append(field.show_title)
										.append(":").append("</font>").toString()));
							} else {
								title.setText(Html.fromHtml(content.append("<font color='black'>").append(field.show_title)
										.append(":").append("</font>").toString()));
							}
							// The row is stored against its definition before it is shown, so
							// everything visible on the form is also checked on submit.
							mRegisterData.put(field, view);
							mDataLayout.addView(view,params);
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(getClassName(msg).equals(
					GetSystemMapEvent.class.getName())){
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						NodeList nl = docEle.getElementsByTagName("list");
						
						// arg1: 0 country, 1 state, 2 city, 3 area
						switch (msg.arg1) {
						case 0:{
							// The list is replaced, not added to, so a later reply for the same
							// level drops the earlier entries.
							if (!mCountryObjs.isEmpty()) {
								mCountryObjs.clear();
							}
							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element)nl.item(i);
								MapObject map = new MapObject();
								map.setDatas(el.getChildNodes());
								mCountryObjs.add(map);
							}
							// mTmpView is null when no address row was built, and then only the
							// list and the follow-up request are updated.
							if (mTmpView != null) {
								TextView data = (TextView) mTmpView.findViewById(R.id.selcet_country);
								if (mCountryObjs.size() > 0) {
									// A non-"0" default country keeps its id and shows the
									// matching name; if no entry matches, the label stays as it
									// was.
									if (!mLocalData.smcoid.equals("0")) {
										for (int i2 = 0; i2 < mCountryObjs.size(); i2++) {
											if (mLocalData.smcoid.equals(mCountryObjs.get(i2).smcoid)) {
												data.setText(mCountryObjs.get(i2).country);
												break;
											}
										}
										
									}else {
										// With no default the first country becomes the selection;
										// for example a list whose first entry has id 5 sets
										// smcoid to "5".
										mLocalData.smcoid = mCountryObjs.get(0).smcoid;
										data.setText(mCountryObjs.get(0).country);
										
									}
								}
							}
								// The state request is sent even when the country list is empty or
								// no row exists, carrying whatever smcoid is held then.
								GetSystemMapEvent event2 = new GetSystemMapEvent(RegiserActivity.this.mContext, mLocalData.smcoid, null, null, null);
								event2.setInfoType(1);
								event2.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event2);

							break;}
						case 2:{
							if (!mCityObjs.isEmpty()) {
								mCityObjs.clear();
							}
							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element)nl.item(i);
								MapObject map = new MapObject();
								map.setDatas(el.getChildNodes());
								mCityObjs.add(map);
							}
							// Cities have no default matching: the first city is always taken and
							// its id stored, then areas for it are requested.
							if (mTmpView != null && !mCityObjs.isEmpty()) {
								TextView data = (TextView) mTmpView.findViewById(R.id.selcet_city);
								data.setText(mCityObjs.get(0).city);
								mLocalData.smcid = mCityObjs.get(0).smcid;
							}
							// The area request carries all four current ids, including an smaid
							// that may still be the earlier value or "0".
							GetSystemMapEvent event2 = new GetSystemMapEvent(RegiserActivity.this.mContext, mLocalData.smcoid, mLocalData.smsid, mLocalData.smcid, mLocalData.smaid);
							event2.setInfoType(3);
							event2.setHandler(mHandler);
							ConnectionService.getInstance().addAction(event2);
							break;
						}
						case 1:{
							if (!mStateObjs.isEmpty()) {
								mStateObjs.clear();
							}
							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element)nl.item(i);
								MapObject map = new MapObject();
								map.setDatas(el.getChildNodes());
								mStateObjs.add(map);
							}
							if (mTmpView != null) {
								TextView data = (TextView) mTmpView.findViewById(R.id.selcet_state);
								if (mStateObjs.size() > 0) {
									// Same rule as the country level: a non-"0" default state is
									// kept and labelled, otherwise the first state is chosen.
									if (!mLocalData.smsid.equals("0")) {
										for (int i2 = 0; i2 < mStateObjs.size(); i2++) {
											if (mLocalData.smsid.equals(mStateObjs.get(i2).smsid)) {
												data.setText(mStateObjs.get(i2).state);
												break;
											}
										}
										
									}else {
										mLocalData.smsid = mStateObjs.get(0).smsid;
										data.setText(mStateObjs.get(0).state);
										
									}
								}
									
							}
								// The city request uses the country and state just settled, which
								// continues the chain to the area level.
								GetSystemMapEvent event2 = new GetSystemMapEvent(RegiserActivity.this.mContext, mLocalData.smcoid, mLocalData.smsid, null, null);
								event2.setInfoType(2);
								event2.setHandler(mHandler);
								ConnectionService.getInstance().addAction(event2);

							break;
						}
						case 3:
							if (!mAreaObjs.isEmpty()) {
								mAreaObjs.clear();
							}
							for (int i = 0; i < nl.getLength(); i++) {
								Element el = (Element)nl.item(i);
								MapObject map = new MapObject();
								map.setDatas(el.getChildNodes());
								mAreaObjs.add(map);
							}
							
							// The first area becomes the selection; this is the last level, so no
							// further request is sent.
							if (mTmpView != null && !mAreaObjs.isEmpty()) {
								TextView zone = (TextView) mTmpView.findViewById(R.id.selcet_zone);
								zone.setText(mAreaObjs.get(0).area);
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
			}else if(getClassName(msg).equals(
					RegisterEvent.class.getName())){		
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						// The alert is shown only when the reply has both a statusCode and a
						// message; otherwise nothing happens on screen.
						NodeList nl_status = docEle.getElementsByTagName("statusCode");
						if (nl_status.getLength() > 0) {
							NodeList nl = docEle.getElementsByTagName("message");
							if (nl.getLength() > 0) {
								Element el = (Element)nl.item(0);
								// The login is tied to the alert's OK button, so the user must
								// dismiss the message before the flow continues.
								LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0, el.getFirstChild().getNodeValue(), getResources()
										.getString(R.string.text_alert_ok), new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Element el_status = (Element)nl_status.item(0);
										// registration succeeded: log in with the new account
										if (el_status.getFirstChild().getNodeValue().equals("B000")) {
											LoginEvent event = new LoginEvent(RegiserActivity.this.mContext, mAccount, mPW);
											event.setHandler(mHandler);
											ConnectionService.getInstance().addAction(event);
										}
									}
								});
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
			}else if(getClassName(msg).equals(
					LoginEvent.class.getName())){
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					// The login reply's first login element fills the account, which is then saved
					// through LCRMUtility with the typed account name.
					AccountObject account = new AccountObject();
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						NodeList nl = docEle.getElementsByTagName("login");
						// Taken before the status check; it is only used in the G000 branch.
						Element el = (Element)nl.item(0);
						NodeList nl_status = docEle.getElementsByTagName("statusCode");
						if (nl_status.getLength() > 0) {
							Element el_status = (Element)nl_status.item(0);
							if (el_status.getFirstChild().getNodeValue().equals("G000")) {
								account.setDatas(el.getChildNodes());
								account.account = mAccount;
								account.setAccountDetailObject(el);
								LCRMUtility.setUserAccount(mContext, account);
								// Type "0" opens NormalVerifyActivity and finishes this screen
								// right away, so its result never comes back here.
								if (mCertificationType.equals("0")) {
									Intent intent = new Intent(mContext, NormalVerifyActivity.class);
							        RegiserActivity.this.startActivityForResult(intent, 1001);
									RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
									RegiserActivity.this.finish();
								}else if (mCertificationType.equals("1")) {
									Intent intent = new Intent(mContext,EmailVerifyActivity.class);
									intent.putExtra(EMAIL,mAccount);
									// Types "1" and "2" keep this screen open and wait for request
									// 1001 in onActivityResult.
									RegiserActivity.this.startActivityForResult(intent,1001);
									RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								}else if (mCertificationType.equals("2")) {
									//	      sms verify
									Intent intent =new Intent(mContext,SMSVerifyActivity.class);  
									// The phone number is the value stored under field id "4" by
									// the last checkRegisterData call.
									intent.putExtra("phone", registerData.get("4"));
									RegiserActivity.this.startActivityForResult(intent,1001);
									RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
								}else if (mCertificationType.equals("3")) {
					                //no verify
									Intent inte = new Intent();
									Bundle b = new Bundle();
									// Type "3" needs no verification and reports RESULT_OK to the
									// caller at once.
									RegiserActivity.this.setResult(RESULT_OK,null);
									RegiserActivity.this.finish();
									RegiserActivity.this.overridePendingTransition(R.anim.push_bottom_in,
											R.anim.push_bottom_out);
								}
							}else if (el_status.getFirstChild().getNodeValue().equals("G002")) {
							
								//	      verify
								NodeList nl_verify = docEle.getElementsByTagName("message");
								// For status G002 only a reply carrying a message moves on, and
								// only when the certification type is "0".
								if (nl_verify.getLength() > 0) {
									//  	      normal verify
									if (mCertificationType.equals("0")) {
										Intent intent = new Intent(mContext, NormalVerifyActivity.class);
								        RegiserActivity.this.startActivityForResult(intent, 1001);
										RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
										RegiserActivity.this.finish();
									}
								}
								
							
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
			}else if(getClassName(msg).equals(
					GetMemberInfoEvent.class.getName())){
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						NodeList nl = docEle.getElementsByTagName("statusCode");
						if (nl.getLength() > 0) {
							Element el = (Element)nl.item(0);
							String info = el.getFirstChild().getNodeValue();
							// P000 with an explain_link opens the link in WebviewActivity titled
							// with the member info button text; any other status shows the reply's
							// message in the alert dialog.
							if (info.equals("P000")) {
								NodeList nl_link = docEle.getElementsByTagName("explain_link");
								if (nl_link.getLength() > 0) {
									Element el2 = (Element)nl_link.item(0);
									Intent intent = new Intent(RegiserActivity.this.mContext, WebviewActivity.class);
									intent.putExtra("title", getResources().getString(R.string.btn_member_info));
									intent.putExtra("url", el2.getFirstChild().getNodeValue());
									RegiserActivity.this.startActivity(intent);
									RegiserActivity.this.overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
								}
							}else {
								NodeList nl_msg = docEle.getElementsByTagName("message");
								if (nl_msg.getLength() > 0) {
									Element el2 = (Element)nl_msg.item(0);
									LCRMDialog.buildAlertDialog(mContext,
											mAlertDialog, 0, el2.getFirstChild().getNodeValue(), mContext.getResources()
													.getString(R.string.text_alert_ok), null);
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
				}
			}else if(getClassName(msg).equals(
					LoginEvent.class.getName())){
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					AccountObject account = new AccountObject();
					try {
						db = dbf.newDocumentBuilder();
						Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element docEle = dom.getDocumentElement();
						NodeList nl = docEle.getElementsByTagName("login");
						Element el = (Element)nl.item(0);
						NodeList nl_status = docEle.getElementsByTagName("statusCode");
						if (nl_status.getLength() > 0) {
							Element el_status = (Element)nl_status.item(0);
							if (el_status.getFirstChild().getNodeValue().equals("G000")) {
								account.setDatas(el.getChildNodes());
								account.account = mAccount;
								account.setAccountDetailObject(el);
								LCRMUtility.setUserAccount(mContext, account);
								gotoVerifyPage();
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
			}
		}
		
	};
	/**
	 * Field id to submitted value, rebuilt from scratch by every checkRegisterData call; the SMS
	 * path also reads id "4" from it.
	 */
	private Map<String, String> registerData = new HashMap<String, String>();
	/**
	 * Null until an address row is built; the register click checks it to decide whether address
	 * ids are sent.
	 */
	private MapObject mLocalData;
	/**
	 * Reads each row back by its field type, returns false at the first required field without a
	 * value, and otherwise fills registerData and returns true; optional fields left empty are
	 * simply left out.
	 */
	boolean checkRegisterData(){
		registerData.clear();
		for (RegisterRequireFieldObject item : mRegisterData.keySet()) {
			
			View view = mRegisterData.get(item);
			EditText data;
			// Field types here are always non-empty, because empty ones were skipped when the form
			// was built.
			switch (Integer.parseInt(item.field_type)) {
			case 1:
			case 3:
				// Types 1 and 3 share the input_string EditText; an empty string counts as
				// missing.
				data = (EditText) view.findViewById(R.id.input_string);
				if (item.is_required.equals("1")) {
					if (data.getText().toString().equals("")) {
						return false;
					}else {
						registerData.put(item.field_id, data.getText().toString());
					}
				}else {
					if (!data.getText().toString().equals("")) {
						registerData.put(item.field_id, data.getText().toString());
					}
				}
				
				break;
			case 4:{
				// The row's tag is the chosen option object, set when the row is built and
				// replaced on each pick; its id is what gets sent.
				RegitserItemObject info = (RegitserItemObject)mRegisterData.get(item).getTag();
				if (item.is_required.equals("1")) {
					if (info ==null) {
						return false;
					}
					registerData.put(item.field_id, info.id);
				}else {
					if (info !=null) {
						registerData.put(item.field_id, info.id);
					}
				}
				break;
			}
			case 6:{
				view = mRegisterData.get(item);
				TextView year = (TextView) view.findViewById(R.id.select_year);
				TextView month = (TextView)view.findViewById(R.id.select_month);
				TextView day = (TextView)view.findViewById(R.id.select_day);
				if (item.is_required.equals("1")) {
					// A date part still equal to its placeholder string counts as not picked, so a
					// required date needs all three parts chosen.
					if (year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) ||
					month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) ||
					day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))) {
						return false;
					}else {
						// Picked parts are joined with slashes and no padding, for example year
						// 1990, month 5 and day 7 give "1990/5/7".
						String date = year.getText().toString()+"/"+month.getText().toString()+"/"+day.getText().toString();
						registerData.put(item.field_id, date);
					}
				}else {
					// An optional date is sent only when all three parts are picked; a partly
					// filled date is left out without an error.
					if (!year.getText().toString().equals(mContext.getResources().getString(R.string.text_register_year)) &&
							!month.getText().toString().equals(mContext.getResources().getString(R.string.text_register_month)) &&
							!day.getText().toString().equals(mContext.getResources().getString(R.string.text_register_day))) {
								String date = year.getText().toString()+"/"+month.getText().toString()+"/"+day.getText().toString();
								registerData.put(item.field_id, date);
					}
				}
				break;
			}
			case 7:{
				view = mRegisterData.get(item);
				// Address rows are checked through their input_string EditText; the picked ids
				// travel separately in mLocalData.
				data = (EditText) view.findViewById(R.id.input_string);
				if (item.is_required.equals("1")) {
					if (data.getText().toString().equals("")) {
						return false;
					}else {
						registerData.put(item.field_id, data.getText().toString());
					}
				}else {
					if (!data.getText().toString().equals("")) {
						registerData.put(item.field_id, data.getText().toString());
					}
				}
				
				break;
			}
			// Types without a case, which were shown with the text layout, contribute no value and
			// never fail the check.
			default:
				break;
			}
		}
		return true;
		
	}
	private void gotoVerifyPage() {
		if (mCertificationType.equals("0")) {
			Intent intent =new Intent(mContext,NormalVerifyActivity.class);   
			RegiserActivity.this.startActivityForResult(intent, 1001);
			RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			finish();
		}else if (mCertificationType.equals("1")) {
			Intent intent =new Intent(mContext,EmailVerifyActivity.class);
			intent.putExtra(EMAIL,mAccount);		        							
			RegiserActivity.this.startActivityForResult(intent, 1001);
		    RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}else if (mCertificationType.equals("2")) {
			//	      sms verify
			Intent intent =new Intent(mContext,SMSVerifyActivity.class);  
			intent.putExtra("phone", registerData.get("4"));
			RegiserActivity.this.startActivityForResult(intent,1001);
			RegiserActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}else if (mCertificationType.equals("3")) {
            //no verify
			finish();
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		}
	}
	
	/**
	 * Picker list for the address levels; mSelectType picks which MapObject name is shown and
	 * which ids a tap updates.
	 */
	class AreaItemAdapter extends BaseAdapter{
		List<MapObject> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		int mSelectType = 0;
		MapObject mLocal;
		View mView;
		/**
		 * Must be called before the adapter is attached, since getCount and getView read mDatas
		 * and mView.
		 */
		public void setData( int mSelectType,MapObject local,List<MapObject> data,View v){
			mDatas = data;
			mView = v;
			this.mSelectType = mSelectType;
			this.mLocal = local;
		}
		public AreaItemAdapter(Context context){
			mContext = context;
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
			ViewHolder holder = null;
			
			// A recycled row is reused only when it is not a bare TextView, and its holder comes
			// from the tag set at inflation.
			if (convertView == null	|| convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_dialog_list_item,
								null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			// A new listener is set on every bind so the captured pos always matches the row
			// shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (mSelectType) {
					// Picking a country sets every lower id to "0" and asks for that country's
					// states, which restarts the chain below it.
					case 0:{
						TextView data = (TextView) mView.findViewById(R.id.selcet_country);
						data.setText(mDatas.get(pos).country);
						data.setTag(mDatas.get(pos));
						mLocal.smcoid = mDatas.get(pos).smcoid;
						mLocalData.smsid = "0";
						mLocalData.smcid = "0";
						mLocalData.smaid = "0";
						GetSystemMapEvent event = new GetSystemMapEvent(AreaItemAdapter.this.mContext, mLocal.smcoid, null, null, null);
						event.setInfoType(1);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						break;
					}
					// Picking a state sets city and area to "0" and asks for that state's cities.
					case 1:{
						TextView data = (TextView) mView.findViewById(R.id.selcet_state);
						data.setText(mDatas.get(pos).state);
						data.setTag(mDatas.get(pos));
						mLocal.smsid = mDatas.get(pos).smsid;
						mLocalData.smcid = "0";
						mLocalData.smaid = "0";
						GetSystemMapEvent event = new GetSystemMapEvent(AreaItemAdapter.this.mContext, mLocal.smcoid, mLocal.smsid, null, null);
						event.setInfoType(2);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						
						break;
					}
					// Picking a city sets the area to "0" and asks for areas using all four ids;
					// the city id is written to the shared object twice.
					case 2:{
						TextView data = (TextView) mView.findViewById(R.id.selcet_city);
						data.setText(mDatas.get(pos).city);
						data.setTag(mDatas.get(pos));
						mLocal.smcid = mDatas.get(pos).smcid;
						mLocalData.smaid = "0";
						mLocalData.smcid = mDatas.get(pos).smcid;
						GetSystemMapEvent event = new GetSystemMapEvent(AreaItemAdapter.this.mContext, mLocal.smcoid, mLocal.smsid, mLocal.smcid, mLocal.smaid);
						event.setInfoType(3);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
						break;
					}
					// The area is the last level, so picking one only records it and sends no
					// request.
					case 3:{
						TextView data = (TextView) mView.findViewById(R.id.selcet_zone);
						data.setText(mDatas.get(pos).area);
						data.setTag(mDatas.get(pos));
						mLocal.smaid = mDatas.get(pos).smaid;
						mLocalData.smaid = mDatas.get(pos).smaid;
						break;
					}
					default:
						break;
					}
					// Every pick closes the shared dialog after the row labels are updated.
					mSelectDialog.dismiss();
				}
			});
			// The row text is the name field that matches the level: country, state, city or area.
			switch (mSelectType) {
			case 0:
				holder.content.setText(mDatas.get(pos).country);
				break;
			case 1:
				holder.content.setText(mDatas.get(pos).state);
				break;
			case 2:
				holder.content.setText(mDatas.get(pos).city);
				break;
			case 3:
				holder.content.setText(mDatas.get(pos).area);

			default:
				break;
			}
			
			return convertView;
		}	
	}
	/**
	 * Picker list of plain strings for the year, month and day parts of a date row.
	 */
	class ItemAdapter extends BaseAdapter{
		List<String> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		int mSelectType = 0;
		View mView;
		/**
		 * item is the select type: 1 writes the year label, 2 the month and 3 the day of the view
		 * v.
		 */
		public void setData( int item,List<String> data,View v){
			mDatas = data;
			mView = v;
			mSelectType = item;
		}
		public ItemAdapter(Context context){
			mContext = context;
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
			ViewHolder holder = null;
			
			if (convertView == null	|| convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_dialog_list_item,
								null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The chosen string goes straight into the label; checkRegisterData later
					// reads these labels back.
					switch (mSelectType) {
					case 1:
						TextView year = (TextView) mView.findViewById(R.id.select_year);
						year.setText(mDatas.get(pos));
						break;
					case 2:
						TextView month = (TextView) mView.findViewById(R.id.select_month);
						month.setText(mDatas.get(pos));
						break;
					case 3:
						TextView day = (TextView) mView.findViewById(R.id.select_day);
						day.setText(mDatas.get(pos));
						break;

					default:
						break;
					}
					mSelectDialog.dismiss();
				}
			});
			holder.content.setText(mDatas.get(pos));		
			return convertView;
		}
		
	}
	/**
	 * Picker list for a single-choice row, showing each option's title.
	 */
	class SelectItemAdapter extends BaseAdapter{
		List<RegitserItemObject> mDatas;
		Context mContext;
		LayoutInflater mInflater;
		View mView;
		public void setData( List<RegitserItemObject> item,View v){
			mDatas = item;
			mView = v;
		}
		public SelectItemAdapter(Context context){
			mContext = context;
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
			ViewHolder holder = null;
			
			if (convertView == null	|| convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_dialog_list_item,
								null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			holder.content.setText(mDatas.get(pos).title);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					TextView item = (TextView) mView.findViewById(R.id.selcet_item);
					item.setText(mDatas.get(pos).title);
					// Replacing the tag is what changes the submitted value, since
					// checkRegisterData reads the option id from the tag.
					mView.setTag(mDatas.get(pos));
					mSelectDialog.dismiss();
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Handles the verification screens opened with request code 1001.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled verification, leaves this screen open.
		if (resultCode == RESULT_OK) {
		    if (requestCode == 1001) {
				// Passes success on to whoever opened registration; any OK result still finishes
				// this screen below, whatever its request code.
				RegiserActivity.this.setResult(RESULT_OK,null);
		    }
		    RegiserActivity.this.finish();
		}
	}
}
