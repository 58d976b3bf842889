/*
 * Builds a two-step booking screen: the user first enters contact details and picks a store, date
 * and party size, then picks a time slot and confirms. When it is built, it inflates its layout
 * and starts a request for the store list. The store reply then starts two more requests, one for
 * the header picture and one for the explanation text. The "next" button asks for the time slots
 * of the chosen weekday, and the confirm dialog sends the booking. Each reply comes back through
 * one shared EventHandler that parses XML and updates the views and the fields that the click
 * handler reads later.
 */
package tw.dorlenor.com.a703.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.InterstitialAd;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddBookingEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBookingInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetBookingStoreEvent;
import tw.dorlenor.com.a703.connection.event.GetBookingTimeEvent;
import tw.dorlenor.com.a703.connection.event.GetBookingTopEvent;
import tw.dorlenor.com.a703.object.BookingStoreObject;
import tw.dorlenor.com.a703.object.BookingTimeObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * A self-contained view that acts as its own click listener for every button and for the login
 * area. Its Activity context is cast in several places, so it must be created with an Activity.
 */
public class Type1BookingView extends RelativeLayout implements View.OnClickListener {
	Context _context;
	private PicImageView mTopPic;
	private TextView mTitle,mAddress,mDaTextView,mSelectTimeView,mUnableBook,mUserName;
	private Button mBack,mShare,mDataBtn,mDateBtn,mNextBtn,mSend,mPre,mBtnLogout;
	private RelativeLayout mTitleLayout,mStep1Layout,mStep2Layout,mBookLayout,mMaskLayout,mMaskLayout1,
	mLoginLayout,mUserLayout;
	private ViewFlipper	mTimeFlipper;
	private EditText	mEditName,mEditTel,mEditEmail,mEditMemo;
	private GridView	mTime1,mTime2;
	private MyTimeAdapter mTimeAdapter1,mTimeAdapter2;
	/**
	 * These flags are set to true by the next button and never set back to false there. isName and
	 * isTel are reset only by the previous button, so a later round of validation starts from
	 * false.
	 */
	private boolean isMail = false;
	private boolean isTel = false;
	private boolean isName = false;
	/**
	 * Stays empty unless the email box held text that passed the email check. A non-empty but
	 * invalid address keeps whatever value was accepted earlier.
	 */
	private String mail = "";
	private String name = "";
	private String memo = "";
	private PicImageView mUserIcon;
	/**
	 * Raw slot text in HH:mm form, which is later parsed together with the date. An empty string
	 * means no slot is chosen, and confirming is blocked while it is empty.
	 */
	private String mSelectTime = "";
	/**
	 * The same slot text with a morning or afternoon label in front, shown to the user.
	 */
	private String mSelectShowTime = "";
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String bsid;
	/**
	 * The last date string joined with the store id for which slots were requested. It is compared
	 * against the current pair so that the same pair is not fetched twice.
	 */
	private String tmpDate = "";
	private Spinner mStore,mYear,mMonth,mDay,mPeople;
	private String mIcon;
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private List<String> peopleList = new ArrayList<String>();
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> monthAdapter;
	private ArrayAdapter<String> dayAdapter;
	private ArrayAdapter<String> mPeopleAdapter;
	/**
	 * Zero-padded parts of the date, set by the three date spinners. They are formatted both as
	 * yyyy/MM/dd and as dd-MM-yyyy.
	 */
	private String mSelectYear = "";
	private String mSelectMonth = "";
	private String mSelectDay = "";
	private String mBookingTime = "";
	private List<String> mStoreNameList = new ArrayList<String>();
	private String mStoreName;
	/**
	 * Stores in the same order as mStoreNameList, so a spinner position indexes both lists.
	 */
	private List<BookingStoreObject> mStoreAddList = new ArrayList<BookingStoreObject>();
	private ArrayAdapter<String> mStoreAdapter;
	private String mBookingPeople;
	/**
	 * Morning slots (hour below 12) in the first list and the rest in the second. The time
	 * adapters keep references to these same list objects.
	 */
	private List<BookingTimeObject> mTimeList1 = new ArrayList<BookingTimeObject>();
	private List<BookingTimeObject> mTimeList2 = new ArrayList<BookingTimeObject>();
	/**
	 * Text from the first cus_message element of the info reply. The share button shows it in a
	 * dialog.
	 */
	private String mMessage;
	private ProgressDialog bookDialog;
	private long mTimeStamp;
	private InterstitialAd interstitial;
	
