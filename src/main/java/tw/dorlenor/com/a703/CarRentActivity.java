/*
 * Runs a three-step car rental booking screen. Step 1 picks project, pick-up and return locations,
 * dates, times, car type and attachments; step 2 shows a price summary; step 3 collects name,
 * phone and email and submits the order. Requests are queued on ConnectionService with mHandler as
 * their handler, and mHandler parses each XML reply into the lists and default choices, with the
 * project reply chaining the location and car-type requests. Picker taps post a select code to
 * mInfoHandler, which shows mSelectDialog backed by DataAdapter for single choices or ItemAdapter
 * for attachments, and the adapters write the chosen ids into the mSelet* fields. mStatus records
 * the visible step and drives both the back button and system back.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.CarAddOrderNotMeneberEvent;
import tw.dorlenor.com.a703.connection.event.CarGetAttachmentEvent;
import tw.dorlenor.com.a703.connection.event.CarGetCarTypeEvent;
import tw.dorlenor.com.a703.connection.event.CarGetLocationEvent;
import tw.dorlenor.com.a703.connection.event.CarGetProjectEvent;
import tw.dorlenor.com.a703.connection.event.CarGetRentTimeEvent;
import tw.dorlenor.com.a703.connection.event.CarGetStockEvent;
import tw.dorlenor.com.a703.connection.event.CarGetTotalEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.CarItemObject;
import tw.dorlenor.com.a703.object.CarLocationObject;
import tw.dorlenor.com.a703.object.CarModeObject;
import tw.dorlenor.com.a703.object.CarProjectObject;
import tw.dorlenor.com.a703.object.CarTimeObject;

/**
 * One onClick serves every clickable widget registered in initView, switching on the view id.
 */
