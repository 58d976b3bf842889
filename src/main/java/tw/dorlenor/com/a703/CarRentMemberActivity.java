/*
 * Runs a three-step car rental booking for a signed-in member. Step 1 picks a project, a pick-up
 * location, dates, times, a car model and accessories; step 2 shows a summary with the quoted
 * price; step 3 applies bonus points, places the order and hands payment to TrustPay. Each server
 * call is an event object queued on ConnectionService with mHandler as its handler, and mHandler
 * branches on the event class, parses the XML reply with DOM and updates the mSelet* fields and
 * views that later requests read. mStatus records which step's ScrollView is visible and drives
 * back navigation. Selection dialogs are built by mInfoHandler around DataAdapter or ItemAdapter,
 * whose taps write the choice back into the activity.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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

import com.syrorex.android.trustpay.TrustPay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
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
import tw.dorlenor.com.a703.connection.event.CarAddOrderEvent;
import tw.dorlenor.com.a703.connection.event.CarGetAttachmentEvent;
import tw.dorlenor.com.a703.connection.event.CarGetCarTypeEvent;
import tw.dorlenor.com.a703.connection.event.CarGetLocationEvent;
import tw.dorlenor.com.a703.connection.event.CarGetPointDiscountEvent;
import tw.dorlenor.com.a703.connection.event.CarGetPointEvent;
import tw.dorlenor.com.a703.connection.event.CarGetProjectEvent;
import tw.dorlenor.com.a703.connection.event.CarGetRentTimeEvent;
import tw.dorlenor.com.a703.connection.event.CarGetStockEvent;
import tw.dorlenor.com.a703.connection.event.CarGetTotalEvent;
import tw.dorlenor.com.a703.connection.event.CarReturnPayInfo;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.CarItemObject;
import tw.dorlenor.com.a703.object.CarLocationObject;
import tw.dorlenor.com.a703.object.CarModeObject;
import tw.dorlenor.com.a703.object.CarProjectObject;
import tw.dorlenor.com.a703.object.CarTimeObject;
import tw.dorlenor.com.a703.tool.Utility;

public class CarRentMemberActivity extends BaseActivity implements View.OnClickListener{	

	private Button mBack, mOrderInfo, mNext, mConfirm, mPay, mPointGuide, mUsePoint;
	private TextView mProject, mGetPos, mGetDate, mGetTime, mBackDate, mBackTime, mCarType, 
					 mItem, mCanclePoint;
	private EditText mPoint;
	private TextView mMyProject, mMyGetPos, mMyGetTime, mMyBackTime, mMyCarType, mMyItem, mMyTotal;
	private TextView mYourPoint, mRentFee, mDiscount, mTotalPay;
	/**
	 * Member's bonus point balance as text; stays "0" until the CarGetPointEvent reply arrives.
	 * The point field watcher parses it with Integer.parseInt as the upper limit, so it must hold
	 * an integer string.
	 */
	private String mMyPoint = "0";
	/**
	 * Loading indicator. It is shown in onCreate and again on step 1's Next, and dismissed by the
	 * car model, stock and total replies.
	 */
	private ProgressDialog proDialog;
	
	private ScrollView mStep1, mStep2, mStep3;
	/**
	 * Current step: 0 shows mStep1, 1 shows mStep2, 2 shows mStep3. The stock and total replies
	 * set 1, step 2's Next sets 2, and the back button and onBackPressed step it down.
	 */
	private int mStatus = 0;
	
	private DataAdapter mAdapter;
	private ItemAdapter mItemAdapter;
	private Dialog mSelectDialog;
	
	/**
	 * Price text from the total reply. The discount reply and the cancel-points click parse it as
	 * an int, so both assume the total reply has already filled it.
	 */
	private String mTotalPrice = "";
	
	/**
	 * Lists filled from server replies. Locations and car models are cleared before refilling;
	 * projects and accessories are appended to without clearing.
	 */
	private List<CarProjectObject> mProj = new ArrayList<CarProjectObject>();
	private List<CarLocationObject> mLocations = new ArrayList<CarLocationObject>();
	private CarTimeObject mTimeObj;
	private List<CarModeObject> mTypes = new ArrayList<CarModeObject>();
	private List<CarItemObject> mAllItem = new ArrayList<CarItemObject>();
	
	/**
	 * Chosen ids and texts sent with later requests. mSeletItem is "" when no accessory is chosen,
	 * or accessory ids joined by commas; mSeletGetTime and mSeletBackTime are only the summary's
	 * date-plus-time strings.
	 */
	private String mSeletProjID = "", mSeletGetLoaID = "", mSeletGetTime = "", 
				   mSeletBackTime = "", mSeletMode = "", mSeletItem = "";
	
	/**
	 * Discount from the last discount reply: per-point discount times the typed point count.
	 */
	private int mDiscountTotal = 0;
	
	/**
	 * Selection kinds, used both as DataAdapter's type and as the what of messages to
	 * mInfoHandler. SELECT_CAR_ITEM opens the accessory dialog; every other value opens the
	 * single-choice list dialog.
	 */
	private static final int SELECT_PROJECT			= 0,
							 SELECT_GET_LOCATION	= 1,
							 SELECT_START_DATE		= 2,
							 SELECT_END_DATE		= 3,
							 SELECT_GET_TIME		= 4,
							 SELECT_CAR_MODE		= 5,
							 SELECT_CAR_ITEM		= 6,
							 SELECT_BACK_LOCATION	= 7,
							 SELECT_BACK_TIME		= 8;

	/**
	 * Receives every server reply for this screen. The branch is chosen by comparing
	 * getClassName(msg) with each event class name, and msg.obj is read as the XML reply text;
	 * replies whose what is not 10001 are ignored by every branch.
	 */
	EventHandler mHandler = new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {			
			// Project list reply: builds mProj, makes the first project the default and starts the
			// requests that depend on it.
			if(getClassName(msg).equals(CarGetProjectEvent.class.getName())){
				if (msg.what == 10001) {
					
					// Each branch parses the same way: the reply string is encoded as UTF-8 bytes
					// and parsed into a DOM Document. A parse or I/O failure is printed and leaves
					// the fields as they were.
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						NodeList nodeList = root.getElementsByTagName("product");
						// Each product element becomes one CarProjectObject filled from its child
						// nodes.
						for(int i = 0 ; i < nodeList.getLength() ; i++) {
							final Element p = (Element)nodeList.item( i ); 
							CarProjectObject mCarProjectObject = new CarProjectObject();
							mCarProjectObject.setProjectData(p.getChildNodes());
							mProj.add(mCarProjectObject);
						}
						
						// The first project becomes the selection both on screen and in
						// mSeletProjID, so step 1 works without the user touching the project
						// field.
						mProject.setText(mProj.get(0).product_name);
						mSeletProjID = mProj.get(0).product_id;
						
						// Locations and car models depend on the project id, so they are requested
						// only once the project reply is in; their replies overwrite the location
						// and model defaults.
						CarGetLocationEvent mAction = new CarGetLocationEvent(CarRentMemberActivity.this, mProj.get(0).product_id);
						mAction.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mAction);
						
						CarGetCarTypeEvent mTypeAction = new CarGetCarTypeEvent(CarRentMemberActivity.this, mProj.get(0).product_id);
						mTypeAction.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mTypeAction);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetRentTimeEvent.class.getName())){
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						NodeList nodeList = root.getElementsByTagName("wk_hours");
						
						// The wk_hours nodes fill mTimeObj.hourList, whose entries' wk_hours
						// strings are shown as the time choices and parsed as "hours:minutes"
						// elsewhere.
						mTimeObj.setHours(nodeList);
						
						Element start_date = (Element)root.getElementsByTagName("start_date").item(0);
						// start_date and end_date are kept as slash-separated text; showDatePicker
						// splits them on "/" as year, month and day to bound the picker.
						mTimeObj.start_date = start_date.getFirstChild().getNodeValue().trim();
						
						Element end_date = (Element)root.getElementsByTagName("end_date").item(0);
						mTimeObj.end_date = end_date.getFirstChild().getNodeValue().trim();
												
						// Both dates start at start_date and both times at the first slot, so the
						// block below always runs here and moves the return past the pick-up.
						mGetDate.setText(mTimeObj.start_date);
						mBackDate.setText(mTimeObj.start_date);
						
						mGetTime.setText(mTimeObj.hourList.get(0).wk_hours);
						mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
						
						// Same-day rental: the return time must not equal the pick-up time.
						// Example: slots "09:00","10:00" with both times "09:00" gives tempPos 0
						// and a return time of "10:00".
						if(mBackDate.getText().toString().equals(mGetDate.getText().toString())){
							int tempPos = 0;
							
							// Finds the index of the pick-up time in the slot list; tempPos stays
							// 0 when no slot matches.
							for(int i = 0;i<mTimeObj.hourList.size();i++){
								if(mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())){
									tempPos = i;
									break;
								}
							}
							
							if(mBackTime.getText().toString().equals(mGetTime.getText().toString())){
								// When the pick-up is in the last slot there is no later slot that
								// day, so the return moves to the first slot of the next day.
								if(tempPos!=(mTimeObj.hourList.size()-1)){
									mBackTime.setText(mTimeObj.hourList.get(tempPos+1).wk_hours);
								}else{
									// The third slash-separated field (the day) is raised by one
									// and the date written zero-padded, rolling into the next month.
									String[] d = mGetDate.getText().toString().split("/");
									int month = Integer.parseInt(d[2]);
									month++;
									// GregorianCalendar accepts a day past the month's end and
									// carries it over, so the last day of December plus one
									// formats as day 01 of January of the next year; "yyyy/MM/dd"
									// keeps the same zero-padded shape as the other date texts.
									mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1])-1, month).getTime()));
									mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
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
			}else if(getClassName(msg).equals(CarGetLocationEvent.class.getName())){
				// Location reply: the list is cleared first because every project choice requests
				// locations again.
				if (msg.what == 10001) {
					
					if(!mLocations.isEmpty()){
						mLocations.clear();
					}
										
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						NodeList locationlist = root.getElementsByTagName("location");
						for(int i = 0 ; i < locationlist.getLength() ; i++) {
							final Element n = (Element)locationlist.item( i );
							CarLocationObject mCareLocationObject = new CarLocationObject();
							mCareLocationObject.setProjectData(n.getChildNodes());
							mLocations.add(mCareLocationObject);
						}						
		
						// The first location replaces any earlier choice, so a location from a
						// previously chosen project is never kept.
						mSeletGetLoaID = mLocations.get(0).location_id;
						mGetPos.setText(mLocations.get(0).location_name);
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetCarTypeEvent.class.getName())){
				// Dismissed before the what check, so the loading dialog from onCreate closes on
				// this reply even when it reports a failure.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				
				if (msg.what == 10001) {
					
					// Cleared first because every project choice requests car models again.
					if(!mTypes.isEmpty()){
						mTypes.clear();
					}
										
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						NodeList locationlist = root.getElementsByTagName("carmodel");
						for(int i = 0 ; i < locationlist.getLength() ; i++) {
							final Element n = (Element)locationlist.item( i );
							CarModeObject mCareTypeObject = new CarModeObject();
							mCareTypeObject.setProjectData(n.getChildNodes());
							mTypes.add(mCareTypeObject);
						}						
		
						// The first model becomes the default for both the label and mSeletMode.
						mCarType.setText(mTypes.get(0).carmodel_name);
						mSeletMode = mTypes.get(0).carmodel_id;
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetAttachmentEvent.class.getName())){
				// Accessory reply: each devices element becomes a CarItemObject appended to
				// mAllItem, whose isSelect flags ItemAdapter toggles.
				if (msg.what == 10001) {
										
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						NodeList devicelist = root.getElementsByTagName("devices");
						for(int i = 0 ; i < devicelist.getLength() ; i++) {
							final Element n = (Element)devicelist.item( i );
							CarItemObject mTempItem = new CarItemObject();
							mTempItem.setProjectData(n.getChildNodes());
							mAllItem.add(mTempItem);
						}						
		
						// No accessory is chosen after a load, and the label shows the prompt
						// text.
						mSeletItem = "";
						mItem.setText("請選擇配件");
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetStockEvent.class.getName())){
				// Stock check reply after step 1's Next; the loading dialog shown there is closed
				// here.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
	
						Element stock = (Element)root.getElementsByTagName("car_stock").item(0);
						String isStockEnough = stock.getFirstChild().getNodeValue().trim();
						// "n" or "N" means the car is not available: Pay is disabled and the
						// server's message is shown, and the screen stays on step 1. Any other
						// value moves on to the price request.
						if(isStockEnough.equals("n") || isStockEnough.equals("N")){
							Element meg = (Element)root.getElementsByTagName("message").item(0);
							String msgContext = meg.getFirstChild().getNodeValue().trim();
							
							
							mPay.setEnabled(false);
							new AlertDialog.Builder(CarRentMemberActivity.this)
							.setTitle("注意").setMessage(msgContext)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
							
						}else{
							// Step 2 becomes visible before the price arrives; the total reply
							// fills its fields.
							mPay.setEnabled(true);
							mStatus = 1;
							mStep1.setVisibility(View.GONE);
							mStep2.setVisibility(View.VISIBLE);
							mStep3.setVisibility(View.GONE);
							
							// Price request with the same dates, times, model and location as the
							// stock check, plus the project id.
							CarGetTotalEvent mAction = new CarGetTotalEvent(CarRentMemberActivity.this, mSeletProjID, mGetDate.getText().toString(),
									mGetTime.getText().toString(), mBackDate.getText().toString(), mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID);
							mAction.setHandler(mHandler);
							ConnectionService.getInstance().addAction(mAction);	
						}
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetTotalEvent.class.getName())){
				// Total price reply: stores the price and copies the step 1 choices into the step
				// 2 summary.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
	
						Element stock = (Element)root.getElementsByTagName("price").item(0);
						// Kept as text; the discount and cancel paths parse it as an int.
						mTotalPrice = stock.getFirstChild().getNodeValue().trim();
						
						// Date and time are joined with five spaces for the summary lines.
						mSeletGetTime = mGetDate.getText().toString()+"     "+mGetTime.getText().toString();
						
						mSeletBackTime = mBackDate.getText().toString()+"     "+mBackTime.getText().toString();
						
						mMyProject.setText(mProject.getText().toString());
						mMyGetPos.setText(mGetPos.getText().toString());
						mMyGetTime.setText(mSeletGetTime);
						mMyBackTime.setText(mSeletBackTime);
						mMyCarType.setText(mCarType.getText().toString());
						// An empty mSeletItem means no accessory, so the summary shows the "none"
						// text instead of the prompt in mItem.
						if(mSeletItem.equals("")){
							mMyItem.setText("無");
						}else{
							mMyItem.setText(mItem.getText().toString());
						}
						
						mStatus = 1;
						mStep1.setVisibility(View.GONE);
						mStep2.setVisibility(View.VISIBLE);
						
						// All three price views show the same amount until a points discount
						// changes mTotalPay.
						mMyTotal.setText("NT $ "+mTotalPrice);
						mRentFee.setText("NT $ "+mTotalPrice);
						mTotalPay.setText("NT $ "+mTotalPrice);						
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetPointEvent.class.getName())){				
				// Point balance reply after step 2's Confirm: the balance is kept in mMyPoint as
				// the limit for the point field and shown with HTML font colours.
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
	
						Element stock = (Element)root.getElementsByTagName("point").item(0);
						mMyPoint = stock.getFirstChild().getNodeValue().trim();
						
						mYourPoint.setText(Html.fromHtml("<font color=\"black\">您的紅利點數有</font><font color=\"red\">"+mMyPoint+"</font><font color=\"black\">點</font>"));
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarGetPointDiscountEvent.class.getName())){				
				// Point discount reply: computes the discount from the per-point value in the
				// reply and the count currently typed in mPoint.
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
	
						Element discount = (Element)root.getElementsByTagName("point_discount").item(0);
						String disc = discount.getFirstChild().getNodeValue().trim();
						
						// The count is read when the reply arrives, not when the request was sent.
						// Example: point_discount "50" and a typed "3" give 150.
						mDiscountTotal = Integer.parseInt(disc)*Integer.parseInt(mPoint.getText().toString());
						
						mDiscount.setText("-NT $"+Integer.toString(mDiscountTotal));
						
						// With a total of "2000" and a discount of 150, the pay line shows "NT $
						// 1850"; mRentFee still shows the undiscounted price.
						int tempPrice = Integer.parseInt(mTotalPrice)-mDiscountTotal;
						mTotalPay.setText("NT $ "+Integer.toString(tempPrice));
						// The cancel link only becomes visible once a discount has been applied.
						mCanclePoint.setVisibility(View.VISIBLE);
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarAddOrderEvent.class.getName())){				
				// Order reply after Pay: on success the payment dialog is opened for the new
				// order.
				if (msg.what == 10001) {
					
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
	
						Element status = null;
						String statusC = "";
						
						// Without an order_status element a generic failure dialog is shown and
						// the branch returns, so no payment starts.
						if(root.getElementsByTagName("order_status").item(0) != null){
							status = (Element)root.getElementsByTagName("order_status").item(0);	
							statusC = status.getFirstChild().getNodeValue().trim();
						}else{
							new AlertDialog.Builder(CarRentMemberActivity.this)
							.setTitle("預約失敗").setMessage("預約失敗")
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
							return;
						}
						
						// "Y" or "y" means the order was created; the payment uses the server's
						// order id and order price, not the text shown in mTotalPay.
						if(statusC.equals("Y") || statusC.equals("y")){
							Element order_id = (Element)root.getElementsByTagName("order_id").item(0);
							final String orderID = order_id.getFirstChild().getNodeValue().trim();
							
							Element order_price = (Element)root.getElementsByTagName("order_price").item(0);
							final String orderPPrice = order_price.getFirstChild().getNodeValue().trim();
							
							final TrustPay.TrustPayParams tParams = new TrustPay.TrustPayParams();
							
							tParams.orderNo = orderID;
							// Two zeros are appended to the price text, so "1850" is passed as
							// "185000".
							tParams.amount = orderPPrice+"00";
							tParams.orderDesc = orderID;
							// The same language value is given to the TrustPay constructor below.
							tParams.language = "1";
							
				            // TrustPay shows its payment UI with resource ids from
				            // mTrustPayResProvider. On return the result code is kept in mRetCode
				            // and sent with the order id in a CarReturnPayInfo request, whose
				            // reply branch reads mRetCode.
				            TrustPay tpay = new TrustPay(CarRentMemberActivity.this, mTrustPayResProvider, tParams.language);
				            tpay.show(tParams, new TrustPay.OnReturnListener() {
								@Override
								public void onReturn(TrustPay payCtrl, String retCode) {
									mRetCode = retCode;
									
									CarReturnPayInfo mAction = new CarReturnPayInfo(CarRentMemberActivity.this, orderID, retCode);
									mAction.setHandler(mHandler);
									ConnectionService.getInstance().addAction(mAction);										
								}
				            });
						}else{
							// Any other status shows the server's message under a failure title;
							// the activity stays open.
							Element msg_ = (Element)root.getElementsByTagName("message").item(0);
							String msgContext = msg_.getFirstChild().getNodeValue().trim();
							
							new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
							.setMessage(msgContext)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}	
				}
			}else if(getClassName(msg).equals(CarReturnPayInfo.class.getName())){				
				// Payment report reply: the outcome depends on both the server status and the code
				// TrustPay returned.
				if (msg.what == 10001) {
										
					DocumentBuilderFactory figure = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder docBuilder = figure.newDocumentBuilder();
						Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
	
						Element root = doc.getDocumentElement();
						
						Element status = (Element)root.getElementsByTagName("order_status").item(0);
						
						String statusC = status.getFirstChild().getNodeValue().trim();
						
						// Success needs a server status of "Y" or "y" and mRetCode "00"; then OK
						// opens the order info screen and closes this one. Status "Y" with any
						// other code shows a failure dialog whose OK closes this screen.
						if(statusC.equals("Y") || statusC.equals("y")){
							if(mRetCode.equals("00")){
								new AlertDialog.Builder(CarRentMemberActivity.this)
								.setMessage("交易成功")
								.setPositiveButton(getResources().getString(R.string.dialog_ok), 
										new Dialog.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(CarRentMemberActivity.this, CarOrderInfoActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
												
												finish();
											}
								}).show();
							}else{
								new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
								.setMessage("刷卡驗證失敗，請重新預約！")
								.setPositiveButton(getResources().getString(R.string.dialog_ok), 
										new Dialog.OnClickListener(){
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										finish();
										overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
									}
								}).show();
							}
						}else{
							// A status other than "Y" shows the server's message and leaves the
							// screen open.
							Element msgTemp = (Element)root.getElementsByTagName("message").item(0);
							String msgContext = msgTemp.getFirstChild().getNodeValue().trim();
							
							new AlertDialog.Builder(CarRentMemberActivity.this).setTitle("預約失敗")
							.setMessage(msgContext)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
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
		setContentView(R.layout.activity_car_rent_step2);
		
		// One dialog is reused for every selection list; mInfoHandler replaces its content view
		// each time it is shown.
		mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		
		mBack = (Button) findViewById(R.id.btn_back);
		mOrderInfo = (Button) findViewById(R.id.rent_info);		
		
		mProject = (TextView) findViewById(R.id.sel_proj);
		mGetPos = (TextView) findViewById(R.id.get_car_pos);
		mGetDate = (TextView) findViewById(R.id.get_car_day);
		mGetTime = (TextView) findViewById(R.id.get_car_hour);
		mBackDate = (TextView) findViewById(R.id.back_car_day);
		mBackTime = (TextView) findViewById(R.id.back_car_hour);
		mCarType = (TextView) findViewById(R.id.get_car_type);
		mItem = (TextView) findViewById(R.id.car_item);
		
		mMyProject = (TextView) findViewById(R.id.my_sel_proj);
		mMyGetPos = (TextView) findViewById(R.id.my_get_car_pos);
		mMyGetTime = (TextView) findViewById(R.id.my_date_1);
		mMyBackTime = (TextView) findViewById(R.id.my_date_2);
		mMyCarType = (TextView) findViewById(R.id.my_select_car_type);
		mMyItem = (TextView) findViewById(R.id.my_sel_item);
		mMyTotal = (TextView) findViewById(R.id.total_count);
		
		mYourPoint = (TextView) findViewById(R.id.your_point);
		mRentFee = (TextView) findViewById(R.id.rent_fee);
		mDiscount = (TextView) findViewById(R.id.point_count);
		mTotalPay = (TextView) findViewById(R.id.pay_count);
		mCanclePoint = (TextView) findViewById(R.id.point_cancel);
		
		mPoint = (EditText) findViewById(R.id.use_point_count);
		
		mPointGuide = (Button) findViewById(R.id.point_guide);
		mUsePoint = (Button) findViewById(R.id.point_use);
		
		mNext = (Button) findViewById(R.id.step_1_next);
		mConfirm = (Button) findViewById(R.id.step_2_next);
		mPay = (Button) findViewById(R.id.step_3_next);		
		
		mStep1 = (ScrollView) findViewById(R.id.step_1);
		mStep2 = (ScrollView) findViewById(R.id.step_2);
		mStep3 = (ScrollView) findViewById(R.id.step_3);
		
		mAdapter = new DataAdapter(this);	
		mItemAdapter = new ItemAdapter(this);
		mTimeObj = new CarTimeObject();

		proDialog = new ProgressDialog(CarRentMemberActivity.this);
		// The dialog made on the line above is replaced at once by this shown one; the last
		// argument lets the user cancel it.
		proDialog = ProgressDialog.show(CarRentMemberActivity.this, "", "載入中，請稍後。", true, true);
		
		// Three requests start together: projects, rent times and accessories. The project reply
		// then queues the location and car model requests.
		CarGetProjectEvent mAction = new CarGetProjectEvent(this);
		mAction.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mAction);
		
		CarGetRentTimeEvent mTimeAction = new CarGetRentTimeEvent(this);
		mTimeAction.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTimeAction);
		
		CarGetAttachmentEvent mItemAction = new CarGetAttachmentEvent(this);
		mItemAction.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mItemAction);
		
		mProject.setOnClickListener(this);
		mGetPos.setOnClickListener(this);
		mGetDate.setOnClickListener(this);
		mGetTime.setOnClickListener(this);
		mBackDate.setOnClickListener(this);
		mBackTime.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mItem.setOnClickListener(this);
		
		mNext.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mPointGuide.setOnClickListener(this);
		mUsePoint.setOnClickListener(this);
		mPay.setOnClickListener(this);
		
		mBack.setOnClickListener(this);
		mOrderInfo.setOnClickListener(this);
		
		mCanclePoint.setOnClickListener(this);
		
		mPoint.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}
		});
		
		// Limits the typed point count. The balance check runs first: with a balance of 3, typing
		// 6 gives "0"; with a balance of 10, typing 8 gives "5". Each setText runs this watcher
		// again, and the new value passes both checks.
		mPoint.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				if(mPoint.getText().length()>0){
					if(Integer.parseInt(mPoint.getText().toString())>Integer.parseInt(mMyPoint)){
						mPoint.setText("0");
						
						new AlertDialog.Builder(CarRentMemberActivity.this)
						.setTitle("注意").setMessage("抱歉，您的紅利點數不足")
						.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
						
					}else if(Integer.parseInt(mPoint.getText().toString())>5){
						mPoint.setText("5");
						
						new AlertDialog.Builder(CarRentMemberActivity.this)
						.setTitle("注意").setMessage("點數使用折抵上限為5點")
						.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}


	/**
	 * Handles every clickable view set up in onCreate, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Same step-back logic as onBackPressed: finish on step 1, otherwise show the previous
		// step.
		case R.id.btn_back:
			if(mStatus == 0){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			}else if(mStatus == 1){
				mStatus = 0;
				mStep1.setVisibility(View.VISIBLE);
				mStep2.setVisibility(View.GONE);
				mStep3.setVisibility(View.GONE);
			}else if(mStatus == 2){
				mStatus = 1;
				mStep1.setVisibility(View.GONE);
				mStep2.setVisibility(View.VISIBLE);
				mStep3.setVisibility(View.GONE);
			}			
			break;
		case R.id.rent_info:
			Intent intent = new Intent(CarRentMemberActivity.this, CarOrderInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Each list choice gives DataAdapter its data and kind first, then asks mInfoHandler to
		// show the dialog, which reads that kind through getCount and getView.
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
			// Same day: only return times later than the pick-up time are listed. Example: pick-up
			// "10:30" with slots 10:00, 10:30 and 11:00 lists only 11:00. The adapter's tap reads
			// the same filtered list, so the row index matches.
			if(mGetDate.getText().toString().equals(mBackDate.getText().toString())){
				// Same day: only offer return times later than the pick-up time
				CarTimeObject mTempTime = new CarTimeObject();
				
				// Times are split on ":" into hours and minutes and compared numerically, so each
				// slot must have that shape.
				int hours_ = Integer.parseInt(mGetTime.getText().toString().split(":")[0]);
				int mins_ = Integer.parseInt(mGetTime.getText().toString().split(":")[1]);
				
				for(int i = 0;i<mTimeObj.hourList.size();i++){
					int hours = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[0]);
					int mins = Integer.parseInt(mTimeObj.hourList.get(i).wk_hours.split(":")[1]);
					
					if(hours>hours_ || (hours==hours_&&mins>mins_)){
						mTempTime.hourList.add(mTimeObj.hourList.get(i));
					}
				}
				
				mAdapter.seTimeDatas(mTempTime);
				
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
								
			}else{
				mAdapter.seTimeDatas(mTimeObj);
				mAdapter.setType(SELECT_BACK_TIME);
				mInfoHandler.sendEmptyMessage(SELECT_BACK_TIME);
			}
			break;
		case R.id.car_item:
			mInfoHandler.sendEmptyMessage(SELECT_CAR_ITEM);
			break;
		case R.id.get_car_type:
			mAdapter.seModeDatas(mTypes);
			mAdapter.setType(SELECT_CAR_MODE);
			mInfoHandler.sendEmptyMessage(SELECT_CAR_MODE);
			break;
		// A positive count is needed. The request carries no count; the reply branch multiplies by
		// whatever mPoint holds when it arrives.
		case R.id.point_use:
			if(mPoint.getText().length()>0 && Integer.parseInt(mPoint.getText().toString())>0){
				CarGetPointDiscountEvent mAction = new CarGetPointDiscountEvent(CarRentMemberActivity.this);
				mAction.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mAction);
				
			}else{
				new AlertDialog.Builder(CarRentMemberActivity.this)
				.setTitle("注意").setMessage("請輸入使用點數")
				.setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
			}
			
			break;
		case R.id.point_guide:
			Intent mGuideIntent = new Intent(CarRentMemberActivity.this, CarPointGuide.class);
			startActivity(mGuideIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// Step 1 Next: shows the loader and checks stock for the chosen dates, times, model and
		// location; the reply decides whether step 2 opens.
		case R.id.step_1_next:
			proDialog = ProgressDialog.show(CarRentMemberActivity.this, "", "載入中，請稍後。", true, true);
			
			CarGetStockEvent mAction = new CarGetStockEvent(CarRentMemberActivity.this, mGetDate.getText().toString(), mGetTime.getText().toString(), 
					mBackDate.getText().toString(), mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID);
			mAction.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mAction);
			
			break;
		// Step 2 Confirm: opens step 3 and fetches the balance with the credentials from Utility,
		// so the point limit is known before points are typed.
		case R.id.step_2_next:			
			mStatus = 2;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.VISIBLE);
			
			CarGetPointEvent mPointAction = new CarGetPointEvent(this, Utility.carGetUsername(), Utility.carGetPassword());
			mPointAction.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mPointAction);
			
			break;
		case R.id.point_cancel:
			// The display and the typed point count are reset, so Pay sends no points.
			// mDiscountTotal stays as it was.
			mPoint.setText("");
			mDiscount.setText("-NT $"+Integer.toString(0));
			int tempPrice = Integer.parseInt(mTotalPrice);
			mTotalPay.setText("NT $ "+Integer.toString(tempPrice));
			mCanclePoint.setVisibility(View.GONE);
			break;
		// Pay: sends the order with every step 1 choice, the typed point count (which may be "")
		// and the comma-joined accessory ids.
		case R.id.step_3_next:
			CarAddOrderEvent mOrderAction = new CarAddOrderEvent(CarRentMemberActivity.this, Utility.carGetUsername(), Utility.carGetPassword(),
																 mSeletProjID, mGetDate.getText().toString(), mGetTime.getText().toString(),
																 mBackDate.getText().toString(), mBackTime.getText().toString(), mSeletMode, mSeletGetLoaID,
																 mPoint.getText().toString(), mSeletItem);
			
			mOrderAction.setHandler(mHandler);
			ConnectionService.getInstance().addAction(mOrderAction);
			
			break;
		}
	}
	
	/**
	 * Hardware back mirrors the back button: it steps back through the steps and only finishes the
	 * activity on step 1.
	 */
	@Override
	public void onBackPressed() {
		if(mStatus == 0){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
		}else if(mStatus == 1){
			mStatus = 0;
			mStep1.setVisibility(View.VISIBLE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.GONE);
		}else if(mStatus == 2){
			mStatus = 1;
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.VISIBLE);
			mStep3.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's text view so a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView content;
	}
	
	/**
	 * Single-choice adapter for every list dialog except accessories. The type field selects which
	 * list getCount, getView and the row tap use, and the se* setters store the activity's own
	 * list references.
	 */
	class DataAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private int type;
		
		private List<CarProjectObject> projList = new ArrayList<CarProjectObject>();
		private List<CarLocationObject> locList = new ArrayList<CarLocationObject>();
		private CarTimeObject time = new CarTimeObject();
		private List<CarModeObject> modeList = new ArrayList<CarModeObject>();
		private List<CarItemObject> itemList = new ArrayList<CarItemObject>();
		
		public DataAdapter(Context mContext) {
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(mContext);
		}
	
		/**
		 * Must be set together with the matching data setter before the dialog is shown, since
		 * getCount and getView switch on it.
		 */
		public void setType(int type){
			this.type = type;
		}
		
		public void seProjDatas(List<CarProjectObject> projList){
			this.projList = projList;
		}
		
		public void seLocationDatas(List<CarLocationObject> locList){
			this.locList = locList;
		}

		public void seTimeDatas(CarTimeObject time){
			this.time = time;
		}
		
		public void seModeDatas(List<CarModeObject> modeList){
			this.modeList = modeList;
		}
		
		/**
		 * Row count for the current kind; any kind without a case gives 0 rows.
		 */
		@Override
		public int getCount() {
			switch(type){
			case SELECT_PROJECT:
				return projList.size();
			case SELECT_GET_LOCATION:
				return locList.size();
			case SELECT_BACK_LOCATION:
				return locList.size();
			case SELECT_GET_TIME:
				return time.hourList.size();
			case SELECT_BACK_TIME:
				return time.hourList.size();
			case SELECT_CAR_MODE:
				return modeList.size();
			case SELECT_CAR_ITEM:
				return itemList.size();
			}
			
			return 0;
		}
		
		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			
			// A new row is inflated when there is no recycled view or the recycled one is a plain
			// TextView; otherwise the holder stored in its tag is reused.
			if (null == view || view instanceof TextView) {
				view = mInflater.inflate(R.layout.view_area_list_item, null);
				
				holder = new ViewHolder();
				holder.content = (TextView)view.findViewById(R.id.area_name);
				
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			
			switch(type){
				case SELECT_PROJECT:
					holder.content.setText(projList.get(pos).product_name);
					break;
				case SELECT_GET_LOCATION:
					holder.content.setText(locList.get(pos).location_name);
					break;
				case SELECT_BACK_LOCATION:
					holder.content.setText(locList.get(pos).location_name);
					break;
				case SELECT_GET_TIME:
					holder.content.setText(time.hourList.get(pos).wk_hours);
					break;
				case SELECT_BACK_TIME:
					holder.content.setText(time.hourList.get(pos).wk_hours);
					break;
				case SELECT_CAR_MODE:
					holder.content.setText(modeList.get(pos).carmodel_name);
					break;
				case SELECT_CAR_ITEM:
					holder.content.setText(itemList.get(pos).nme);
					break;
			}
			
			// The listener is replaced on every bind so it captures this row's position and reads
			// the adapter's kind at tap time.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(type){
					// A new project requests its locations and car models again; their replies
					// clear the lists and reset the location and model to the first entries.
					case SELECT_PROJECT:
						mSeletProjID = projList.get(pos).product_id;
						mProject.setText(projList.get(pos).product_name);
						
						CarGetLocationEvent locEvt = new CarGetLocationEvent(CarRentMemberActivity.this, projList.get(pos).product_id);
						locEvt.setHandler(mHandler);
						ConnectionService.getInstance().addAction(locEvt);
						CarGetCarTypeEvent mTypeAction = new CarGetCarTypeEvent(CarRentMemberActivity.this, projList.get(pos).product_id);
						mTypeAction.setHandler(mHandler);
						ConnectionService.getInstance().addAction(mTypeAction);
						break;
					case SELECT_GET_LOCATION:
						mSeletGetLoaID = locList.get(pos).location_id;
						mGetPos.setText(locList.get(pos).location_name);
						break;
					case SELECT_GET_TIME:						
						// Picking a pick-up time on a same-day rental also sets the return to the
						// next slot. From the last slot the return moves to the first slot of the
						// next day, with the same increment as in the rent time reply.
						if(mGetDate.getText().toString().equals(mBackDate.getText().toString())){
							// Not the last slot: the return is set to the next slot even if a
							// later return had been picked.
							if(pos!=(time.hourList.size()-1)){
								mGetTime.setText(time.hourList.get(pos).wk_hours);
								
								mBackTime.setText(time.hourList.get(pos+1).wk_hours);
								
							}else{
								String[] d = mGetDate.getText().toString().split("/");
								int month = Integer.parseInt(d[2]);
								month++;
								mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1])-1, month).getTime()));
								mBackTime.setText(time.hourList.get(0).wk_hours);
								
								mGetTime.setText(time.hourList.get(pos).wk_hours);
							}
						}else{
							// Different days: only the pick-up time changes and the return is left
							// as it was.
							mGetTime.setText(time.hourList.get(pos).wk_hours);
						}
						
						break;
					case SELECT_CAR_MODE:
						mSeletMode = modeList.get(pos).carmodel_id;
						mCarType.setText(modeList.get(pos).carmodel_name);
						break;
					case SELECT_CAR_ITEM:
						mSeletItem = itemList.get(pos).id;
						mItem.setText(itemList.get(pos).nme);
						break;
					case SELECT_BACK_TIME:
						// pos indexes the list passed to seTimeDatas, which on a same-day rental
						// is the filtered list built in onClick.
						mBackTime.setText(time.hourList.get(pos).wk_hours);
						break;
					}
				
					// Any tap closes the shared selection dialog.
					if (mSelectDialog.isShowing()){
						mSelectDialog.dismiss();
					}
				}
			});
			
			return view;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	}
	
	/**
	 * Holds a row's tap area, name and check icon for reuse.
	 */
	class ItemViewHolder {
		RelativeLayout layout;
		TextView name;
		ImageView select;
	}
	
	/**
	 * Multi-choice adapter over mAllItem. Taps flip isSelect on the shared CarItemObject entries,
	 * which the dialog's OK button in mInfoHandler then reads.
	 */
	class ItemAdapter extends BaseAdapter{
		Context mContext;
		LayoutInflater mInflater;
		
		public ItemAdapter(Context mContext) {
			this.mContext = mContext;
			this.mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mAllItem.size();
		}
		
		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
			ItemViewHolder holder;
			
			// Same reuse rule as DataAdapter: inflate when there is no view or it is a TextView,
			// otherwise take the holder from the tag.
			if (null == view || view instanceof TextView) {
				view = mInflater.inflate(R.layout.view_car_item, null);
				
				holder = new ItemViewHolder();
				holder.name = (TextView)view.findViewById(R.id.detail_name);
				holder.select = (ImageView)view.findViewById(R.id.select);
				holder.layout = (RelativeLayout)view.findViewById(R.id.data_layout);
				
				view.setTag(holder);
			}else{
				holder = (ItemViewHolder) view.getTag();
			}
			
			// The check icon is set from the stored flag on every bind, so a reused row shows its
			// own item's state.
			if(mAllItem.get(pos).isSelect){
				holder.select.setVisibility(View.VISIBLE);
			}else{
				holder.select.setVisibility(View.GONE);
			}
			
			holder.name.setText(mAllItem.get(pos).nme);
			
			final ItemViewHolder tempHolder = holder;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is switched directly on the captured holder before the flag flips,
					// so the row updates without redrawing the list.
					if(mAllItem.get(pos).isSelect){
						tempHolder.select.setVisibility(View.GONE);
					}else{
						tempHolder.select.setVisibility(View.VISIBLE);
					}
					
					mAllItem.get(pos).isSelect = !mAllItem.get(pos).isSelect;
				}
			});
			
			return view;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	}
	
	/**
	 * Builds the selection dialog on the main thread; what picks the accessory layout with an OK
	 * button or the plain list layout.
	 */
	Handler mInfoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			LayoutInflater factory = (LayoutInflater)CarRentMemberActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view;

			if(msg.what == SELECT_CAR_ITEM){
				view = factory.inflate(R.layout.view_car_item_dialog, null);
				final ListView mList = (ListView) view.findViewById(R.id.branch_list);
				Button mOk = (Button)view.findViewById(R.id.ok);
				mList.setAdapter(mItemAdapter);
				mOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rebuilds the id and name strings from scratch from the isSelect flags
						// each time OK is pressed.
						mSeletItem = "";
						String mSeletName = "";
						
						// Example: A (id 3) and B (id 7) selected give "3,7," and "A,B,", which
						// the trims below turn into "3,7" and "A,B".
						for(int i=0;i<mAllItem.size();i++){
							if(mAllItem.get(i).isSelect){
								mSeletItem+=mAllItem.get(i).id+",";
								mSeletName+=mAllItem.get(i).nme+",";
							}
						}
						
						if(mSeletName.endsWith(",")){
							mSeletName = (String) mSeletName.subSequence(0, mSeletName.length()-1);
						}
						
						if(mSeletItem.endsWith(",")){
							mSeletItem = (String) mSeletItem.subSequence(0, mSeletItem.length()-1);
						}
						
						// With nothing selected, mSeletItem stays "" and the label goes back to
						// the prompt text.
						if(mSeletName.equals("")){
							mItem.setText("請選擇配件");
						}else{
							mItem.setText(mSeletName);
						}
												
						if (mSelectDialog.isShowing()){
							mSelectDialog.dismiss();
						}
					}
				});
			}else{
				// Every other kind shows mAdapter, whose type and data were set by onClick before
				// the message was sent.
				view = factory.inflate(R.layout.view_branch_dialog, null);
				final ListView mList = (ListView) view.findViewById(R.id.branch_list);
				mList.setAdapter(mAdapter);
			}
			
			if(view!=null){
				mSelectDialog.setContentView(view);
				mSelectDialog.show();
			}
		}
	};
	
	/**
	 * Shows a date picker for the pick-up date (SELECT_START_DATE) or the return date (any other
	 * type) and writes the confirmed date into the matching field.
	 */
	void showDatePicker(final int type){
		// Bounds come from the rent time reply's start_date and end_date split on "/". The current
		// pick-up date is the picker's first date and, for a return date, also its lower bound.
		final String[] start = mTimeObj.start_date.split("/");
		final String[] end = mTimeObj.end_date.toString().split("/");
		final String[] defaultTime = mGetDate.getText().toString().split("/");
		
		// For a return date the second field of end_date is raised by one month. For example,
		// "05" becomes "6", and "12" becomes "1" of the next year.
		if(type!=SELECT_START_DATE){
			int month = Integer.parseInt(end[1]);
			month++;
			if(month > 12) end[0] = Integer.toString(Integer.parseInt(end[0]) + 1);
			end[1] =  Integer.toString((month - 1)%12 + 1);
		}
		
		DatePicker datePicker = new DatePicker(this);
		
		// The picker opens on the current pick-up date, with the month lowered by one because
		// DatePicker counts months from 0.
		datePicker.init(Integer.valueOf(defaultTime[0]), Integer.valueOf(defaultTime[1])-1, Integer.valueOf(defaultTime[2]), 
					    new DatePicker.OnDateChangedListener() {
					    	@Override
					    	public void onDateChanged(DatePicker datePicker, int oldYear, int oldMonth, int oldDay) {
					    		// A date past the upper bound snaps back to it; re-initialising
					    		// with this same listener keeps clamping later changes.
					    		if (isDateAfter(datePicker)){
					    			datePicker.init(Integer.valueOf(end[0]), Integer.valueOf(end[1])-1,
												Integer.valueOf(end[2]), this);
					    		}
					    		
					    		// A date before the lower bound snaps to start_date for a pick-up,
					    		// or to the pick-up date for a return.
					    		if (isDateBefore(datePicker)) {
					    			if(type == SELECT_START_DATE){
					    				datePicker.init(Integer.valueOf(start[0]), Integer.valueOf(start[1])-1, Integer.valueOf(start[2]), this);
					    			}else{
					    				datePicker.init(Integer.valueOf(defaultTime[0]), Integer.valueOf(defaultTime[1])-1, Integer.valueOf(defaultTime[2]), this);
					    			}
								}
					    	}
					    	
					    	private boolean isDateAfter(DatePicker datePicker) {
								Calendar target = Calendar.getInstance();
								Calendar end_ = Calendar.getInstance();
					
								target.set(datePicker.getYear(),
										   datePicker.getMonth(),
										   datePicker.getDayOfMonth());
								end_.set(Integer.valueOf(end[0]),
										 Integer.valueOf(end[1])-1,
										 Integer.valueOf(end[2]));
					
								return target.compareTo(end_) == 1;
					    	};
					
						    private boolean isDateBefore(DatePicker datePicker) {
								Calendar target = Calendar.getInstance();
								Calendar start_ = Calendar.getInstance();
					
								target.set(datePicker.getYear(),
										   datePicker.getMonth(),
										   datePicker.getDayOfMonth());
								
								if(type == SELECT_START_DATE){
									start_.set(Integer.valueOf(start[0]),
											   Integer.valueOf(start[1])-1,
											   Integer.valueOf(start[2]));
								}else{
									start_.set(Integer.valueOf(defaultTime[0]),
									 		   Integer.valueOf(defaultTime[1])-1,
									 		   Integer.valueOf(defaultTime[2]));
								}		
					
								// Both checks build Calendars from year, month and day fields with
								// the months lowered by one, then compare them.
								return target.compareTo(start_) == -1;
					    	};
					    });
					
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title is built once from the picker's opening date and does not follow later
		// changes.
		builder.setTitle(datePicker.getYear()+"年"+(datePicker.getMonth()+1)+"月"+datePicker.getDayOfMonth()+"日").setView(datePicker)
		.setNeutralButton("確定", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// Pick-up confirm: the date is written zero-padded as year/MM/dd. If it is
						// now after the return date, the return date is set to the same day.
						if(type == SELECT_START_DATE){
							mGetDate.setText(datePicker.getYear()+"/"+String.format("%02d", datePicker.getMonth()+1)+
									 "/"+String.format("%02d", datePicker.getDayOfMonth()));
							
							String[] getDateStr = mGetDate.getText().toString().split("/");
							String[] backDateStr = mBackDate.getText().toString().split("/");
							
							Calendar get = Calendar.getInstance();
							Calendar back = Calendar.getInstance();
									
							// Calendar months run from 0, so one is taken off each stored month
							// before the compare.
							get.set(Integer.parseInt(getDateStr[0]),
									Integer.parseInt(getDateStr[1])-1,
								    Integer.parseInt(getDateStr[2]));
							back.set(Integer.valueOf(backDateStr[0]),
									 Integer.valueOf(backDateStr[1])-1,
									 Integer.valueOf(backDateStr[2]));
							
							if(get.compareTo(back)>0){
								mBackDate.setText(datePicker.getYear()+"/"+String.format("%02d", datePicker.getMonth()+1)+
										 "/"+String.format("%02d", datePicker.getDayOfMonth()));
							}
							
						}else{
							// Return confirm: the date is written the same way, and if the pick-up
							// is later, the pick-up date is set to match.
							mBackDate.setText(datePicker.getYear()+"/"+String.format("%02d", datePicker.getMonth()+1)+
												  "/"+String.format("%02d", datePicker.getDayOfMonth()));
							
							String[] getDateStr = mGetDate.getText().toString().split("/");
							String[] backDateStr = mBackDate.getText().toString().split("/");
							
							Calendar get = Calendar.getInstance();
							Calendar back = Calendar.getInstance();
									
							get.set(Integer.parseInt(getDateStr[0]),
									Integer.parseInt(getDateStr[1])-1,
								    Integer.parseInt(getDateStr[2]));
							back.set(Integer.valueOf(backDateStr[0]),
									 Integer.valueOf(backDateStr[1])-1,
									 Integer.valueOf(backDateStr[2]));
							
							if(get.compareTo(back)>0){
								mGetDate.setText(datePicker.getYear()+"/"+String.format("%02d", datePicker.getMonth()+1)+
										 "/"+String.format("%02d", datePicker.getDayOfMonth()));
							}
							
							// Same-day result: when both times are equal, the return moves to the
							// next slot, or to the first slot of the next day after the last slot,
							// as in the rent time reply.
							if(mBackDate.getText().toString().equals(mGetDate.getText().toString())){
								int tempPos = 0;
								
								for(int i = 0;i<mTimeObj.hourList.size();i++){
									if(mTimeObj.hourList.get(i).wk_hours.equals(mGetTime.getText().toString())){
										tempPos = i;
										break;
									}
								}
								
								if(mBackTime.getText().toString().equals(mGetTime.getText().toString())){
									if(tempPos!=(mTimeObj.hourList.size()-1)){
										mBackTime.setText(mTimeObj.hourList.get(tempPos+1).wk_hours);
									}else{
										String[] d = mGetDate.getText().toString().split("/");
										int month = Integer.parseInt(d[2]);
										month++;
										mBackDate.setText(new SimpleDateFormat("yyyy/MM/dd").format(new GregorianCalendar(Integer.parseInt(d[0]), Integer.parseInt(d[1])-1, month).getTime()));
										mBackTime.setText(mTimeObj.hourList.get(0).wk_hours);
									}
								}
							}
						}
					}
		});
		
		// Cancel closes the dialog and leaves both dates unchanged.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.cancel();  
			}  
		});	
		
		builder.create().show();
	}

    /* Result string of payment. */
    String mRetCode = "";
    
    /* TrustPay payment UI resource provider, according to your layout design */
    private TrustPay.ResIdProvider mTrustPayResProvider = new TrustPay.ResIdProvider() {
        // Maps each TrustPay resource key to this app's layout, style, string, array or view id;
        // any key without a case gives 0.
        @Override
        public int getResId(TrustPay.TrustPayRes res) {
            switch (res) {
            case array_months:
                return R.array.months;
            case layout_trust_dialog:
                return R.layout.trust_dialog;
            case layout_trust_dialog_zh:
                 return R.layout.trust_dialog_zh;
            case layout_date_spinner:
                return R.layout.date_spinner;
            case style_TrustDialog:
                return R.style.TrustDialog;
                /* Strings of error message */
            case string_credit_length_error:
                return R.string.credit_length_error;
            case string_credit_length_error_zh:
                return R.string.credit_length_error_zh;
            case string_credit_prefix_error:
                return R.string.credit_prefix_error;
            case string_credit_prefix_error_zh:
                return R.string.credit_prefix_error_zh;
            case string_trust_params_error:
                return R.string.trust_params_error;
            case string_trust_params_error_zh:
                return R.string.trust_params_error_zh;
            case string_waiting:
                return R.string.waiting;
            case string_waiting_zh:
                return R.string.waiting_zh;
                /* UI Object ID */
            case id_panelMain:
                return R.id.panelMain;
            case id_panelWeb:
                return R.id.panelWeb;
            case id_spinnerYear:
                return R.id.spinnerYear;
            case id_spinnerMonth:
                return R.id.spinnerMonth;
            case id_webView3D:
                return R.id.webView3D;
            case id_editTextCredit1:
                return R.id.editTextCredit1;
            case id_editTextCredit2:
                return R.id.editTextCredit2;
            case id_editTextCredit3:
                return R.id.editTextCredit3;
            case id_editTextCredit4:
                return R.id.editTextCredit4;
            case id_buttonPay:
                return R.id.buttonPay;
            case id_buttonClose:
                return R.id.buttonClose;

            case id_textViewOrderNo:
                return R.id.textViewOrderNo;
            case id_textViewTotalAmount:
                return R.id.textViewTotalAmount;
            default:
                return 0;
            }
        }
    };
	
	@Override
	protected void onResume() {
		// This activity is passed to ConnectionService.setErrorMsg each time the screen resumes,
		// before super.onResume runs.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
