/*
 * An Android screen that tracks a menstrual cycle: it shows the current period day or the days
 * left or overdue, the next predicted start and ovulation dates, and a tip card for the current
 * phase. onCreate reads stored predictions, history, cycle length, period length and start time
 * through GirlUtility, and derives the ovulation, golden, relax and key-day anchors that setTips
 * uses. Tapping the period button sets mSelectType and mIsSet, then opens a date picker. Its
 * listener records either a start (type 0) or an end (type 1) in mDatas and saves it back through
 * GirlUtility.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import tw.dorlenor.com.a703.object.MCObject;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.TimeComparator;

public class GirlDiaryActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate to the instance being created, so it points at the most recently created
	 * screen.
	 */
	public static GirlDiaryActivity mGirlDiaryActivity;

	private RelativeLayout mBack;
	private ImageView mMCBtn;
	private TextView mMCDay;
	private TextView mNextMC;
	private TextView mNextGet;
	private ImageView mTips;
	private ImageView mTips2;
	private RelativeLayout mTipLayout1;
	private RelativeLayout mTipLayout2;
	private RelativeLayout mOpenLayout;
	private ScrollView mScrollView;
	private ImageView mShowBtn;
	private ImageView mCalendar;
	private ImageView mRecord;

	/**
	 * Initial picker date, filled in onClick just before showDialog; Android builds a dialog per
	 * id only once, so later taps reuse the first dialog with its earlier date.
	 */
	private int myYear;
	private int myMonth;
	private int myDay;

	private long mCurMCStart;

	/**
	 * 0 means the user is picking a period start and 1 an end; it doubles as the dialog id.
	 */
	private int mSelectType;

	private static final long SHIFT_MS = 0L;

	/**
	 * One day in milliseconds (86,400,000); SHIFT_MS is zero, so nothing is added.
	 */
	private static final long DAY_MS = 86400000L + SHIFT_MS;

	/**
	 * Lengths in days of the key, golden and relax tip windows.
	 */
	private static final long KEYPERIOD = 7L;
	private static final long GOLDENPERIOD = 7L;
	private static final long RELAXPERIOD = 7L;

	private long mCurKeyDay;
	private long mCurGoldenPeriodStart;
	private long mCurRelaxPeriodStart;
	private long mCurOvulatoryTime;

	private int mMCPeriod = 0;
	private int mMCDays = 0;
	private List<MCObject> mDatas = new ArrayList<MCObject>();
	private List<MCObject> mPreData = new ArrayList<MCObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_main);
		mGirlDiaryActivity = this;
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mTipLayout1 = (RelativeLayout) findViewById(R.id.tips_layout);
		mTipLayout2 = (RelativeLayout) findViewById(R.id.tips2_layout);
		mOpenLayout = (RelativeLayout) findViewById(R.id.open_layout);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mMCBtn = (ImageView) findViewById(R.id.btn_mc_end);
		mMCDay = (TextView) findViewById(R.id.mc_day);
		mNextMC = (TextView) findViewById(R.id.mc_date_next);
		mNextGet = (TextView) findViewById(R.id.next_get_date);
		mTips = (ImageView) findViewById(R.id.tip_img);
		mTips2 = (ImageView) findViewById(R.id.tip_img_2);
		mShowBtn = (ImageView) findViewById(R.id.btn_open);
		mCalendar = (ImageView) findViewById(R.id.btn_calander);
		mRecord = (ImageView) findViewById(R.id.btn_record);

		mBack.setOnClickListener(this);
		mMCBtn.setOnClickListener(this);
		mOpenLayout.setOnClickListener(this);
		mCalendar.setOnClickListener(this);
		mRecord.setOnClickListener(this);

		mPreData = GirlUtility.getPreData(this);
		mMCPeriod = GirlUtility.getPeriod(this);
		mMCDays = GirlUtility.getMCDays(this);
		mCurMCStart = GirlUtility.getStartTime(this);
		// The key window opens 7 days before the stored cycle start.
		mCurKeyDay = mCurMCStart - KEYPERIOD * DAY_MS;
		// This reduces to start minus 14 days whatever the period is: with mMCPeriod 28 it is
		// start - 28 days + 14 days = start - 14 days.
		mCurOvulatoryTime = mCurMCStart - mMCPeriod * DAY_MS + (mMCPeriod - 14)
				* DAY_MS;
		// The golden window runs the 7 days before ovulation; the relax window starts the day
		// after it.
		mCurGoldenPeriodStart = mCurOvulatoryTime - GOLDENPERIOD * DAY_MS;
		mCurRelaxPeriodStart = mCurOvulatoryTime + DAY_MS;
		mDatas = GirlUtility.getPassData(this);

		long currentTimes = System.currentTimeMillis();
		// A nonzero current day means a start was picked and no end yet; +1 makes the start day
		// "day 1", so a start 2.5 days ago shows day 3.
		if (GirlUtility.getCurrentDay(this) != 0) {
			mMCBtn.setSelected(true);
			int diff = (int) ((currentTimes - GirlUtility.getCurrentDay(this)) / DAY_MS) + 1;
			mMCDay.setText(new StringBuilder().append("第" + diff + "經期日")
					.toString());
		} else {
			// If isStart is true but now is before mCurMCStart, neither loop branch matches and
			// mMCDay keeps its layout text.
			if (currentTimes < mCurMCStart || !GirlUtility.isStart(this)) {
				mMCBtn.setSelected(false);
				// Both branches break, so only the first prediction whose start is not exactly now
				// decides between days remaining and days late.
				for (int i = 0; i < mPreData.size(); i++) {
					if (currentTimes < mPreData.get(i).startTime
							&& !GirlUtility.isStart(this)) {
						int diff = (int) ((mPreData.get(i).startTime - currentTimes) / DAY_MS);
						mMCDay.setText(diff + "天剩餘");
						break;
					} else if (currentTimes > mPreData.get(i).startTime
							&& !GirlUtility.isStart(this)) {
						int diff = (int) ((currentTimes - mPreData.get(i).startTime) / DAY_MS);
						mMCDay.setText(diff + "天推遲");
						break;
					}
				}
			} else {

				int diff = (int) ((currentTimes - mCurMCStart) / DAY_MS) + 1;
				mMCDay.setText("第" + diff + "經期日");
				mMCBtn.setSelected(true);
			}
		}
		// Finds the first predicted start after now and shows it; Calendar.MONTH is zero-based,
		// hence +1.
		for (int i = 0; i < mPreData.size(); i++) {
			if (currentTimes < mPreData.get(i).startTime) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mPreData.get(i).startTime);
				mNextMC.setText(String.format("%02d月%02d日",
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH)));
				// The matching ovulation date is ovulation + (i+1) periods: for i = 0 and a 28-day
				// period, 28 days after mCurOvulatoryTime.
				calendar.setTimeInMillis(mCurOvulatoryTime
						+ DAY_MS * (i + 1) * mMCPeriod);
				mNextGet.setText(String.format("%02d月%02d日",
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH)));
				break;
			}
		}

		// Overwrites mNextGet with the first future ovulation date among as many cycles as there
		// are predictions; if none is in the future, the value from the loop above stays.
		for (int i = 0; i < mPreData.size(); i++) {
			if (currentTimes < mCurOvulatoryTime + DAY_MS * (i + 1) * mMCPeriod) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mCurOvulatoryTime + (i + 1)
						* mMCPeriod * DAY_MS);
				mNextGet.setText(String.format("%02d月%02d日",
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH)));
				break;
			}
		}

		setTips(System.currentTimeMillis());
		mShowBtn.setSelected(false);
		// The second tip image stays hidden until open_layout is tapped.
		mTips2.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen scrolls back to the top.
		mScrollView.scrollTo(0, 0);
	}

	/**
	 * Checks period, golden, relax and key windows in that order, and the first match wins. Each
	 * window repeats every mMCPeriod days by taking whole days since its anchor modulo the period:
	 * with a 28-day period and 5 period days, day 30 gives 30 % 28 = 2 < 5. mMCPeriod must be
	 * nonzero, or the long modulo throws ArithmeticException.
	 */
	void setTips(long nowTimes) {
		if (nowTimes > mCurMCStart
				&& ((nowTimes - mCurMCStart) / DAY_MS) % mMCPeriod >= 0
				&& ((nowTimes - mCurMCStart) / DAY_MS) % mMCPeriod < mMCDays) {
			mTips.setImageResource(R.drawable.inday_4);
			mTips2.setImageResource(R.drawable.inday_4_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);
		} else if (nowTimes > mCurGoldenPeriodStart
				&& ((nowTimes - mCurGoldenPeriodStart) / DAY_MS) % mMCPeriod >= 0
				&& ((nowTimes - mCurGoldenPeriodStart) / DAY_MS) % mMCPeriod < GOLDENPERIOD) {
			mTips.setImageResource(R.drawable.inday_5);
			mTips2.setImageResource(R.drawable.inday_5_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);
		} else if (nowTimes > mCurMCStart
				&& ((nowTimes - mCurRelaxPeriodStart) / DAY_MS) % mMCPeriod >= 0
				&& ((nowTimes - mCurRelaxPeriodStart) / DAY_MS) % mMCPeriod < RELAXPERIOD) {
			mTips.setImageResource(R.drawable.inday_6);
			mTips2.setImageResource(R.drawable.inday_6_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);
		} else if (nowTimes >= mCurKeyDay
				&& ((nowTimes - mCurKeyDay) / DAY_MS) % mMCPeriod >= 0
				&& ((nowTimes - mCurKeyDay) / DAY_MS) % mMCPeriod < KEYPERIOD) {
			mTips.setImageResource(R.drawable.inday_7);
			mTips2.setImageResource(R.drawable.inday_7_1);
			mTipLayout1.setVisibility(View.VISIBLE);
			mTipLayout2.setVisibility(View.VISIBLE);
		} else {
			mTipLayout1.setVisibility(View.GONE);
			mTipLayout2.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the listener act once per button tap; onClick resets it before each dialog.
	 */
	boolean mIsSet = false;

	// Datepicker選定日期後，顯示自訂訊息的部份
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {

			if (!mIsSet) {
				mIsSet = true;
				String date = String.valueOf(year) + "/"
						+ String.valueOf(month + 1) + "/"
						+ String.valueOf(dayOfMonth);
				Calendar setDate = Calendar.getInstance();
				// clear() first: the picked day is stored at midnight, with no time of day.
				setDate.clear();
				setDate.set(year, month, dayOfMonth);
				switch (mSelectType) {
				case 0:
					Collections.sort(mDatas, new TimeComparator(
							TimeComparator.ORDER_TIME_ASC));
					// The list is sorted ascending, so the last index is the most recent record. A new start
					// must come after that record's end and must not lie in the future.
					if (mDatas.size() > 0) {
						if (setDate.getTimeInMillis() > mDatas.get(mDatas.size() - 1).endTime) {
							if (setDate.getTimeInMillis() > System
									.currentTimeMillis()) {
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(GirlDiaryActivity.this, "開始時間有誤，請重新輸入", 0).show();
								return;
							}

							long tempTime = System.currentTimeMillis();
							mMCBtn.setSelected(true);
							MCObject object = new MCObject();
							object.startTime = setDate.getTimeInMillis();
							mDatas.add(object);

							Collections.sort(mDatas, new TimeComparator(
									TimeComparator.ORDER_TIME_ASC));

							// Each record's period becomes the whole days since the previous
							// start, and the first record gets 0; starts 28 days apart give 28.
							for (int i = 0; i < mDatas.size(); i++) {
								if (i == 0) {
									mDatas.get(i).period = 0;
								} else {
									mDatas.get(i).period = (int) Math.abs((mDatas
											.get(i).startTime - mDatas.get(i - 1).startTime)
											/ DAY_MS);
								}
							}
							// Saves the history, marks the picked day as the open period and sets
							// isStart, which case 1 and onCreate read later.
							GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
							GirlUtility.setCurrentDay(GirlDiaryActivity.this, setDate.getTimeInMillis());
							GirlUtility.setIsStart(GirlDiaryActivity.this, true);
							// The picked midnight is not after now, so this counts whole days
							// back: two days ago at midnight, read in the afternoon, gives 2 and
							// shows day 3.
							int nowday = (int) Math
									.abs((setDate.getTimeInMillis() - tempTime)
											/ DAY_MS);
							mMCDay.setText(String.format("第%d經期日", nowday + 1));
						} else {
							Toast.makeText(GirlDiaryActivity.this, "開始時間有誤，請重新輸入", 0).show();
						}

					} else {
						// With no history there is nothing to order against, so the start is added
						// without the end-date or future checks.
						long tempTime = System.currentTimeMillis();
						mMCBtn.setSelected(true);
						MCObject object = new MCObject();
						object.startTime = setDate.getTimeInMillis();
						mDatas.add(object);

						Collections.sort(mDatas, new TimeComparator(
								TimeComparator.ORDER_TIME_ASC));

						for (int i = 0; i < mDatas.size(); i++) {
							if (i == 0) {
								mDatas.get(i).period = 0;
							} else {
								mDatas.get(i).period = (int) Math.abs((mDatas
										.get(i).startTime - mDatas.get(i - 1).startTime)
										/ DAY_MS);
							}
						}
						GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
						GirlUtility.setCurrentDay(GirlDiaryActivity.this, setDate.getTimeInMillis());
						GirlUtility.setIsStart(GirlDiaryActivity.this, true);
						int nowday = (int) Math
								.abs((setDate.getTimeInMillis() - tempTime)
										/ DAY_MS);

						mMCDay.setText(String.format("第%d經期日", nowday + 1));
					}

					break;

				case 1:
					// The end must fall after the open period's start; onClick guarantees a
					// current day exists only indirectly, through the button's selected state.
					if (setDate.getTimeInMillis() > GirlUtility.getCurrentDay(GirlDiaryActivity.this)) {
						mMCBtn.setSelected(false);
						GirlUtility.setIsStart(GirlDiaryActivity.this, false);
						long compareTime = 0l;
						if (mDatas.size() > 0) {
							for (int i = 0; i < mDatas.size(); i++) {
								// Matches the record by exact start timestamp; if none matches,
								// nothing is saved and compareTime stays 0.
								if (mDatas.get(i).startTime == GirlUtility
										.getCurrentDay(GirlDiaryActivity.this)) {
									mDatas.get(i).endTime = setDate
											.getTimeInMillis();
									compareTime = setDate.getTimeInMillis();
									// Period length in whole days from start to end, so an end 4
									// days after the start stores 4.
									mDatas.get(i).days = (int) ((mDatas.get(i).endTime - mDatas
											.get(i).startTime) / DAY_MS);
									GirlUtility.savePassData(GirlDiaryActivity.this, mDatas);
									GirlUtility.clearCurrentDay(GirlDiaryActivity.this);
									break;
								}
							}

							// Days remaining are counted from the end date, not from now, to the
							// first later predicted start.
							for (int i = 0; i < mPreData.size(); i++) {
								if (compareTime < mPreData.get(i).startTime
										&& !GirlUtility.isStart(GirlDiaryActivity.this)) {
									int diff = (int) ((mPreData.get(i).startTime - compareTime) / DAY_MS);
									mMCDay.setText(diff + "天剩餘");
									break;
								}
							}
						}
					} else {
						Toast.makeText(GirlDiaryActivity.this, "結束時間早於本次經期開始時間，請重新輸入", 0)
								.show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id equals mSelectType and only chooses the title; both dialogs share one listener.
		DatePickerDialog _date = new DatePickerDialog(this, myDateSetListener,
				myYear, myMonth, myDay);
		switch (id) {
		case 0:
			_date.setTitle("經期開始");
			break;

		case 1:
			_date.setTitle("經期結束");
			break;
		}
		return _date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Runs after finish or startActivity so the slide animation replaces the default
			// transition.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.open_layout:
			if (mShowBtn.isSelected()) {
				mShowBtn.setSelected(false);
				mTips2.setVisibility(View.GONE);
			} else {
				mShowBtn.setSelected(true);
				mTips2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_calander:
			Intent i = new Intent(this, GirlCalendarActivity.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.btn_record:
			Intent i2 = new Intent(this, GirlRecordActivity.class);
			startActivity(i2);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.btn_mc_end:
			Calendar _myDate = Calendar.getInstance();
			long nowTime = System.currentTimeMillis();
			// Reloads history from storage, so the listener works on the saved list rather than an
			// in-memory copy.
			mDatas = GirlUtility.getPassData(this);
			mIsSet = false;
			if (!mMCBtn.isSelected()) {

				// Returns only when now equals the stored current day to the millisecond.
				if (nowTime == GirlUtility.getCurrentDay(this))
					return;

				mSelectType = 0;
				myYear = _myDate.get(Calendar.YEAR);
				myMonth = _myDate.get(Calendar.MONTH);
				myDay = _myDate.get(Calendar.DAY_OF_MONTH);
				showDialog(mSelectType);
			} else {

				// The end picker opens only once time has passed since the recorded start.
				if (nowTime > GirlUtility.getCurrentDay(this)) {
					mSelectType = 1;
					myYear = _myDate.get(Calendar.YEAR);
					myMonth = _myDate.get(Calendar.MONTH);
					myDay = _myDate.get(Calendar.DAY_OF_MONTH);
					showDialog(mSelectType);
				}
			}
			break;
		}
	}
}