public class CarRentActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack;
	private TextView mProject;
	private TextView mGetPos;
	private TextView mGetDate;
	private TextView mGetTime;
	private TextView mBackDate;
	private TextView mBackTime;
	private TextView mBackPos;
	private TextView mCarType;
	private TextView mItem;
	private Button mNext;
	private Button mConfirm;
	private Button mSend;
	/**
	 * All three step containers live in one layout; only their visibility changes, so values
	 * entered in earlier steps stay on screen.
	 */
	private ScrollView mStep1;
	private ScrollView mStep2;
	private ScrollView mStep3;
	private DataAdapter mAdapter;
	private ItemAdapter mItemAdapter;
	/**
	 * Filled by the rent-time reply with start_date, end_date and hourList; the date picker, the
	 * time pickers and the same-day time rules all read it, so it stays empty until that reply is
	 * handled.
	 */
	private CarTimeObject mTimeObj;
	
	//for my car rent detail
	private TextView mMyProject;
	private TextView mMyGetPos;
	private TextView mMyGetTime;
	private TextView mMyBackTime;
	private TextView mMyBackPos;
	private TextView mMyCarType;
	private TextView mMyItem;
	private TextView mMyTotal;
	private EditText mName;
	private EditText mTel;
	private EditText mEmail;
	
	/**
	 * A single dialog created once in onCreate; mInfoHandler swaps its content view each time a
	 * picker opens, and row clicks dismiss it.
	 */
	private Dialog mSelectDialog;
	
	/**
	 * Each reply branch of mHandler except the order reply dismisses this if it is showing, so the
	 * first handled reply closes it.
	 */
	private ProgressDialog proDialog;
	
	/**
	 * 0, 1 or 2 for the step shown; set by the next buttons and stepped back by btn_back and
	 * onBackPressed.
	 */
	private int mStatus = 0;
	//select type
	private static final int SELECT_PROJECT 		= 0;
	private static final int SELECT_GET_LOCATION	= 1;
	private static final int SELECT_START_DATE		= 2;
	private static final int SELECT_END_DATE		= 3;
	private static final int SELECT_GET_TIME		= 4;
	private static final int SELECT_CAR_MODE		= 5;
	private static final int SELECT_CAR_ITEM		= 6;
	private static final int SELECT_BACK_LOCATION 	= 7;
	private static final int SELECT_BACK_TIME		= 8;
	
	/**
	 * Filled from server replies: mLocations and mTypes are cleared before each refill, while
	 * mProj and mAllItem are only appended to.
	 */
	private List<CarProjectObject> mProj 	 	= new ArrayList<CarProjectObject>();
	private List<CarLocationObject> mLocations 	= new ArrayList<CarLocationObject>();
	private List<CarModeObject> mTypes 			= new ArrayList<CarModeObject>();
	private List<CarItemObject> mAllItem 		= new ArrayList<CarItemObject>();
	
	/**
	 * Ids sent with the total and order requests; each holds an empty string until a reply sets a
	 * default or the user picks a row, and mSeletItem holds comma-joined attachment ids.
	 */
	private String mSeletProjID 	 = "";
	private String mSeletGetLoaID 	 = "";
	private String mSeletBackLoaID	 = "";
	/**
	 * Built when the total reply arrives as the date, five spaces and the time, for the step 2
	 * summary.
	 */
	private String mSeletGetTime  	 = "";
	private String mSeletBackTime    = "";
	private String mSeletMode        = "";
	private String mSeletItem 		 = "";
	
	/**
	 * Builds the views and adapters, shows a loading dialog and queues the three requests that
	 * need no prior selection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rent_step1);
		// Created once with the custom theme and reused by every picker.
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		initView();
		mAdapter 		= new DataAdapter(this);
		mItemAdapter	= new ItemAdapter(this);
		mTimeObj 		= new CarTimeObject();
		proDialog 		= new ProgressDialog(CarRentActivity.this);
		// show with indeterminate and cancelable both true; this dialog replaces the instance made
		// on the previous line.
		proDialog 		= ProgressDialog.show(CarRentActivity.this, "", "載入中，請稍後。", true, true);
		
		// Projects, rent times and attachments are requested independently; each reply is routed
		// back through mHandler.
		CarGetProjectEvent projEvt = new CarGetProjectEvent(this);
		projEvt.setHandler(mHandler);
		ConnectionService.getInstance().addAction(projEvt);
		
		CarGetRentTimeEvent timeEvt = new CarGetRentTimeEvent(this);
		timeEvt.setHandler(mHandler);
		ConnectionService.getInstance().addAction(timeEvt);
		
		CarGetAttachmentEvent atttEvt = new CarGetAttachmentEvent(this);
		atttEvt.setHandler(mHandler);
		ConnectionService.getInstance().addAction(atttEvt);
	}
	
	/**
	 * Needs setContentView to have run first, since every widget of all three steps is looked up
	 * in the one inflated layout.
	 */
	private void initView() {
		mBack 			= (Button) findViewById(R.id.btn_back);
		mProject 		= (TextView) findViewById(R.id.sel_proj);
		mGetPos 		= (TextView) findViewById(R.id.get_car_pos);
		mGetDate		= (TextView) findViewById(R.id.get_car_day);
		mGetTime 		= (TextView) findViewById(R.id.get_car_hour);
		mBackDate		= (TextView) findViewById(R.id.back_car_day);
		mBackTime 		= (TextView) findViewById(R.id.back_car_hour);
		mBackPos 		= (TextView) findViewById(R.id.back_car_pos);
		mCarType 		= (TextView) findViewById(R.id.get_car_type);
		mItem 			= (TextView) findViewById(R.id.car_item);
		
		mMyProject 		= (TextView) findViewById(R.id.my_sel_proj);
		mMyGetPos 		= (TextView) findViewById(R.id.my_get_car_pos);
		mMyGetTime 		= (TextView) findViewById(R.id.my_date_1);
		mMyBackTime 	= (TextView) findViewById(R.id.my_date_2);
		mMyBackPos 		= (TextView) findViewById(R.id.my_back_car_pos);
		mMyCarType 		= (TextView) findViewById(R.id.my_select_car_type);
		mMyItem 		= (TextView) findViewById(R.id.my_sel_item);
		mMyTotal 		= (TextView) findViewById(R.id.total_count);
		
		mName 			= (EditText) findViewById(R.id.user_name);
		mTel 			= (EditText) findViewById(R.id.user_tel);
		mEmail 			= (EditText) findViewById(R.id.user_mail);
		
		mNext 			= (Button) findViewById(R.id.step_1_next);
		mConfirm 		= (Button) findViewById(R.id.step_2_next);
		mSend 			= (Button) findViewById(R.id.step_3_next);
		
		mStep1			= (ScrollView) findViewById(R.id.step_1);
		mStep2			= (ScrollView) findViewById(R.id.step_2);
		mStep3 			= (ScrollView) findViewById(R.id.step_3);
		
		mProject.setOnClickListener(this);
		mGetPos.setOnClickListener(this);
		mGetDate.setOnClickListener(this);
		mGetTime.setOnClickListener(this);
		mBackDate.setOnClickListener(this);
		mBackTime.setOnClickListener(this);
		mBackPos.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mItem.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	
	/**
	 * Routes each reply by the event class name that getClassName reads from the message; only
	 * replies whose what equals 10001 are parsed, and the others only dismiss the progress dialog.
	 */
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
            // Project reply: fills mProj and makes the first product the current project.
            if(getClassName(msg).equals(CarGetProjectEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
    			if(msg.what == 10001) {
    				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
    				try {
    					DocumentBuilder db = dbf.newDocumentBuilder ();
    					// The reply string is encoded as UTF-8 bytes and parsed into a DOM tree;
    					// parse or I/O failures are printed and leave the lists as they were.
    					Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
    					Element doc = dom.getDocumentElement();
    					
    					// Each product element becomes a CarProjectObject built from its child
    					// nodes.
    					NodeList nodes = doc.getElementsByTagName("product");
    					for (int i=0; i<nodes.getLength(); i++) {
    						Element node = (Element)nodes.item(i);
    						CarProjectObject tmpItem = new CarProjectObject();
    						tmpItem.setProjectData(node.getChildNodes());
    						mProj.add(tmpItem);
    					}
    					// The first product is the default, so the reply must contain at least one
    					// product; on an empty list get(0) throws IndexOutOfBoundsException, which
    					// the catch clauses do not cover.
    					mProject.setText(mProj.get(0).product_name);
    					mSeletProjID = mProj.get(0).product_id;
    					// Locations and car types depend on the project, so both are requested for
    					// the default project here.
    					CarGetLocationEvent locEvt = new CarGetLocationEvent(CarRentActivity.this, mProj.get(0).product_id);
    					locEvt.setHandler(mHandler);
    					ConnectionService.getInstance().addAction(locEvt);
    					
    					CarGetCarTypeEvent typeEvt = new CarGetCarTypeEvent(CarRentActivity.this, mProj.get(0).product_id);
    		    		typeEvt.setHandler(mHandler);
    		    		ConnectionService.getInstance().addAction(typeEvt);
    					
    				}	catch (SAXException e) {
    					e.printStackTrace();
    				}	catch (IOException e) {
    					e.printStackTrace();
    				}	catch (ParserConfigurationException e) {
    					e.printStackTrace();
    				}
    			}
            } else if(getClassName(msg).equals(CarGetRentTimeEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try {
            			DocumentBuilder db = dbf.newDocumentBuilder ();
            			Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
            			Element doc  = dom.getDocumentElement();
            			
            			NodeList nodes = doc.getElementsByTagName("wk_hours");
            			// start_date and end_date come from the first element of each name,
            			// trimmed, and later act as the date picker's bounds.
            			mTimeObj.setHours(nodes);
            			Element startDateNode = (Element) doc.getElementsByTagName("start_date").item(0);
            	 		mTimeObj.start_date   = startDateNode.getFirstChild().getNodeValue().trim();
            	 		Element endDateNode   = (Element) doc.getElementsByTagName("end_date").item(0);
            	 		mTimeObj.end_date	  = endDateNode.getFirstChild().getNodeValue().trim();
            	 		// Both dates start at start_date and both times at the first hour slot.
            	 		mGetDate.setText(mTimeObj.start_date);
            	 		mBackDate.setText(mTimeObj.start_date);
            	 		
            	 		mGetTime.setText(mTimeObj.hourList.get(0).wk_hours);
            	 		mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
            	 		// The two dates were just set to the same text, so this same-day branch
            	 		// always runs here and moves the return time past the pick-up time.
            	 		if(mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
            	 			// Stays 0 when the pick-up time is not found in the list.
            	 			int currentIndex = 0;
            	 			for(int i=0; i<mTimeObj.hourList.size(); i++) {
            	 				if(mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())) {
            	 					currentIndex = i;
            	 					break;
            	 				}
            	 			}
            	 			
            	 			// With slots 09:00, 10:00 and 11:00 and pick-up at 09:00, index 0 is
            	 			// not the last, so the return time becomes 10:00; with a single slot
            	 			// the else branch moves the return to the next day.
            	 			if(mBackTime.getText().toString().equals(mGetTime.getText().toString()) && 
            	 			   currentIndex !=  mTimeObj.hourList.size() -1 ) {
            	 				mBackTime.setText(mTimeObj.hourList.get(currentIndex+1).wk_hours);
            	 			} else {
            	 				// The date is assumed to be "yyyy/MM/dd"; the next day rolls over
            	 				// into the next month and year.
            	 				String []tmpDate = mGetDate.getText().toString().split("/");
            	 				// GregorianCalendar is lenient, so day 32 of month 12 normalises
            	 				// to day 1 of month 1 of the following year before formatting.
            	 				int nextDate 	= Integer.parseInt(tmpDate[2])+1;
            	 				mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(tmpDate[0]), Integer.parseInt(tmpDate[1])-1, nextDate).getTime()));
            	 				mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
            	 			}
            	 		}
            		} catch(SAXException e) {
            			e.printStackTrace();
            		} catch(IOException e) {
            			e.printStackTrace();
            		} catch (ParserConfigurationException e) {
            			e.printStackTrace();
            		}
            	}
            } else if(getClassName(msg).equals(CarGetLocationEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		if(!mLocations.isEmpty()) mLocations.clear();
            		
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try { 
    					DocumentBuilder db = dbf.newDocumentBuilder ();
    					Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
    					Element doc = dom.getDocumentElement();
    					
    					NodeList nodes = doc.getElementsByTagName("location");
    					for (int i=0; i<nodes.getLength(); i++) {
    						Element node = (Element)nodes.item(i);
    						CarLocationObject tmpItem = new CarLocationObject();
    						tmpItem.setProjectData(node.getChildNodes());
    						mLocations.add(tmpItem);
    					}
    					
    					// Pick-up and return both default to the first location, which again
    					// requires a non-empty reply.
    					mSeletGetLoaID  = mLocations.get(0).location_id;
    					mSeletBackLoaID = mLocations.get(0).location_id;
    					mGetPos.setText(mLocations.get(0).location_name);
    					mBackPos.setText(mLocations.get(0).location_name);
    				}	catch (SAXException e) {
    						e.printStackTrace();
    					}	catch (IOException e) {
    						e.printStackTrace();
    					}	catch (ParserConfigurationException e) {
    						e.printStackTrace();
            		}
            	}
            } else if(getClassName(msg).equals(CarGetCarTypeEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		if(!mTypes.isEmpty()) mTypes.clear();
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try { 
    					DocumentBuilder db = dbf.newDocumentBuilder ();
    					Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
    					Element doc = dom.getDocumentElement();
    					
    					NodeList nodes = doc.getElementsByTagName("carmodel");
    					for (int i=0; i<nodes.getLength(); i++) {
    						Element node = (Element)nodes.item(i);
    						CarModeObject tmpItem = new CarModeObject();
    						tmpItem.setProjectData(node.getChildNodes());
    						mTypes.add(tmpItem); 
    					}
    					
    					mCarType.setText(mTypes.get(0).carmodel_name);
    					mSeletMode = mTypes.get(0).carmodel_id;
    				}	catch (SAXException e) {
    					e.printStackTrace();
    				}	catch (IOException e) {
    					e.printStackTrace();
    				}	catch (ParserConfigurationException e) {
    					e.printStackTrace();
            		}
            	}
            } else if(getClassName(msg).equals(CarGetAttachmentEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try { 
    					DocumentBuilder db = dbf.newDocumentBuilder ();
    					Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
    					Element doc = dom.getDocumentElement();
    					
    					NodeList nodes = doc.getElementsByTagName("devices");
    					for (int i=0; i<nodes.getLength(); i++) {
    						Element node = (Element)nodes.item(i);
    						CarItemObject tmpItem = new CarItemObject();
    						tmpItem.setProjectData(node.getChildNodes());
    						mAllItem.add(tmpItem);
    					}
    					mSeletItem = "";
    					mItem.setText("請選擇配件");
            		} catch (SAXException e) {
    					e.printStackTrace();
    				}	catch (IOException e) {
    					e.printStackTrace();
    				}	catch (ParserConfigurationException e) {
    					e.printStackTrace();
            		}
            		
            	}
            } else if(getClassName(msg).equals(CarGetStockEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try {
            			DocumentBuilder db = dbf.newDocumentBuilder ();
            			Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
            			Element doc = dom.getDocumentElement();
            			Element stockNode = (Element) doc.getElementsByTagName("car_stock").item(0);
            			String stock      = stockNode.getFirstChild().getNodeValue().trim();
            			
            			if(stock.equals("n") || stock.equals("N")) {
            				Element messageNode = (Element) doc.getElementsByTagName("message").item(0);
                			String message      = messageNode.getFirstChild().getNodeValue().trim();
                			new AlertDialog.Builder(CarRentActivity.this).setTitle("注意").setMessage(message).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
            			} else {
            				// Arguments are project id, pick-up date, pick-up time, return date,
            				// return time, car model id and pick-up location id, all taken from
            				// the on-screen text or the mSelet* fields.
            				CarGetTotalEvent totalEvt = new CarGetTotalEvent(CarRentActivity.this, mSeletProjID, mGetDate.getText().toString(), 
							 			   							 mGetTime.getText().toString(), mBackDate.getText().toString(), 
							 			   							 mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID);
            					totalEvt.setHandler(mHandler);
            					ConnectionService.getInstance().addAction(totalEvt);
            			}
            		} catch(SAXException e) {
            			e.printStackTrace();
            		} catch(IOException e) {
            			e.printStackTrace();
            		} catch (ParserConfigurationException e) {
            			e.printStackTrace();
            		}
            	}
            } else if(getClassName(msg).equals(CarGetTotalEvent.class.getName())) {
            	if(proDialog.isShowing()) proDialog.dismiss();
            	if(msg.what == 10001) {
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try {
            			DocumentBuilder db = dbf.newDocumentBuilder ();
            			Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
            			Element doc = dom.getDocumentElement();
            			Element priceNode = (Element) doc.getElementsByTagName("price").item(0);
            			String price      = priceNode.getFirstChild().getNodeValue().trim();
            			
            			mSeletGetTime  = mGetDate.getText().toString() +"     "+mGetTime.getText().toString();
            			mSeletBackTime = mBackDate.getText().toString() +"     "+mBackTime.getText().toString();
            			
            			mMyProject.setText(mProject.getText().toString());
            			mMyGetPos.setText(mGetPos.getText().toString());
            			mMyBackPos.setText(mBackPos.getText().toString());
            			mMyGetTime.setText(mSeletGetTime);
            			mMyBackTime.setText(mSeletBackTime);
            			mMyCarType.setText(mCarType.getText().toString());
            			// An empty mSeletItem shows a fixed text in place of the attachment names;
            			// otherwise the joined names from the picker label are copied.
            			if(mSeletItem.equals("")) 
            				mMyItem.setText("無");
            			else 
            				mMyItem.setText(mItem.getText().toString());
            			mMyTotal.setText("NT $ "+price);
            		} catch (SAXException e) {
						e.printStackTrace();
					}	catch (IOException e) {
						e.printStackTrace();
					}	catch (ParserConfigurationException e) {
						e.printStackTrace();
            		}
            	}
            } else if(getClassName(msg).equals(CarAddOrderNotMeneberEvent.class.getName())) {
            	if(msg.what == 10001) {
            		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance ();
            		try {
            			DocumentBuilder db = dbf.newDocumentBuilder ();
            			Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
            			Element doc = dom.getDocumentElement();
            			Element statusNode = (Element) doc.getElementsByTagName("order_status").item(0);
            			String status      = statusNode.getFirstChild().getNodeValue().trim();
            			
            			if(status.equals("Y") || status.equals("y")) {
            				new AlertDialog.Builder(CarRentActivity.this).setTitle("預約成功").setMessage("已收到您的預約資料，客服專員將儘快與您聯繫，謝謝！").setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface arg0, int arg1) {
            						finish();
            						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            					} }).show();
            			} else {
            				Element messageNode = (Element) doc.getElementsByTagName("message").item(0);
                			String message      = messageNode.getFirstChild().getNodeValue().trim();
                			new AlertDialog.Builder(CarRentActivity.this).setTitle("預約失敗").setMessage(message).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
            			}
            		} catch (SAXException e) {
            			e.printStackTrace();
            		}	catch (IOException e) {
            			e.printStackTrace();
            		}	catch (ParserConfigurationException e) {
            			e.printStackTrace();
            		}
            	}
            }
		}
	};
	
	/**
	 * Passes this activity to ConnectionService.setErrorMsg on every resume, before the superclass
	 * runs.
	 */
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	/**
	 * Builds and shows the picker dialog for the select code in msg.what; callers must set
	 * mAdapter's data and type before posting, because the list reads them as soon as it binds.
	 */
	Handler mInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View contnetView = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// The attachment picker uses ItemAdapter with an OK button because several items may
			// be ticked; every other code uses the single-choice list with mAdapter.
			if(msg.what == CarRentActivity.SELECT_CAR_ITEM) {
				contnetView = inflater.inflate(R.layout.view_car_item_dialog, null);
				ListView listDatas  = (ListView) contnetView.findViewById(R.id.branch_list);
				Button okBtn     	= (Button) contnetView.findViewById(R.id.ok);
				
				listDatas.setAdapter(mItemAdapter);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selection is rebuilt from the isSelect flags on each OK press, so
						// unticked items drop out.
						mSeletItem    = "";
						String tItem  = "";
						
						for(int i=0; i<mAllItem.size(); i++) {
							if(mAllItem.get(i).isSelect) {
								// With items of id 3 and 7 ticked, the loop yields "3,7," and the
								// names joined the same way; the trailing commas are removed next.
								mSeletItem = mSeletItem + mAllItem.get(i).id + ",";
								tItem 	   = tItem + mAllItem.get(i).nme + ",";
							}
						}
						
						if(tItem.endsWith(",")) tItem = (String)tItem.subSequence(0, tItem.length()-1);
						//串起來 後面會多,
						if(mSeletItem.endsWith(",")) mSeletItem = (String)mSeletItem.subSequence(0, mSeletItem.length()-1);
						// No ticked items puts the placeholder label back.
						if(tItem.equals("")) {
							mItem.setText("請選擇配件");
						} else {
							mItem.setText(tItem);
						}
						
						
						if(mSelectDialog.isShowing()) 	mSelectDialog.dismiss();
					}
				});
				
			} else {
				// Row taps on this list are handled by DataAdapter, which also closes the dialog.
				contnetView = inflater.inflate(R.layout.view_branch_dialog, null);
				ListView listDatas = (ListView) contnetView.findViewById(R.id.branch_list);
				listDatas.setAdapter(mAdapter);
			}
			
			if(contnetView != null) {
				mSelectDialog.setContentView(contnetView);
				mSelectDialog.show();
			}
		}
	};

	/**
	 * Each picker case hands its list to mAdapter, sets the type and posts the code; the type must
	 * be set before posting because getCount and getView read it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				// Same step logic as onBackPressed: step 0 leaves the screen, later steps go back
				// one.
				if(mStatus == 0) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else if(mStatus == 1) {
					mStatus = 0;
					mStep1.setVisibility(View.VISIBLE);
					mStep2.setVisibility(View.GONE);
					mStep3.setVisibility(View.GONE);
				} else if(mStatus == 2) {
					mStatus = 1;
					mStep1.setVisibility(View.GONE);
					mStep2.setVisibility(View.VISIBLE);
					mStep3.setVisibility(View.GONE);
				}
				break;
			case R.id.sel_proj:
				mAdapter.seProjDatas(mProj);
				mAdapter.setType(SELECT_PROJECT);
				mInfoHandler.sendEmptyMessage(SELECT_PROJECT);
			    break;
			case R.id.get_car_pos:
				mAdapter.seLocationDatas(mLocations);
				mAdapter.setType(SELECT_GET_LOCATION);
				mInfoHandler.sendEmptyMessage(SELECT_GET_LOCATION);
				break;
			// Dates use a DatePicker dialog, not the list dialog.
			case R.id.get_car_day:
				showDatePicker(SELECT_START_DATE);
				break;
			case R.id.back_car_day:
				showDatePicker(SELECT_END_DATE);
				break;
			case R.id.get_car_hour:
				mAdapter.seTimeDatas(mTimeObj);
				mAdapter.setType(SELECT_GET_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_GET_TIME);
				break;
			case R.id.back_car_hour:
				// on the same day only times after the pick-up time are offered
				if(mGetDate.getText().toString().equals(mBackDate.getText().toString())) {
					 CarTimeObject temp = new CarTimeObject();
					 
					 // The times are expected as "H:mm"; pick-up at "10:30" gives hour 10 and
					 // minute 30.
					 int getTimeHour = Integer.parseInt(mGetTime.getText().toString().split(":")[0]);
					 int getTimeMin  = Integer.parseInt(mGetTime.getText().toString().split(":")[1]);
					 int tempTimeHour;
					 int tempTimeMin;
					 
					 for(int i=0; i<mTimeObj.hourList.size(); i++) {
						 tempTimeHour = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[0]);
						 tempTimeMin  = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[1]);
						 
						 // Only strictly later slots pass: against 10:30, a 10:00 or 10:30 slot is
						 // dropped and 11:00 is kept.
						 if( tempTimeHour > getTimeHour ||
							(getTimeHour == tempTimeHour && tempTimeMin > getTimeMin) )
							temp.hourList.add(mTimeObj.hourList.get(i));
					 }
					 mAdapter.seTimeDatas(temp);
					 mAdapter.setType(SELECT_BACK_TIME);
					 mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
				} else {
				    mAdapter.seTimeDatas(mTimeObj);
				    mAdapter.setType(SELECT_BACK_TIME);
				    mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
				}
				break;
			case R.id.back_car_pos:
				mAdapter.seLocationDatas(mLocations);
				mAdapter.setType(SELECT_BACK_LOCATION);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_LOCATION);
				break;
			case R.id.get_car_type:
				mAdapter.seModeDatas(mTypes);
				mAdapter.setType(SELECT_CAR_MODE);
				mInfoHandler.sendEmptyMessage(SELECT_CAR_MODE);
				break;
			// No adapter setup is needed, since ItemAdapter reads mAllItem directly.
			case R.id.car_item:
				mInfoHandler.sendEmptyMessage(SELECT_CAR_ITEM);
				break;
			// Moves to step 2 at once and requests the price; the summary views are filled only
			// when the total reply arrives.
			case R.id.step_1_next:
				proDialog = ProgressDialog.show(CarRentActivity.this, "", "載入中，請稍後。", true, true);
				mStatus = 1;
				mStep1.setVisibility(View.GONE);
				mStep2.setVisibility(View.VISIBLE);
				mStep3.setVisibility(View.GONE);
				
				CarGetTotalEvent totalEvt = new CarGetTotalEvent(CarRentActivity.this, mSeletProjID, mGetDate.getText().toString(), 
															 mGetTime.getText().toString(), mBackDate.getText().toString(), 
															 mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID);
				totalEvt.setHandler(mHandler);
				ConnectionService.getInstance().addAction(totalEvt);
				break;
			// Moves to step 3 without any request.
			case R.id.step_2_next:
				mStatus = 2;
				mStep1.setVisibility(View.GONE);
				mStep2.setVisibility(View.GONE);
				mStep3.setVisibility(View.VISIBLE);
				break;
			// Submits the order only when name and phone are non-empty and the email passes
			// LCRMUtility.isEmail.
			case R.id.step_3_next:
				String name  = mName.getText().toString();
				String tel   = mTel.getText().toString();
			    String mail  = mEmail.getText().toString();
			    Pattern.compile("[\\u4E00-\\u9FA5]+");
			    //檢查是否符合Email格式
				if(!LCRMUtility.isEmail(mEmail.getText().toString())) {
					new AlertDialog.Builder(this).setTitle("注意").setMessage("請輸入正確格式之Email").setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
				}
				
					// Otherwise the first empty field, name before phone, gets an alert and the
					// input focus; with both filled and a bad email only the earlier alert
					// appears.
					if(name.length() > 0 && tel.length() > 0 && LCRMUtility.isEmail(mEmail.getText().toString())) {
						CarAddOrderNotMeneberEvent carOrderEvt = new CarAddOrderNotMeneberEvent(this, mSeletProjID, mGetDate.getText().toString(), 
						   																		mGetTime.getText().toString(), mBackDate.getText().toString(), 
						   																		mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID, 
						   																		mSeletBackLoaID, name, tel, mail, mSeletItem);
						
						carOrderEvt.setHandler(mHandler);
						ConnectionService.getInstance().addAction(carOrderEvt);
					} else if(name.length() == 0) {
						new AlertDialog.Builder(this).setTitle("注意").setMessage(getResources().getString(R.string.empty_data)).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
						mName.requestFocus();
					} else if(tel.length() == 0) {
						new AlertDialog.Builder(this).setTitle("注意").setMessage(getResources().getString(R.string.empty_data)).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
						mTel.requestFocus();
					}
				break;
		}
		
	}	

	//處理系統”上一頁”事件
	@Override
	public void onBackPressed() {
		// Mirrors the btn_back case: step 0 finishes with the slide-right animation, steps 1 and 2
		// go back one step.
		if(mStatus == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if(mStatus == 1) {
			mStatus = 0;
			mStep1.setVisibility(View.VISIBLE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.GONE);
		} else if(mStatus == 2) {
			mStatus = 1;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.VISIBLE);
			mStep3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a date dialog starting at the current pick-up date and clamps the picked date to a
	 * range. The pick-up range is start_date to end_date; the return range is the current pick-up
	 * date to one month past end_date. The positive button writes the date as yyyy/MM/dd and keeps
	 * pick-up not later than return.
	 */
	void showDatePicker(final int type) {
		String []start = mTimeObj.start_date.split("/");
		String []end   = mTimeObj.end_date.toString().split("/");
		// Both pickers open at the pick-up date, and for the return picker this date is also the
		// lower bound.
		String []now   = mGetDate.getText().toString().split("/");
		
		
		if(type != SELECT_START_DATE) {
			// Months here are 1-based; December rolls into January of the next year. For the
			// return date the upper bound moves one month past the server's end date, and this
			// bound is the one isDateAfter checks.
			int nextMonth = Integer.parseInt(end[1]) % 12 + 1;
			if(nextMonth == 1) end[0] = Integer.toString(Integer.parseInt(end[0]) + 1);
			end[1] = Integer.toString(nextMonth);
		}
		
		// DatePicker months are 0-based, so 1 is subtracted from the text month.
		DatePicker dp = new DatePicker(this);
		dp.init(Integer.valueOf(now[0]), Integer.valueOf(now[1])-1, Integer.valueOf(now[2]),
						   new DatePicker.OnDateChangedListener() {

		    @Override
		    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
		            // A date past the upper bound snaps back to it, and one before the lower bound
		            // snaps to start_date for pick-up or to the pick-up date for return; init
		            // re-attaches this same listener.
		            if (isDateAfter(datePicker)) datePicker.init(Integer.valueOf(end[0]), Integer.valueOf(end[1])-1, Integer.valueOf(end[2]), this);
		            if (isDateBefore(datePicker)) {
		               if(type == SELECT_START_DATE) datePicker.init(Integer.valueOf(start[0]), Integer.valueOf(start[1])-1, Integer.valueOf(start[2]), this);
		               else 						 datePicker.init(Integer.valueOf(now[0]), Integer.valueOf(now[1])-1, Integer.valueOf(now[2]), this);
		            }
		    }

		    // Calendar.compareTo returns 1, 0 or -1, so 1 means the picked day is later than the
		    // upper bound.
		    private boolean isDateAfter(DatePicker datePicker) {
		        Calendar cal = Calendar.getInstance();
		        Calendar currentDate = Calendar.getInstance();
		        cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
		        currentDate.set(Integer.valueOf(end[0]), Integer.valueOf(end[1])-1, Integer.valueOf(end[2]));
		        return cal.compareTo(currentDate) == 1;
		    }

		    // Here -1 means the picked day is earlier than the lower bound chosen by type.
		    private boolean isDateBefore(DatePicker datePicker) {
		    	Calendar cal = Calendar.getInstance();
		        Calendar currentDate = Calendar.getInstance();
		        cal.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth());
		        if(type == SELECT_START_DATE)	currentDate.set(Integer.valueOf(start[0]), Integer.valueOf(start[1])-1, Integer.valueOf(start[2]));
		        else							currentDate.set(Integer.valueOf(now[0]), Integer.valueOf(now[1])-1, Integer.valueOf(now[2]));

		        return cal.compareTo(currentDate) == -1;
		    }
		});
		
		
		// The title is built once from the picker's initial date and is not updated while the user
		// scrolls.
		new AlertDialog.Builder(this).setTitle(dp.getYear()+"年"+(dp.getMonth()+1)+"月"+dp.getDayOfMonth()+"日").setView(dp).
							   setNeutralButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Sets the pick-up date, and if it is now later than the
									// return date, the return date is set equal to it.
									if(type == SELECT_START_DATE) {
										mGetDate.setText(dp.getYear()+"/"+String.format("%02d",dp.getMonth()+1)+"/"+String.format("%02d",dp.getDayOfMonth()));
										String []startTmp  = mGetDate.getText().toString().split("/");
										String []endTmp    = mBackDate.getText().toString().split("/");
										Calendar cal       = Calendar.getInstance();
										Calendar currentDate = Calendar.getInstance();
										// The months in the text are 1-based, so 1 is subtracted
										// for Calendar's 0-based months before the two dates are
										// compared.
										cal.set(Integer.parseInt(startTmp[0]), Integer.parseInt(startTmp[1])-1, Integer.parseInt(startTmp[2]));
										currentDate.set(Integer.valueOf(endTmp[0]), Integer.valueOf(endTmp[1])-1, Integer.valueOf(endTmp[2]));
										
										// Both Calendars are set from the yyyy/MM/dd texts, and a
										// positive result means pick-up is later than return.
										if(cal.compareTo(currentDate) > 0) {
											mBackDate.setText(dp.getYear()+"/"+String.format("%02d",dp.getMonth()+1)+"/"+String.format("%02d",dp.getDayOfMonth()));
										}
									} else {
										// Sets the return date; if the pick-up date is later, the
										// pick-up date is set to the same day.
										mBackDate.setText(dp.getYear()+"/"+String.format("%02d",dp.getMonth()+1)+"/"+String.format("%02d",dp.getDayOfMonth()));
										String []startTmp  = mGetDate.getText().toString().split("/");
										String []endTmp    = mBackDate.getText().toString().split("/");
										Calendar cal       = Calendar.getInstance();
										Calendar currentDate = Calendar.getInstance();
										cal.set(Integer.parseInt(startTmp[0]), Integer.parseInt(startTmp[1])-1, Integer.parseInt(startTmp[2]));
										currentDate.set(Integer.valueOf(endTmp[0]), Integer.valueOf(endTmp[1])-1, Integer.valueOf(endTmp[2]));
										
										if(cal.compareTo(currentDate) > 0) {
											mGetDate.setText(dp.getYear()+"/"+String.format("%02d",dp.getMonth()+1)+"/"+String.format("%02d",dp.getDayOfMonth()));
										}
										//同一天
										if(mBackDate.getText().toString().equals(mGetDate.getText().toString())) {
											
											// On the same day the return time must fall after the
											// pick-up time; the same rules as in the rent-time
											// reply are applied.
											int currentIndex = 0;
				            	 			for(int i=0; i<mTimeObj.hourList.size(); i++) {
				            	 				if(mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())) {
				            	 					currentIndex = i;
				            	 					break;
				            	 				}
				            	 			}
				            	 			
				            	 			// Only an equal return and pick-up time is adjusted:
				            	 			// the next slot is used, or, when pick-up is the last
				            	 			// slot, the return moves to the next day at the first
				            	 			// slot.
				            	 			if(mBackTime.getText().toString().equals(mGetTime.getText().toString())) {
				            	 				if(currentIndex !=  mTimeObj.hourList.size() -1 ) {
				            	 					mBackTime.setText(mTimeObj.hourList.get(currentIndex+1).wk_hours);
				            	 				} else {
				            	 					String []tmpDate = mGetDate.getText().toString().split("/");
				            	 					// The day number is raised and the date written
				            	 					// zero-padded: "2015/03/31" becomes "2015/04/01".
				            	 					int nextDate 	= Integer.parseInt(tmpDate[2])+1;
				            	 					mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(tmpDate[0]), Integer.parseInt(tmpDate[1])-1, nextDate).getTime()));
				            	 					mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
				            	 				}
				            	 			}
				            	 		}
									}
								} })
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel closes the dialog without writing any date.
									dialog.cancel();
								} })
						.create().show();
	}
	
	/**
	 * Caches a row's text view on the row via setTag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView content;
	}
	
	/**
	 * One adapter serves every single-choice picker; type selects which list getCount, getView and
	 * the row click read. The se*Datas setters store the reference passed in, so the activity's
	 * lists and this adapter share the same objects.
	 */
	class DataAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mInflater;
		/**
		 * Defaults to 0, which is SELECT_PROJECT.
		 */
		private int type					= 0;
		private List<CarProjectObject> projList     	= new ArrayList<CarProjectObject>();
		private List<CarLocationObject> locList     	= new ArrayList<CarLocationObject>();
		private CarTimeObject time						= new CarTimeObject();
		private List<CarModeObject> modeList    		= new ArrayList<CarModeObject>();
		private List<CarItemObject> itemList            = new ArrayList<CarItemObject>();
		
		public DataAdapter(Context context) {
			this.mContext 		= context;
			mInflater   		= LayoutInflater.from(mContext);
		}
		
		public void setType(int t) {
			this.type = t;
		}
		
		public void seProjDatas(List<CarProjectObject> list) {
			this.projList = list;
		}
		
		public void seLocationDatas(List<CarLocationObject> list) {
			this.locList = list;
		}
		
		public void seTimeDatas(CarTimeObject list) {
			this.time = list;
		}
		
		public void seModeDatas(List<CarModeObject> list) {
			this.modeList = list;
		}
		
		@Override
		public int getCount() {
			switch(type) {
				case SELECT_PROJECT:
					return projList.size();
				case SELECT_GET_LOCATION:
					return locList.size();
				case SELECT_GET_TIME:
					return time.hourList.size();
				case SELECT_CAR_MODE:
					return modeList.size();
				case SELECT_CAR_ITEM:
					return itemList.size();
				case SELECT_BACK_LOCATION:
					return locList.size();
				case SELECT_BACK_TIME:
					return time.hourList.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A recycled view is reused only if it is not a TextView; otherwise the row layout is
			// inflated and given a new holder.
			if(view == null || view instanceof TextView) {
				view 		= mInflater.inflate(R.layout.view_area_list_item, null);
				holder 		= new ViewHolder();
				holder.content 	= (TextView) view.findViewById(R.id.area_name);
				view.setTag(holder);
			}	else {
					holder = (ViewHolder)view.getTag();
			}
				
			switch(type) {
				case SELECT_PROJECT:
					holder.content.setText(projList.get(position).product_name); 
					break;
				case SELECT_GET_LOCATION:
					holder.content.setText(locList.get(position).location_name);
					break;
				case SELECT_GET_TIME:
					holder.content.setText(time.hourList.get(position).wk_hours);
					break;
				case SELECT_CAR_MODE:
					holder.content.setText(modeList.get(position).carmodel_name);
					break;
				case SELECT_CAR_ITEM:
					holder.content.setText(itemList.get(position).nme);
					break;
				case SELECT_BACK_LOCATION:
					holder.content.setText(locList.get(position).location_name);
					break;
				case SELECT_BACK_TIME:
					holder.content.setText(time.hourList.get(position).wk_hours);
					break;
			}
			
			// Every row gets a new listener capturing its position; the tap writes the matching
			// selection and closes the dialog.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(type) {
						case SELECT_PROJECT:
							// Sets the project id and label before requesting the data that
							// depends on it.
							mSeletProjID = projList.get(position).product_id;
							mProject.setText(projList.get(position).product_name);
							
							// Changing the project refreshes the locations and the car types.
							CarGetLocationEvent locEvt = new CarGetLocationEvent(CarRentActivity.this, projList.get(position).product_id);
							locEvt.setHandler(mHandler);
							ConnectionService.getInstance().addAction(locEvt);
							CarGetCarTypeEvent typeEvt = new CarGetCarTypeEvent(CarRentActivity.this, 
									                                            projList.get(position).product_id);
							typeEvt.setHandler(mHandler);
							ConnectionService.getInstance().addAction(typeEvt);
							break;
						case SELECT_GET_LOCATION:
							mSeletGetLoaID = locList.get(position).location_id;
							mGetPos.setText(locList.get(position).location_name);
							break;
						case SELECT_GET_TIME:
							// Same-day pick-up time: with slots 09:00, 10:00 and 11:00, picking
							// 10:00 sets the return to 11:00; picking 11:00, the last slot, moves
							// the return date one day on and its time to 09:00.
							if(mGetDate.getText().toString().equals(mBackDate.getText().toString())) {
								if(position != time.hourList.size()-1) {
									mGetTime.setText(time.hourList.get(position).wk_hours);
									mBackTime.setText(time.hourList.get(position+1).wk_hours);
								} else {
									String []tmpDate = mGetDate.getText().toString().split("/");
    	            	 				int nextDate 	= Integer.parseInt(tmpDate[2])+1;
    	            	 				// The lenient GregorianCalendar turns day 32 into day 1 of
    	            	 				// the next month before formatting.
    	            	 				mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(tmpDate[0]), Integer.parseInt(tmpDate[1])-1, nextDate).getTime()));
    	            	 				mBackTime.setText(time.hourList.get(0).wk_hours);
    	            	 				mGetTime.setText(time.hourList.get(position).wk_hours);
								}								
							} else {
								// On different days only the pick-up time changes.
								mGetTime.setText(time.hourList.get(position).wk_hours);
							}
							break;
						case SELECT_CAR_MODE:
							mSeletMode = modeList.get(position).carmodel_id;
							mCarType.setText(modeList.get(position).carmodel_name);
							break;
						case SELECT_CAR_ITEM:
							// A row tap here replaces the selection with one id and its name.
							mSeletItem = itemList.get(position).id;
							mItem.setText(itemList.get(position).nme);
							break;
						case SELECT_BACK_LOCATION:
							mSeletBackLoaID = locList.get(position).location_id;
							mBackPos.setText(locList.get(position).location_name);
							break;
						case SELECT_BACK_TIME:
							// No check is needed, because on the same day the list shown already
							// holds only slots after the pick-up time.
							mBackTime.setText(time.hourList.get(position).wk_hours);
							break;
					}
					// Closes the dialog after any row tap, whatever the type.
					if(mSelectDialog.isShowing()) 	mSelectDialog.dismiss();
				}
			});
			
			return view;
		}
	}

	/**
	 * Caches the tick image, name and tappable layout of an attachment row.
	 */
	class ItemViewHolder {
		ImageView select;
		TextView name;
		RelativeLayout layout;
	}
	
	/**
	 * Lists mAllItem directly; each item's isSelect flag is the selection state, which the
	 * picker's OK button later turns into mSeletItem.
	 */
	class ItemAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		
		public ItemAdapter(Context context) {
			this.mContext 	 = context;
			this.mInflater   = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mAllItem.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ItemViewHolder holder = null;
			
			// As in DataAdapter, a recycled view is reused only when it is not a TextView.
			if(view == null || view instanceof TextView) {
				view 		= mInflater.inflate(R.layout.view_car_item, null);
				holder 		= new ItemViewHolder();
				holder.name 	= (TextView) view.findViewById(R.id.detail_name);
				holder.select 	= (ImageView) view.findViewById(R.id.select);
				holder.layout   = (RelativeLayout) view.findViewById(R.id.data_layout);
				
				view.setTag(holder);
			}	else {
					holder = (ItemViewHolder)view.getTag();
			}
			
			// The tick follows the stored flag on every bind, so a recycled row never shows
			// another item's state.
			if(mAllItem.get(position).isSelect) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}
			holder.name.setText(mAllItem.get(position).nme);
			
			// A final copy of the holder for the click listener to use.
			final ItemViewHolder holder2 = holder;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the tick and the flag together; nothing reaches mSeletItem or the
					// label until OK is pressed.
					if(mAllItem.get(position).isSelect) holder2.select.setVisibility(View.GONE);
					else							   holder2.select.setVisibility(View.VISIBLE);
					
					mAllItem.get(position).isSelect = !mAllItem.get(position).isSelect;
				}
				
			});
			
			return view;
		}
	}
}
