/*
 * A two-step booking form for a hospital or clinic, built as a RelativeLayout that the host
 * Activity places on screen. Step one collects name, phone, e-mail, sex, branch and a date from
 * spinners. Step two shows the open morning and afternoon slots for that date, and a confirmed
 * slot is sent as a booking. Every server call is queued on ConnectionService with the shared
 * mHandler. That handler parses each XML reply with DOM, updates the fields and views, and often
 * queues the next request, so the flow runs GetHospital, then image and message, then schedule,
 * then time, then booking.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.AddHospitalBookingEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetHospitalEvent;
import tw.dorlenor.com.a703.connection.event.GetHospitalImgEvent;
import tw.dorlenor.com.a703.connection.event.GetHospitalMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetHospitalScheduleEvent;
import tw.dorlenor.com.a703.connection.event.GetHospitalTimeEvent;
import tw.dorlenor.com.a703.object.HospitalObject;
import tw.dorlenor.com.a703.object.HospitalScheduleObject;
import tw.dorlenor.com.a703.object.HospitalTimeObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class Type1HospitalView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Cast to Activity for finish, window metrics and startActivityForResult, so the view must be
	 * created with an Activity context.
	 */
	Context _context;

	private RelativeLayout mTitleLayout;
	private RelativeLayout mTimeLayout;
	private RelativeLayout mMaskLayout, mMaskLayout1, mMsgLayout;
	private RelativeLayout mLoginLayout, mUserLayout, mBookLayout;
	private TextView mSelectTimeView, mAddress;

	private Button mDateBtn, mDataBtn, mSend;
	private Button mShare, mBack, mNextBtn, mPre;
	private PicImageView mTopPic, mUserIcon;
	private TextView mTitle;
	private RelativeLayout mStep1Layout, mStep2Layout;
	private TextView mUserName, mDaTextView;
	private ViewFlipper mTimeFlipper;

	private Spinner mStore, mSex;

	private String mIcon;
	private String mStoreName;

	// Book Time
	private Spinner mYear, mMonth, mDay;
	/**
	 * Set by the book_send validation. finish_pre resets isName and isTel so that going back
	 * forces the form to be checked again.
	 */
	private boolean isMail = false, isTel = false, isName = false;
	private EditText mEditName, mEditTel, mEditEmail, mEditMemo;
	/**
	 * Taken from the form when step one is submitted, then reused when the booking event is built.
	 * memo keeps its earlier value if the field is later cleared.
	 */
	private String mail = "", name = "", memo = "";
	/**
	 * Booking moment as whole seconds since the epoch, in decimal text, filled just before the
	 * confirmation dialog.
	 */
	private String mBookingTime = "";
	/**
	 * mSelectTime holds the raw slot time such as "09:30"; empty means no slot is chosen, and
	 * finish_send refuses to go on. mSelectShowTime is the same time with a morning or afternoon
	 * label in front, for display.
	 */
	private String mSelectTime = "", mSelectShowTime = "";
	/**
	 * mMessage is filled from the cus_message element of the GetHospitalMsgEvent reply and shown
	 * by the share button's dialog.
	 */
	private String mMessage, mBookingPeople;
	private TextView mUnableBook;
	/**
	 * Ids passed to every event. cid is replaced by the cid of the last hospital in the
	 * GetHospital reply, and hcid follows the branch spinner.
	 */
	private String apid, moid, cid, hcid, aid;
	/**
	 * Replaced by the dialog that ProgressDialog.show returns when a booking is sent, so the
	 * booking reply handler dismisses the dialog that is really showing.
	 */
	private ProgressDialog bookDialog;
	/**
	 * Static, so every instance shares this array. Each init overwrites both entries with the
	 * localized male and female labels, and index 0 and 1 become the sex code sent with a booking.
	 */
	private static final String[] type = new String[2];
	/**
	 * Holds the yyyy/MM/dd date for which a time-slot request was last queued.
	 */
	private String tmpDate="";
	
	/**
	 * Requires init to have found mTitle, which both constructors ensure.
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * The time-slot view highlighted last. It is shared by morning and afternoon slots, so only
	 * one slot shows as selected across both rows.
	 */
	private View tmp = null;
	/**
	 * Stores the ids before init runs, because init queues GetHospitalEvent with aid, apid and
	 * moid.
	 */
	public Type1HospitalView(Context context, AttributeSet attrs, String aid, String moid,
			String apid, String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	public Type1HospitalView(Context context, String aid, String moid,
			String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}

	/**
	 * Hides the login prompt and the mask and shows the account's card number, where
	 * updateUserData shows the account name instead.
	 */
	public void setUserData(AccountObject user) {
		mLoginLayout.setVisibility(View.GONE);
		mMaskLayout.setVisibility(View.GONE);
		mUserName.setText(user.card_num);
	}

	/**
	 * Field initializers such as the lists and mHandler run before the constructor body. That is
	 * why the adapters and the event below can use them here even though they are declared further
	 * down.
	 */
	private void init(Context context) {
		_context = context;
		type[0] = _context.getResources().getString(R.string.male);
		type[1] = _context.getResources().getString(R.string.female);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated layout a child, so the findViewById calls
		// below search it.
		inflater.inflate(R.layout.view_type1_hospital, this, true);

		// The background image loads asynchronously, and the view keeps its layout background
		// unless the load reports LOAD_SUCCESS.
		if (Utility.getAPPLayoutData().inside != null) {

			ImageLoader.getPicBitmap(_context,
					Utility.getAPPLayoutData().inside, new LoadCallback() {
						@Override
						public void result(int what, String url, Object obj) {
							if (what == LOAD_SUCCESS) {
								BitmapDrawable bitmap = new BitmapDrawable(
										getResources(), (Bitmap) obj);
								setBackgroundDrawable(bitmap);
							}
						}
					});

		}

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mStep1Layout = (RelativeLayout) findViewById(R.id.step1_layout);
		mStep2Layout = (RelativeLayout) findViewById(R.id.booking_time_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
		mMsgLayout = (RelativeLayout) findViewById(R.id.msg_layout);

		mMaskLayout = (RelativeLayout) findViewById(R.id.unlogin_mask);
		mMaskLayout1 = (RelativeLayout) findViewById(R.id.mask);

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mUnableBook = (TextView) findViewById(R.id.unable_book);
		mBack = (Button) findViewById(R.id.btn_back);

		mShare = (Button) findViewById(R.id.btn_share);
		mNextBtn = (Button) findViewById(R.id.book_send);
		mSend = (Button) findViewById(R.id.finish_send);
		mPre = (Button) findViewById(R.id.finish_pre);

		mTopPic = (PicImageView) findViewById(R.id.booking_pic);
		mLoginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		mUserLayout = (RelativeLayout) findViewById(R.id.user_layout);

		mUserName = (TextView) findViewById(R.id.user_name);
		mUserIcon = (PicImageView) findViewById(R.id.user_pic);
		mStore = (Spinner) findViewById(R.id.select_store);

		mYear = (Spinner) findViewById(R.id.select_year);
		mMonth = (Spinner) findViewById(R.id.select_month);
		mDay = (Spinner) findViewById(R.id.select_day);
		mSex = (Spinner) findViewById(R.id.select_sex);

		mBookLayout = (RelativeLayout) findViewById(R.id.booking_data_tab_layout);

		mAddress = (TextView) findViewById(R.id.store_add);
		mDataBtn = (Button) findViewById(R.id.booking_data_tab);
		mDateBtn = (Button) findViewById(R.id.booking_time_tab);

		mTime1 = (LinearLayout) findViewById(R.id.booking_time_1);
		mTime2 = (LinearLayout) findViewById(R.id.booking_time_2);

		mDaTextView = (TextView) findViewById(R.id.booking_select_date);
		mSelectTimeView = (TextView) findViewById(R.id.booking_select_time);

		mEditName = (EditText) findViewById(R.id.name_edit);
		mEditTel = (EditText) findViewById(R.id.tel_edit);
		mEditEmail = (EditText) findViewById(R.id.email_edit);
		mEditMemo = (EditText) findViewById(R.id.message_edit);
		bookDialog = new ProgressDialog(_context);

		// The adapter wraps mHospitalNameList by reference, so the GetHospital handler only needs
		// to append to the list and call notifyDataSetChanged.
		mStoreAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, mHospitalNameList);
		mStoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mStore.setAdapter(mStoreAdapter);

		// Sets the mask and the login or user panels from the stored account before the step-one
		// layout is shown.
		updateUserData();

		mLoginLayout.setOnClickListener(this);
		mStep1Layout.setVisibility(View.VISIBLE);
		mStep2Layout.setVisibility(View.GONE);
		// The tab of the step currently shown is disabled; onClick book_send and finish_pre swap
		// which tab is enabled.
		mDataBtn.setEnabled(false);

		long date = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		int thisYear = calendar.get(Calendar.YEAR);

		// Eleven years from the current one, for example 2030 to 2040 if the current year is 2030.
		for (int i = thisYear; i <= thisYear + 10; i++) {
			yearList.add(String.valueOf(i));
		}
		yearAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, yearList);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYear.setAdapter(yearAdapter);

		mYear.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The spinner passes the position, which is mapped back to the list's text so the
				// date strings keep their exact format.
				mSelectYear = yearList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		for (int i = 1; i <= 12; i++) {
			monthList.add(String.format("%02d", i));
		}
		monthAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, monthList);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMonth.setAdapter(monthAdapter);

		// Calendar.MONTH counts from 0, which matches the index into "01" to "12", so month 3
		// (index 2) selects "03".
		mMonth.setSelection(calendar.get(Calendar.MONTH));

		mMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectMonth = monthList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		for (int i = 1; i <= 31; i++) {
			dayList.add(String.format("%02d", i));
		}
		dayAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, dayList);
		dayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDay.setAdapter(dayAdapter);

		// DAY_OF_MONTH counts from 1 while the list index counts from 0, so day 15 selects index
		// 14, "15".
		mDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		sexAdpter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item, type);
		sexAdpter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSex.setAdapter(sexAdpter);

		mDay.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				mSelectDay = dayList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mStore.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Relies on mHospitalNameList and mHospitalList being appended in the same order,
				// so a spinner position points at the matching HospitalObject.
				mAddress.setText(mHospitalList.get(arg2).address);
				hcid = mHospitalList.get(arg2).hcid;
				mStoreName = mHospitalList.get(arg2).title;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mSex.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the position as text, "0" for the first label (male) and "1" for the
				// second, and this is what the booking sends.
				mSelectSex = Integer.toString(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Starts the request chain; the reply fills the branch spinner and triggers the image and
		// message requests.
		GetHospitalEvent event = new GetHospitalEvent(_context, aid, apid, moid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mDateBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mPre.setOnClickListener(this);
		findViewById(R.id.user_logout).setOnClickListener(this);
		
		// Step two starts with the "cannot book" message panel showing until a time reply lists
		// slots.
		mTimeLayout.setVisibility(View.GONE);
		mMsgLayout.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by id. Back and the booking-reply dialog both close the host
		// Activity with the same slide animation.
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_share) {
			mShowHandler.sendEmptyMessage(0);
		} else if (v.getId() == R.id.booking_data_tab) {

		} else if (v.getId() == R.id.booking_time_tab) {

		} else if (v.getId() == R.id.book_send) {

			// E-mail is optional and is only kept when it passes LCRMUtility.isEmail, so a
			// malformed address is dropped quietly and blocks nothing.
			if (mEditEmail.getText().length() != 0
					&& LCRMUtility.isEmail(mEditEmail.getText().toString())) {
				isMail = true;
				mail = mEditEmail.getText().toString();
			}

			if (mEditTel.getText().length() != 0) {
				isTel = true;
			}

			if (mEditName.getText().length() != 0) {
				isName = true;
				name = mEditName.getText().toString();
			}

			if (mEditMemo.getText().length() != 0) {
				memo = mEditMemo.getText().toString();
			}

			// Name and phone are the only required fields; when either is empty the view stays on
			// step one and shows a toast.
			if (!isName || !isTel) {

				Toast.makeText(_context,
						_context.getResources().getString(R.string.empty_data),
						Toast.LENGTH_SHORT).show();

			} else {
				mStep1Layout.setVisibility(View.GONE);
				mStep2Layout.setVisibility(View.VISIBLE);
				mDataBtn.setEnabled(true);
				mDateBtn.setEnabled(false);

				// set date to view
				DateFormat readFormat = new SimpleDateFormat("yyyy/MM/dd");
				// Builds yyyy/MM/dd from the spinner strings. A lenient SimpleDateFormat rolls
				// impossible days forward, so month 04 with day 31 is shown as 05-01.
				String start = String.format("%s/%s/%s", mSelectYear,
						mSelectMonth, mSelectDay);
				Date sDate = null;

				try {
					sDate = readFormat.parse(start);
					SimpleDateFormat targetFormat = new SimpleDateFormat(
							"yyyy-MM-dd (E)");
					mDaTextView.setText(targetFormat.format(sDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The schedule reply decides whether the chosen date is open and, if so, queues
				// the time-slot request.
				GetHospitalScheduleEvent mDayEvent = new GetHospitalScheduleEvent(
						_context, aid, apid, moid, cid, hcid);
				mDayEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mDayEvent);

			}
		} else if (v.getId() == R.id.finish_pre) {
			// Returns to step one and drops the chosen slot and the slot views, so a fresh
			// schedule and time lookup builds them again.
			mStep1Layout.setVisibility(View.VISIBLE);
			mStep2Layout.setVisibility(View.GONE);
			mDataBtn.setEnabled(false);
			mDateBtn.setEnabled(true);

			mSelectTime = "";
			isName = false;
			isTel = false;

			mTimeLayout.setVisibility(View.GONE);
			mMsgLayout.setVisibility(View.VISIBLE);
			
			mSelectTimeView.setText("");
			mTime1.removeAllViews();
			mTime2.removeAllViews();
			
		} else if (v.getId() == R.id.finish_send) {
			try {

				// A slot must be chosen in step two before the confirmation dialog appears.
				if (mSelectTime.equals("")) {
					Toast.makeText(_context,
							_context.getString(R.string.book_alert_selcet_time),
							Toast.LENGTH_SHORT).show();
				} else {
					// Day-first order matches the dd-MM-yyyy HH:mm pattern below, for example
					// "07-03-" plus the year plus " 09:30".
					String date = String.format("%s-%s-%s %s", mSelectDay,
							mSelectMonth, mSelectYear, mSelectTime);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd-MM-yyyy HH:mm");
					Date d;
					d = sdf.parse(date);
					Timestamp s = new Timestamp(d.getTime());
					// Date.getTime gives milliseconds, so dividing by 1000 gives seconds; for
					// example 1,500,000 ms becomes "1500".
					mBookingTime = Long.toString(d.getTime() / 1000);

					DateFormat readFormat = new SimpleDateFormat("yyyy/MM/dd");
					DateFormat readFormat1 = new SimpleDateFormat(
							"yyyy-MM-dd (E)");

					Date mDate = null;
					try {
						mDate = readFormat
								.parse(String.format("%s/%s/%s", mSelectYear,
										mSelectMonth, mSelectDay));
						// The message is the branch name on the first line, then the time label,
						// the formatted date with weekday and the raw slot time.
						String alert = String.format(
								"%s\n%s  %s %s",
								mStoreName,
								_context.getResources().getString(
										R.string.book_alert_time),
								readFormat1.format(mDate), mSelectTime);

						new AlertDialog.Builder(_context)
								.setTitle(
										_context.getResources().getString(
												R.string.book_alert_confirm))
								.setMessage(alert)
								.setPositiveButton(
										_context.getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The phone is read from the field again at confirm
												// time, while name, mail and memo were captured at
												// step one.
												AddHospitalBookingEvent bookEvent = new AddHospitalBookingEvent(
														_context,
														aid,
														cid,
														Utility.getWMID(),
														hcid,
														name,
														mEditTel.getText()
																.toString(),
														mail,
														mBookingTime,
														mSelectSex,
														memo);

												bookEvent.setHandler(mHandler);
												ConnectionService.getInstance()
														.addAction(bookEvent);
												// Indeterminate and cancelable. The booking reply
												// dismisses it when it is still showing.
												bookDialog = ProgressDialog
														.show(_context,
																"",
																_context.getResources()
																		.getString(
																				R.string.book_alert_wait),
																true, true);

											}
										})
								.setNegativeButton(
										_context.getResources().getString(
												R.string.dialog_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.login_layout) {
			Intent intent;
			// app_sign_interface "1" selects IndexActivity for login; any other value selects
			// ModeLoginActivity.
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
				intent = new Intent(_context, IndexActivity.class);
			}else{
				intent = new Intent(_context, ModeLoginActivity.class);
			}
			// Request code 1001 is how the host Activity's onActivityResult recognizes the return
			// from login.
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity)_context).startActivityForResult(intent, 1001);
			((Activity)_context).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
		} else if (v.getId() == R.id.user_logout) {
			// Clears the stored account, then updateUserData shows the mask and the login prompt
			// again.
			LCRMUtility.setUserAccount(_context, null);
			updateUserData();
		}
	}

	/**
	 * Reads the stored account. With an account it shows the user panel with name and photo;
	 * without one it shows the mask and the login prompt.
	 */
	public void updateUserData() {
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			mMaskLayout.setVisibility(View.GONE);
			mUserLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);

			AccountObject myAccount = LCRMUtility
					.getUserAccount(getContext());
			mUserName.setText(myAccount.name);
			mUserIcon.setPic(myAccount.photo);
		} else {
			mMaskLayout.setVisibility(View.VISIBLE);
			mUserLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the view.
	 * The share button posts to it to open a full-screen dialog with the booking notes.
	 */
	Handler mShowHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			RelativeLayout mShowLayout = new RelativeLayout(_context);
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_booking_explain, mShowLayout, true);

			TextView mMessage = (TextView) mShowLayout
					.findViewById(R.id.booking_explain);
			ImageView mClose = (ImageView) mShowLayout.findViewById(R.id.close);

			final Dialog dialog = new Dialog(_context,
					R.style.CustomDialogTheme);
			// FILL_PARENT in both directions lets the inflated layout cover the dialog window in
			// CustomDialogTheme.
			dialog.setContentView(mShowLayout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			dialog.show();
			// mMessage stays null until the GetHospitalMsgEvent reply has been parsed.
			mMessage.setText(mMessage());

			mClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

		}
	};


	/**
	 * Filled as text by the spinner listeners; the two-digit month and day are strings such as
	 * "03".
	 */
	private String mSelectYear = "", mSelectMonth = "", mSelectDay = "",
			mSelectSex = "";

	private ArrayAdapter<String> yearAdapter, monthAdapter, dayAdapter,
			sexAdpter;
	private List<String> yearList = new ArrayList<String>();
	private List<String> monthList = new ArrayList<String>();
	private List<String> dayList = new ArrayList<String>();
	private LinearLayout mTime1, mTime2;

	/**
	 * Getter for the notes text that the explain dialog shows.
	 */
	private String mMessage() {
		return mMessage;
	}

	// ==============================Event Handle==============================

	private List<String> mHospitalNameList = new ArrayList<String>();
	/**
	 * Parallel to mHospitalNameList; the store spinner listener reads address, hcid and title from
	 * it by position.
	 */
	private List<HospitalObject> mHospitalList = new ArrayList<HospitalObject>();
	private ArrayAdapter<String> mStoreAdapter;

	/**
	 * A single handler for every event this view queues. It dispatches on the class name that
	 * getClassName reports, and only replies with what equal to 10001 are processed.
	 */
	EventHandler mHandler = new EventHandler() {

		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(GetHospitalImgEvent.class.getName())) {
				// Other what values are ignored, so a failed image request leaves the top picture
				// as it is.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element rootEl = doc.getDocumentElement();

						Element mSelectTmpEl = null;

						mSelectTmpEl = (Element) rootEl.getElementsByTagName(
								"icon").item(0);
						// Takes the text of the first icon element as the banner image URL.
						mIcon = mSelectTmpEl.getFirstChild().getNodeValue();

						DisplayMetrics dm = new DisplayMetrics();
						((Activity) _context).getWindowManager()
								.getDefaultDisplay().getMetrics(dm);

						// The height keeps a 32:15 width-to-height ratio. Integer division runs
						// first, so a width of 1080 gives 1080/32 = 33, and 33*15 = 495.
						android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
								dm.widthPixels, dm.widthPixels / 32 * 15);
						params.addRule(RelativeLayout.BELOW,
								mTitleLayout.getId());
						mTopPic.setPic(mIcon);
						mTopPic.setLayoutParams(params);
						ImageView imageView = (ImageView) mTopPic
								.findViewById(R.id.pic_imageView);
						imageView.setScaleType(ScaleType.FIT_XY);
						// The picture is set once more after the new size and FIT_XY scaling are
						// applied.
						mTopPic.setPic(mIcon);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetHospitalEvent.class.getName())) {
				// Each list element becomes a HospitalObject, and its title fills the branch
				// spinner.
				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element rootEl = doc.getDocumentElement();
						NodeList rootNodeList = rootEl.getElementsByTagName("list");	

						for (int i = 0; i < rootNodeList.getLength(); i++) {
							Element element = (Element) rootNodeList.item(i);
							HospitalObject item = new HospitalObject();
							item.setHospitalData(element.getChildNodes());
							mHospitalNameList.add(item.title);
							mHospitalList.add(item);
							// Each loop pass overwrites cid, so the image, message and booking
							// requests use the cid of the last hospital in the reply.
							cid = item.cid;
						}

						// Queued only after a parse succeeds; both replies come back through this
						// handler.
						GetHospitalImgEvent imgEvent = new GetHospitalImgEvent(
								_context, aid, apid, moid, cid);
						imgEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(imgEvent);

						GetHospitalMsgEvent bookInfoEvent = new GetHospitalMsgEvent(
								_context, aid, apid, moid, cid);
						bookInfoEvent.setHandler(mHandler);
						ConnectionService.getInstance().addAction(
								bookInfoEvent);

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					// Runs even when parsing failed, which only redraws whatever the list already
					// holds.
					mStoreAdapter.notifyDataSetChanged();

				}
			} else if (getClassName(msg).equals(
					GetHospitalMsgEvent.class.getName())) {
				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element rootEl = doc.getDocumentElement();
						Element mSelectTmpEl = null;

						mSelectTmpEl = (Element) rootEl.getElementsByTagName(
								"cus_message").item(0);
						// Reads the text of the first cus_message element for the explain dialog.
						mMessage = mSelectTmpEl.getFirstChild().getNodeValue();

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(
					GetHospitalTimeEvent.class.getName())) {

				if (msg.what == 10001) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element rootEl = doc.getDocumentElement();
						NodeList rootNodeList = rootEl
								.getElementsByTagName("list");

						// Clears the previous slot lists so the empty check below applies only to
						// this reply.
						if (!mTimeList1.isEmpty()) {
							mTimeList1.clear();
						}

						if (!mTimeList2.isEmpty()) {
							mTimeList2.clear();
						}

						for (int i = 0; i < rootNodeList.getLength(); i++) {
							Element element = (Element) rootNodeList.item(i);
							HospitalTimeObject item = new HospitalTimeObject();
							item.setHospitalTimeData(element.getChildNodes());

							// Splits on the first two characters of time, so a time such as
							// "09:30" gives 9 and goes to the morning row, and "14:00" gives 14
							// and goes to the afternoon row.
							int hour = Integer.valueOf(item.time.substring(0, 2));
							
							if (hour < 12) {
								
								mTimeList1.add(item);

								// Each slot becomes a HospitalTimeItemView added straight into the
								// mTime1 row, and that row is emptied again by finish_pre.
								final View timeItemView = new HospitalTimeItemView(
										_context);								
								final HospitalTimeObject timeObject = item;
								
								TextView tv1 = (TextView) timeItemView
										.findViewById(R.id.time_text);
								TextView tv2 = (TextView) timeItemView
										.findViewById(R.id.content_text);

								tv1.setText(timeObject.time);
								tv2.setText(timeObject.txt);

								timeItemView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												
												// Highlights the tapped slot, turns the previous one
												// back to the unselected image, then remembers the
												// tapped one in tmp.
												ImageView bg = (ImageView) arg0.findViewById(R.id.hospital_bg);
												bg.setImageResource(R.drawable.hospitial_select);
												
												if(tmp!=null){
													ImageView bg2 = (ImageView) tmp.findViewById(R.id.hospital_bg);
													bg2.setImageResource(R.drawable.hospitail_unselect);
												}
												tmp = arg0;
												
												// The morning label goes in front only for display;
												// the raw time is what finish_send parses.
												mSelectShowTime = _context.getResources().getString(R.string.book_morning)+timeObject.time;
												mSelectTime = timeObject.time;
												mSelectTimeView
														.setText(mSelectShowTime);
											}
										});

								mTime1.addView(timeItemView);

							} else {
								mTimeList2.add(item);

								final View timeItemView = new HospitalTimeItemView(
										_context);								
								final HospitalTimeObject timeObject = item;
								
								TextView tv1 = (TextView) timeItemView
										.findViewById(R.id.time_text);
								TextView tv2 = (TextView) timeItemView
										.findViewById(R.id.content_text);

								tv1.setText(timeObject.time);
								tv2.setText(timeObject.txt);

								timeItemView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												ImageView bg = (ImageView) arg0.findViewById(R.id.hospital_bg);
												bg.setImageResource(R.drawable.hospitial_select);
												
												if(tmp!=null){
													ImageView bg2 = (ImageView) tmp.findViewById(R.id.hospital_bg);
													bg2.setImageResource(R.drawable.hospitail_unselect);
												}
												tmp = arg0;
												// Same selection steps as the morning slots, with
												// the afternoon label.
												mSelectShowTime = _context.getResources().getString(R.string.book_afternoon)+timeObject.time;
												mSelectTime = timeObject.time;
												mSelectTimeView
														.setText(mSelectShowTime);
											}
										});

								mTime2.addView(timeItemView);

							}
						}

						
						// When no slot is returned, the first message element gives the reason,
						// with the string resource as the fallback text.
						if (mTimeList1.size() == 0 && mTimeList2.size() == 0) {
							mTimeLayout.setVisibility(View.GONE);
							mMsgLayout.setVisibility(View.VISIBLE);
							Element tmpEl = null;
					
							tmpEl = (Element)rootEl.getElementsByTagName("message").item(0);
							
							if(tmpEl!=null){
								String txt =  ((Element) rootEl.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
								mUnableBook.setText(txt);	
							}else{
								mUnableBook.setText(_context.getString(R.string.book_alert_not_book));	
							}
							
							
						} else {
							mTimeLayout.setVisibility(View.VISIBLE);
							mMsgLayout.setVisibility(View.GONE);
							if (mTimeList1.size() != 0) {
							}
							if (mTimeList2.size() != 0) {
							}
						}

						// Refreshes the list adapters only when they exist; the slot rows above
						// are filled with views directly.
						if (mTimeAdapter1 != null){
							mTimeAdapter1.notifyDataSetChanged();
						}
						if (mTimeAdapter2 != null){
							mTimeAdapter2.notifyDataSetChanged();
						}

					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(
					GetHospitalScheduleEvent.class.getName())) {
				// The schedule reply lists the dates that can be booked, and these decide whether
				// time slots are fetched at all.
				if (msg.what == 10001) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					
					if (mScaduleList.size() != 0){
						mScaduleList.clear();
					}
					
					if (mScaduleDateList.size() != 0){
						mScaduleDateList.clear();
					}
					
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element rootEl = doc.getDocumentElement();
						NodeList rootNodeList = rootEl.getElementsByTagName("list");
						HospitalScheduleObject timeItem = null;

						for (int i = 0; i < rootNodeList.getLength(); i++) {
							Element element = (Element) rootNodeList.item(i);
							timeItem = new HospitalScheduleObject();
							timeItem.setHospitalScheduleData(element.getChildNodes());

							mScaduleList.add(timeItem);
							// The date strings kept here are matched against the spinner selection
							// below.
							mScaduleDateList.add(timeItem.date);
						}

						
						DateFormat readFormat = new SimpleDateFormat("yyyy/MM/dd");
						Calendar calendar = Calendar.getInstance();
						try {
							
							// date is parsed for the weekday, while date2 uses dashes because that
							// is the form compared with the schedule's date strings.
							String date = String.format("%s/%s/%s", mSelectYear, mSelectMonth, mSelectDay);
							String date2 = String.format("%s-%s-%s", mSelectYear, mSelectMonth, mSelectDay);
							calendar.setTime(readFormat.parse(date));

							// The check is an exact string match, so both sides must use the same
							// yyyy-MM-dd form with two-digit month and day.
							if (mScaduleDateList.contains(date2)) {
								int week = calendar.get(Calendar.DAY_OF_WEEK);
								// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; subtracting one
								// gives Monday 1 to Saturday 6, and Sunday's 0 becomes 7.
								week = week - 1 == 0 ? 7 : week-1;
								
								GetHospitalTimeEvent timeEvent = new GetHospitalTimeEvent(_context,aid, apid, moid,cid,hcid,Integer.toString(week));
								timeEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(timeEvent);
								tmpDate = date;
							
							}else{
								// A date missing from the schedule shows the "cannot book" message
								// and requests no time slots.
								mTimeLayout.setVisibility(View.GONE);
								mMsgLayout.setVisibility(View.VISIBLE);
								mUnableBook.setText(_context.getString(R.string.book_alert_not_book));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

					mStoreAdapter.notifyDataSetChanged();
				}
			} else if (getClassName(msg).equals(
					AddHospitalBookingEvent.class.getName())) {
				// The progress dialog shown at confirm time closes first, whatever the reply
				// contains.
				if (msg.what == 10001) {
					if (bookDialog.isShowing()) {
						bookDialog.dismiss();
					}

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						org.w3c.dom.Document doc = null;
						doc = db.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));

						Element rootEl = doc.getDocumentElement();

						Element mElement = (Element) rootEl
								.getElementsByTagName("message").item(0);
						// A message element means success. Its dialog button closes the host
						// Activity; otherwise the text of the first error element is shown as a
						// toast.
						if (mElement != null) {
							if (msg.what == 10001) {
								String message = ((Element) rootEl
										.getElementsByTagName("message").item(0))
										.getFirstChild().getNodeValue();

								new AlertDialog.Builder(_context)
										.setTitle("")
										.setMessage(message)
										.setPositiveButton(
												_context.getString(R.string.book_alert_back),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														((Activity) _context)
																.finish();
														((Activity) _context)
																.overridePendingTransition(
																		R.anim.push_right_in,
																		R.anim.push_right_out);
													}
												}).show();
							}

						} else {
							String error = ((Element) rootEl.getElementsByTagName("error").item(0)).getFirstChild().getNodeValue();
							Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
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
	 * Filled by the schedule reply; the date list is what the chosen date is checked against.
	 */
	private List<HospitalScheduleObject> mScaduleList = new ArrayList<HospitalScheduleObject>();
	private List<String> mScaduleDateList = new ArrayList<String>();

	/**
	 * Caches the two text views of a recycled list row so getView skips findViewById.
	 */
	class ViewHolder {
		TextView time;
		TextView content;
	}

	/**
	 * Index 1 holds slots before 12:00 and index 2 holds the rest, filled by the time-slot reply.
	 */
	private MyTimeAdapter mTimeAdapter1, mTimeAdapter2;
	private List<HospitalTimeObject> mTimeList1 = new ArrayList<HospitalTimeObject>();
	private List<HospitalTimeObject> mTimeList2 = new ArrayList<HospitalTimeObject>();

	/**
	 * A list adapter over a HospitalTimeObject list that shows each slot's time and text; mType
	 * stores the value passed in.
	 */
	class MyTimeAdapter extends BaseAdapter {
		int mType;
		LayoutInflater mInflater;
		List<HospitalTimeObject> timeList;
		Context mContext;

		public MyTimeAdapter(Context context, List<HospitalTimeObject> timeList, int type) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.timeList = timeList;
			this.mType = type;
		}

		public int getCount() {
			return timeList.size();
		}

		/**
		 * Returns the position itself rather than the HospitalTimeObject.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given, and otherwise reuses the ViewHolder
		 * stored in the view's tag.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.view_hospital_list_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) view.findViewById(R.id.time_text);
				holder.content = (TextView) view.findViewById(R.id.content_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.time.setText(timeList.get(position).time);
			holder.content.setText(timeList.get(position).txt);

			return view;
		}
	}
}