	/**
	 * The ids are stored before init runs, because init sends the store request with aid, moid and
	 * apid.
	 */
	public Type1BookingView(Context context,String aid,String moid,String apid,String cid) {
		super(context);
		_context = (Context)context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}
	
	public Type1BookingView(Context context,AttributeSet attr) {
		super(context,attr);
		_context = (Context)context;
		aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
		
	}
	
	/**
	 * Hides the login prompt and the mask, and shows the account's card number in the user-name
	 * field.
	 */
	public void setUserData(AccountObject user){
		mLoginLayout.setVisibility(View.GONE);
		mMaskLayout.setVisibility(View.GONE);
		mUserName.setText(user.card_num);
	}
	
	public void setTitle(String text){
		mTitle.setText(text);
	}
		
	/**
	 * Order matters here. Views are looked up before updateUserData toggles them, and the store
	 * adapter is attached before the store request is sent so that the reply can notify it.
	 * Listeners are registered after each adapter is filled.
	 */
	private void init(Context context)
    {
	 	_context = context;
        LayoutInflater inflater  = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_type1_booking, this,true);
        // The background picture loads asynchronously and is applied only on success. On failure
        // the layout's own background stays.
        if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback(){
				@SuppressWarnings("deprecation")
				@Override
				public void result(int resultCode, String url, Object target) {
					if(resultCode==LOAD_SUCCESS){
						BitmapDrawable mBackground = new BitmapDrawable(getResources(), (Bitmap) target);
						setBackgroundDrawable(mBackground);
					}
				}
				});
		}
        mTitleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
        mStep1Layout = (RelativeLayout)this.findViewById(R.id.step1_layout);
        mStep2Layout = (RelativeLayout)this.findViewById(R.id.booking_time_layout);
        mMaskLayout = (RelativeLayout)this.findViewById(R.id.unlogin_mask);
        mMaskLayout1 = (RelativeLayout)this.findViewById(R.id.mask);
        mTitle = (TextView) this.findViewById(R.id.module_2_title_name);
        mUnableBook = (TextView)this.findViewById(R.id.unable_book);
        mBack = (Button) this.findViewById(R.id.btn_back);
        mShare = (Button) this.findViewById(R.id.btn_share);
        mNextBtn = (Button)this.findViewById(R.id.book_send);
        mSend = (Button)this.findViewById(R.id.finish_send);
        mPre = (Button)this.findViewById(R.id.finish_pre);
        mTopPic = (PicImageView)this.findViewById(R.id.booking_pic);
        mLoginLayout = (RelativeLayout)this.findViewById(R.id.login_layout);
        mUserLayout =(RelativeLayout)this.findViewById(R.id.user_layout);
        mUserName = (TextView)this.findViewById(R.id.user_name);
        mUserIcon = (PicImageView)this.findViewById(R.id.user_pic);
        mBtnLogout = (Button) this.findViewById(R.id.user_logout);

        mStore = (Spinner)this.findViewById(R.id.select_store);
        
        
        mYear = (Spinner)this.findViewById(R.id.select_year);
        mMonth = (Spinner)this.findViewById(R.id.select_month);
        mDay = (Spinner)this.findViewById(R.id.select_day);
        mPeople = (Spinner)this.findViewById(R.id.select_people);
        
        mBookLayout = (RelativeLayout)this.findViewById(R.id.booking_data_tab_layout);
        
        mAddress = (TextView)this.findViewById(R.id.store_add);
        mTimeFlipper = (ViewFlipper)this.findViewById(R.id.time_flipper);
        mDataBtn = (Button)this.findViewById(R.id.booking_data_tab);
        mDateBtn = (Button)this.findViewById(R.id.booking_time_tab);
        mTime1 = (GridView)this.findViewById(R.id.booking_time_1);
        mTime2 = (GridView)this.findViewById(R.id.booking_time_2);
        mDaTextView = (TextView)this.findViewById(R.id.booking_select_date);
        mSelectTimeView = (TextView)this.findViewById(R.id.booking_select_time);
        mEditName = (EditText)this.findViewById(R.id.name_edit);
        mEditTel = (EditText)this.findViewById(R.id.tel_edit);
        mEditEmail = (EditText)this.findViewById(R.id.email_edit);
        mEditMemo = (EditText)this.findViewById(R.id.message_edit);
        bookDialog = new ProgressDialog(_context);
        
        // Backed directly by mStoreNameList. The store reply adds names to that list and then
        // calls notifyDataSetChanged, with no new adapter.
        mStoreAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, mStoreNameList);
        mStoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStore.setAdapter(mStoreAdapter);
        
        // Shows either the user bar or the login mask, based on whether an account is stored.
        updateUserData();
		
		mLoginLayout.setOnClickListener(this);
		
		// The screen starts on step one, with the data tab disabled to mark it as the current
		// step.
		mStep1Layout.setVisibility(View.VISIBLE);
        mStep2Layout.setVisibility(View.GONE);
        mDataBtn.setEnabled(false);
        
        long now = System.currentTimeMillis(); 
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        
        // Offers the current year and the ten years after it, eleven entries in all. For a current
        // year Y the list runs Y, Y+1, … Y+10, and position 0 is preselected.
        for (int j = c.get(Calendar.YEAR);j <= c.get(Calendar.YEAR)+10;j++){
        	yearList.add(String.valueOf(j));
        }
        yearAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYear.setAdapter(yearAdapter);
        mYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mSelectYear = yearList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        // Month entries are "01" to "12". The zero-based Calendar.MONTH is therefore the matching
        // index: month 3 gives index 2, which is "03".
        for (int j = 1;j <= 12;j++){
        	monthList.add(String.format("%02d",j));
        }
        monthAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, monthList);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonth.setAdapter(monthAdapter);
        // Preselects the current month. The listener below stores the value once the spinner
        // reports its selection.
        mMonth.setSelection(c.get(Calendar.MONTH));
        mMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mSelectMonth = monthList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        // Every month gets 31 day entries. SimpleDateFormat is lenient by default, so a day past
        // the end of a month rolls over into the next month when parsed.
        for (int j = 1;j <= 31;j++){
        	dayList.add(String.format("%02d",j));
        }
        dayAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, dayList);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDay.setAdapter(dayAdapter);
        // The day of the month starts at 1 and the list starts at index 0. Day 15 therefore maps
        // to index 14, which is "15".
        mDay.setSelection(c.get(Calendar.DAY_OF_MONTH)-1);
        mDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mSelectDay = dayList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        // Picking a store updates its address, bsid and title, and rebuilds the party-size choices
        // from that store's people value.
        mStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mAddress.setText(mStoreAddList.get(position).address);
				bsid = mStoreAddList.get(position).bsid;
				mStoreName = mStoreAddList.get(position).title;
				/* 人數初始化*/
				if (!peopleList.isEmpty()) peopleList.clear();
				// The people value is parsed as an int and listed from 1 up to that number. A
				// value of "4" gives "1", "2", "3", "4". A value of 0 leaves the list empty, and a
				// non-numeric value throws NumberFormatException.
				for (int j = 1;j <= Integer.valueOf(mStoreAddList.get(position).people);j++){
		        	peopleList.add(String.format("%d",j));
		        }
				mPeopleAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, peopleList);
				mPeopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        mPeople.setAdapter(mPeopleAdapter);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        
        // Holds the chosen party size as its text, as it is later sent in the booking request.
        mPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mBookingPeople = peopleList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
		
	  	// First network request of the screen. Its reply sets cid and then triggers the picture
	  	// and info requests.
	  	GetBookingStoreEvent booking = new GetBookingStoreEvent(_context, aid, moid, apid);
		booking.setHandler(mHandler);
		ConnectionService.getInstance().addAction(booking);
		
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mDateBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPre.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
    }
    
    /**
     * The account is read twice. The first read only decides which of the two layouts is visible.
     */
    public void updateUserData(){
    	if (LCRMUtility.getUserAccount(getContext()) != null){
    		mMaskLayout.setVisibility(View.GONE);
    		mUserLayout.setVisibility(View.VISIBLE);
    		mLoginLayout.setVisibility(View.GONE);
    		AccountObject user = LCRMUtility.getUserAccount(getContext());
    		mUserName.setText(user.name);
    		mUserIcon.setPic(user.photo);
    	}else{
    		mMaskLayout.setVisibility(View.VISIBLE);
    		mUserLayout.setVisibility(View.GONE);
    		mLoginLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Dispatches on view id. The data and time tab buttons match a branch but do nothing when
     * clicked.
     */
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back){
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in,
	              R.anim.push_right_out);
		}else if (v.getId() == R.id.btn_share){
			mShowHandler.sendEmptyMessage(0);
		}else if (v.getId() == R.id.booking_data_tab || v.getId() == R.id.booking_time_tab){
			
		}else if (v.getId() == R.id.book_send){
			// Email is optional. Only a non-empty address that passes the email check is stored in
			// mail.
			if (mEditEmail.getText().length() != 0){
				if (LCRMUtility.isEmail(mEditEmail.getText().toString())){
					isMail = true;
					mail = mEditEmail.getText().toString();
				}
			}
			if (mEditTel.getText().length() != 0){
				isTel = true;
			}
			if (mEditName.getText().length() != 0){
				isName = true;
				name = mEditName.getText().toString();
			}
			if (mEditMemo.getText().length() != 0){
				memo = mEditMemo.getText().toString();
			}
			// Name and phone are the only required fields. Without both, a toast is shown and the
			// screen stays on step one.
			if (isName && isTel){
				mStep1Layout.setVisibility(View.GONE);
				mStep2Layout.setVisibility(View.VISIBLE);
				mDataBtn.setEnabled(true);
		        mDateBtn.setEnabled(false);
				// The date is parsed to find its weekday and displayed as, for example,
				// "yyyy-MM-dd (E)" with a short day name. A parse failure only prints the stack
				// trace, after the step has already switched.
				DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				SimpleDateFormat bookSdf = new SimpleDateFormat("yyyy-MM-dd (E)");
				Calendar calendar=Calendar.getInstance();
				try {
					String dateStr = String.format("%s/%s/%s", mSelectYear,mSelectMonth,mSelectDay);
					Date date1=formatter.parse(dateStr);          //入日期格式的字符串，得到time
					calendar.setTime(formatter.parse(dateStr));   //得到Calendar
					mDaTextView.setText(bookSdf.format(date1));
					// Slots are only re-requested when the chosen date string or store differs from
					// the last one sent, so going back and forward on the same date and store keeps
					// the loaded time lists.
					if (!tmpDate.equals(dateStr + bsid)){
						// Monday is 1 ... Sunday is 7
						int week = calendar.get(Calendar.DAY_OF_WEEK);
						// Calendar counts Sunday as 1 and Saturday as 7, so one is subtracted and
						// 0 is mapped to 7. Sunday 1 → 0 → 7, and Wednesday 4 → 3.
						week = week-1 != 0? week-1:7;
						GetBookingTimeEvent booking = new GetBookingTimeEvent(_context, aid, moid, apid, cid, bsid,Integer.toString(week));
						booking.setHandler(mHandler);
						ConnectionService.getInstance().addAction(booking);
						// Remembered only after the request has been queued, so a ParseException
						// before this point leaves the old key in place.
						tmpDate = dateStr + bsid;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(_context, _context.getResources().getString(R.string.book_alert_full_data), Toast.LENGTH_SHORT).show();
			}
		}else if (v.getId() == R.id.finish_pre){
			// Returns to step one and clears the chosen slot and the name and phone flags. The
			// next button must then validate again, and a slot must be picked again.
			mStep1Layout.setVisibility(View.VISIBLE);
	        mStep2Layout.setVisibility(View.GONE);
	        mDataBtn.setEnabled(false);
	        mDateBtn.setEnabled(true);
	        mSelectTime = "";
	        isName = false;
	        isTel = false;
		}else if (v.getId() == R.id.finish_send){
			try{
				if (mSelectTime.equals("")){
					Toast.makeText(_context, _context.getResources().getString(R.string.book_alert_selcet_time), Toast.LENGTH_SHORT).show();
				}else{
					// Builds, for example, "05-03-YYYY 09:30" from the zero-padded parts and the
					// HH:mm slot, to match the dd-MM-yyyy HH:mm pattern below.
					String now = String.format("%s-%s-%s %s", mSelectDay,mSelectMonth,mSelectYear,mSelectTime);
			
					SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
					Date date = new Date();
				
					date = (Date)df.parse(now);
				
					Timestamp t = new Timestamp(date.getTime());
				
					// Milliseconds since the epoch divided by 1000 gives seconds, as a decimal
					// string. The date is parsed in the device's default time zone.
					mBookingTime = Long.toString(date.getTime() / 1000);
				
					DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
					SimpleDateFormat bookSdf = new SimpleDateFormat("yyyy-MM-dd (E)");
					try {
						String dateStr = String.format("%s/%s/%s", mSelectYear,mSelectMonth,mSelectDay);
						Date date1=formatter.parse(dateStr);          //入日期格式的字符串，得到time
						String message = String.format("%s\n%s  %s %s" ,mStoreName,_context.getResources().getString(R.string.book_alert_time), bookSdf.format(date1),mSelectTime);
						// The dialog shows the store title, the formatted date and the raw slot
						// time. Nothing is sent until the positive button is pressed.
						new AlertDialog.Builder(_context).setTitle(_context.getResources().getString(R.string.book_alert_confirm)).setMessage(message).setPositiveButton(_context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				 			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The phone number is read from its box at this moment, while
								// name, mail and memo use the values captured by the last
								// next-button press.
								AddBookingEvent booking = new AddBookingEvent(_context, aid, cid, Utility.getWMID(), bsid, name, mEditTel.getText().toString(), mail, mBookingTime, mBookingPeople, memo);
								booking.setHandler(mHandler);
								ConnectionService.getInstance().addAction(booking);
								// The wait dialog replaces bookDialog. The AddBookingEvent branch
								// of mHandler dismisses it.
								bookDialog = ProgressDialog.show(_context, "",_context.getResources().getString(R.string.book_alert_wait), true);
							}
							
						}).setNegativeButton(_context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				 			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
							
						}).show();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}catch(ParseException ex)
		    {
	
		        ex.printStackTrace();
		    }
		}else if (v.getId() == R.id.login_layout){
			Intent intent = null;
			// The app layout setting chooses which login screen to open. A value of "1" opens
			// IndexActivity, and any other value opens ModeLoginActivity. Request code 1001 is
			// used for the result.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")){
				intent = new Intent(_context, IndexActivity.class);
			}else{
				intent = new Intent(_context, ModeLoginActivity.class);
			}
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent,1001);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in,
		              R.anim.push_up_out);
		}else if (v.getId() == R.id.user_logout){
			// Clearing the stored account and refreshing puts the mask and login prompt back over
			// the form.
			LCRMUtility.setUserAccount(_context, null);
			updateUserData();
		}
		
	}
	
	/**
	 * Caches the slot label of a grid cell, stored as the cell's tag.
	 */
	class ViewHolder{
		RelativeLayout layout;
		TextView time;
	}
	
	/**
	 * Grid adapter for one half-day of slots. mType 1 labels the chosen slot as morning, and any
	 * other value labels it as afternoon.
	 */
	class MyTimeAdapter extends BaseAdapter{
		LayoutInflater mInflater;
		Context mContext;
		List<BookingTimeObject> timeList;
		int mType;
		public MyTimeAdapter(Context context,List<BookingTimeObject> timeList,int type){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.timeList = timeList;
			mType = type;
		}
		@Override
		public int getCount() {
			return timeList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated when there is no recycled view or the recycled view is a bare
			// TextView. Otherwise the recycled view's tag already holds a ViewHolder.
			if (convertView ==null || (convertView instanceof TextView)){
				convertView = mInflater.inflate(R.layout.view_booking_time_gridview_item, null);
				holder = new ViewHolder();
				holder.time= (TextView)convertView.findViewById(R.id.booking_time);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				convertView.setTag(holder);
			}
			
			holder = (ViewHolder) convertView.getTag();
			holder.time.setText(timeList.get(position).time);
			// The click listener is attached again on every bind, so it always refers to the
			// current position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// tmp is shared by both grids. Picking any slot re-enables the previously
					// picked cell and turns its text back to white, so only one slot is marked
					// across morning and afternoon.
					if (tmp != null){
						tmp.setEnabled(true);
						TextView text = (TextView) tmp.findViewById(R.id.booking_time);
						text.setTextColor(Color.WHITE);
					}
					v.setEnabled(false);
					TextView text = (TextView) v.findViewById(R.id.booking_time);
					text.setTextColor(Color.BLACK);
					tmp = v;
					// Only the displayed text gets the half-day label. mSelectTime keeps the bare
					// time, which is what the date parser needs.
					if (mType == 1){
						mSelectShowTime = _context.getResources().getString(R.string.book_morning)+timeList.get(position).time;
					}else{
						mSelectShowTime = _context.getResources().getString(R.string.book_afternoon)+timeList.get(position).time;
					}
					mSelectTime = timeList.get(position).time;
					mSelectTimeView.setText(mSelectShowTime);
				}
				
			});
			return convertView;
		}
		
	}
	
	/**
	 * The cell picked last in either time grid, or null before the first pick.
	 */
	private View tmp = null;
	
  	/**
  	 * Receives the reply of every request this view queues. The sending event is identified by
  	 * class name, and a reply is parsed only when what equals 10001. The AddBookingEvent branch is
  	 * the one exception: it dismisses its progress dialog before that check.
  	 */
  	EventHandler mHandler = new EventHandler(){
	 @Override
	 public void dispatchMessage(Message msg)
	 {
		 // Reads the first icon element and shows it as a full-width header picture placed below
		 // the title bar.
		 if (getClassName(msg).equals(GetBookingTopEvent.class.getName())){
			 if (msg.what == 10001)  {
				DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
		        try{
		        	DocumentBuilder db = dbf.newDocumentBuilder();
		        	InputSource is = new InputSource();
		        	is.setByteStream(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
		        	Document doc = db.parse(is);

					Element root = doc.getDocumentElement();
					NodeList data = root.getElementsByTagName("icon");
					Element icon = (Element) data.item(0);
					mIcon = icon.getFirstChild().getNodeValue();
					
					DisplayMetrics dm = new DisplayMetrics();
					  ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					  // Height is width/32*15 with integer division, roughly a 32:15 ratio. A
					  // width of 1080 gives 33*15 = 495 pixels.
					  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, ((dm.widthPixels/32)*15));
					  lp.addRule(RelativeLayout.BELOW,mTitleLayout.getId());
					mTopPic.setPic(mIcon);
					mTopPic.setLayoutParams(lp);
					((ImageView) mTopPic.findViewById(R.id.pic_imageView)).setScaleType(ImageView.ScaleType.FIT_XY);
					mTopPic.setPic(mIcon);	
				
				}catch(SAXException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(ParserConfigurationException e)
				{
					e.printStackTrace();
				}
		 	}
		 }else if (getClassName(msg).equals(GetBookingStoreEvent.class.getName())){
			 // Each reply appends stores to the existing lists without clearing them first.
			 if (msg.what == 10001)  {
					DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
			        try{
			        	DocumentBuilder db = dbf.newDocumentBuilder();
			        	InputSource is = new InputSource();
			        	is.setByteStream(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
			        	Document doc = db.parse(is);
			        	Element root = doc.getDocumentElement();
			        	Element booking = null;
			        	// Every list element becomes one BookingStoreObject. Its title goes into
			        	// the spinner list and the full object goes into the address list, which
			        	// keeps both lists aligned.
			        	NodeList blockdata = root.getElementsByTagName("list");
			        	for (int i = 0; i<blockdata.getLength(); i++) {
			        		booking = (Element) blockdata.item(i);
			        		BookingStoreObject obj = new BookingStoreObject();
			        		obj.setBookingStoreData(booking.getChildNodes());
			        		mStoreNameList.add(obj.title);
			        		mStoreAddList.add(obj);
							// cid is overwritten on every pass, so it ends as the last store's
							// cid. That value is then used for the picture and info requests.
							cid = obj.cid;
	
			        		
			        	}
			        	// These two requests are queued only after a store reply parses
			        	// successfully.
			        	GetBookingTopEvent booking1 = new GetBookingTopEvent(_context, aid, moid, apid, cid);
						booking1.setHandler(mHandler);
						ConnectionService.getInstance().addAction(booking1);
						GetBookingInfoEvent booking2 = new GetBookingInfoEvent(_context, aid, moid, apid, cid);
						booking2.setHandler(mHandler);
						ConnectionService.getInstance().addAction(booking2);
						
			        }catch(SAXException e)
					{
						e.printStackTrace();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					catch(ParserConfigurationException e)
					{
						e.printStackTrace();
					}
					// Runs even when parsing fails part way, so any stores already added still
					// appear in the spinner.
					mStoreAdapter.notifyDataSetChanged();
			 }
		 }else if (getClassName(msg).equals(GetBookingInfoEvent.class.getName())){
			 if (msg.what == 10001)  {
				DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
		        try{
		        	DocumentBuilder db = dbf.newDocumentBuilder();
		        	InputSource is = new InputSource();
		        	is.setByteStream(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
		        	Document doc = db.parse(is);

					Element root = doc.getDocumentElement();
					// Stores the text for the share button's dialog. Until this reply arrives,
					// mMessage is null.
					NodeList data = root.getElementsByTagName("cus_message");
					Element cus_message = (Element) data.item(0);
					mMessage = cus_message.getFirstChild().getNodeValue();
				}catch(SAXException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(ParserConfigurationException e)
				{
					e.printStackTrace();
				}
			 }
		 }
		 else if (getClassName(msg).equals(GetBookingTimeEvent.class.getName())){
			 if (msg.what == 10001)  {
				DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
				try{
		        	DocumentBuilder db = dbf.newDocumentBuilder();
		        	InputSource is = new InputSource();
		        	is.setByteStream(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
		        	Document doc = db.parse(is);

					Element root = doc.getDocumentElement();
			   /* booking_time_list start */
					NodeList booking_list = root.getElementsByTagName("list");
					// Both lists are cleared in place instead of replaced, because the existing
					// adapters still point at these same objects.
					if (!mTimeList1.isEmpty()) mTimeList1.clear();
					if (!mTimeList2.isEmpty()) mTimeList2.clear();
					for (int i = 0; i<booking_list.getLength(); i++) {
						Element booking = (Element) booking_list.item(i);
						BookingTimeObject obj = new BookingTimeObject();
						obj.setBookingTimeData(booking.getChildNodes());
						// The first two characters of the time are read as the hour. "09:30" gives
						// 9, which is morning, and "12:00" gives 12, which is afternoon.
						int intTime = Integer.valueOf(obj.time.substring(0, 2));
						if (intTime < 12){
							mTimeList1.add(obj);
						}else{
							mTimeList2.add(obj);
						}
					}
					// When there are no slots, the second flipper page shows the server's message
					// element. If that element is absent, it shows a default "cannot book" text.
					if (mTimeList1.size() == 0 && mTimeList2.size() == 0){
						mTimeFlipper.setDisplayedChild(1);
						Element message = null;
						message = (Element) root.getElementsByTagName("message").item(0);
						if (message != null){
							String msg_Str = message.getFirstChild().getNodeValue();
							mUnableBook.setText(msg_Str);
						}else{
							mUnableBook.setText(_context.getResources().getString(R.string.book_alert_not_book));
						}
					}else{
						// A new adapter is made only for a non-empty half-day. A grid whose list
						// was just emptied keeps its old adapter over the now-empty list.
						mTimeFlipper.setDisplayedChild(0);
						if (mTimeList1.size() != 0){
							mTimeAdapter1 = new MyTimeAdapter(_context, mTimeList1,1);
							mTime1.setAdapter(mTimeAdapter1);
						}
						if (mTimeList2.size() != 0){
							mTimeAdapter2 = new MyTimeAdapter(_context, mTimeList2,2);
							mTime2.setAdapter(mTimeAdapter2);
						}
					}
					// Refreshes any adapter that still exists. This redraws grids whose lists were
					// cleared but which received no new adapter.
					if (mTimeAdapter1 != null) mTimeAdapter1.notifyDataSetChanged();
					if (mTimeAdapter2 != null) mTimeAdapter2.notifyDataSetChanged();
				}catch(SAXException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(ParserConfigurationException e)
				{
					e.printStackTrace();
				}
			 }
		 }else if (getClassName(msg).equals(AddBookingEvent.class.getName())){
			 // The wait dialog is dismissed for any reply code, including replies that are not
			 // parsed.
			 if (bookDialog.isShowing())
			 	bookDialog.dismiss();
			 if (msg.what == 10001)  {
					DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder db = dbf.newDocumentBuilder();
						            
						InputSource is = new InputSource();
						is.setByteStream(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						Document doc = db.parse(is);
		
						Element root = doc.getDocumentElement();
						// A message element means the booking succeeded. Its dialog's button
						// closes the Activity with the back animation. Otherwise the text of the
						// first error element is shown as a toast.
						if (root.getElementsByTagName("message").getLength() > 0){
							if (msg.what == 10001) {
								
								NodeList data = root.getElementsByTagName("message");
								Element message = (Element) data.item(0);
								String msg_Str = message.getFirstChild().getNodeValue();
								new AlertDialog.Builder(_context).setTitle("").setMessage(msg_Str).setPositiveButton(_context.getResources().getString(R.string.book_alert_back), new DialogInterface.OnClickListener() {
						 			
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((Activity) _context).finish();
										((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										
									}
									
								}).show();
							}
						}else{
							// The reply must hold an error element with text when it has no
							// message element.
							NodeList data = root.getElementsByTagName("error");
							Element message = (Element) data.item(0);
							String msg_Str = message.getFirstChild().getNodeValue();
							Toast.makeText(_context, msg_Str, Toast.LENGTH_SHORT).show();
						}							
						
					}catch(SAXException e)
					{
						e.printStackTrace();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					catch(ParserConfigurationException e)
					{
						e.printStackTrace();
					}
			 }
		 }
	 }
 };
 
 
 /**
  * Triggered by the share button. It builds a custom-themed dialog from the explanation layout,
  * fills it with mMessage and closes it with the close icon. The Handler is created during
  * construction, so it runs on the thread that built the view.
  */
 Handler mShowHandler = new Handler(){
	 @Override
	 public void handleMessage(Message msg)
	 {
		 super.handleMessage(msg);
		RelativeLayout collectDialog = new RelativeLayout(_context);
		LayoutInflater inflater  = (LayoutInflater)
                _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_booking_explain, collectDialog,true);
		TextView text = (TextView) collectDialog.findViewById(R.id.booking_explain);
		ImageView close = (ImageView) collectDialog.findViewById(R.id.close);
		
		final Dialog check = new Dialog(_context, R.style.CustomDialogTheme);
		// Passing -1 for both sizes makes the content fill the dialog, the value of MATCH_PARENT.
		check.setContentView(collectDialog, new RelativeLayout.LayoutParams(-1,-1));
		check.show();
		 
		// The text is set after show(), using whatever the info reply has stored by the time of
		// the click.
		text.setText(mMessage);
		close.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				check.dismiss();
			}
			
		});
	 }
 };
}
