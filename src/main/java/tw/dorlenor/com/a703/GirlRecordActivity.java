/*
 * Shows a list of dated cycle records, each with a start time, a length in days and a day gap to
 * the previous record's start, plus the average gap and length. Records are loaded from and saved
 * back through GirlUtility into mPassData, which the single DataAdapter shares directly, so
 * sorting or editing the list changes what is drawn. An add dialog and an edit dialog change that
 * list. Each change re-sorts the list by start time, recomputes every gap, saves the list,
 * refreshes the rows and recomputes both averages. A second tab swaps the adapter's list for
 * stored predicted records, shown newest first and not editable.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.dorlenor.com.a703.object.MCObject;
import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.tool.TimeComparator;

public class GirlRecordActivity extends Activity implements OnClickListener{
	private TextView mAvgPeriod, mAvgDays;
	private RelativeLayout mBtnPass, mBtnPre, mBtnBack, mBtnClear;
	private ImageView mAddMC;
	private DataAdapter mAdapter;
	private ListView mDataList;
	private SimpleDateFormat format;
	private TextView mCancel, mOk;
	private ImageView mClose;
	private TextView mStartDate, mEndDate, mDays, mAdd, mSub, mDelete, mSave;
	private Dialog mSelectDialog;
	private int mSelectType;
	private int myYear, myMonth, myDay;
	/**
	 * Start and end of the record being added or edited, in milliseconds; each dialog resets them
	 * when it opens and its save or add handler fills them.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	private DatePicker mDatePicker;
	/**
	 * Stored cycle length and period length, in days; the cycle length caps the day count in the
	 * edit dialog and the period length is the default length of an added record.
	 */
	private int mMCPeriod = 0, mMCDays = 0;
	/**
	 * Scratch accumulators for the averages: sums of the non-zero values and counts of zero
	 * values, reset to zero after every use so the next pass starts clean.
	 */
	private int mTotalDays = 0, mTotalPeriod = 0, mPeriodZero = 0, mDaysZero = 0;

	/**
	 * Reference dates derived in onCreate from the stored cycle start, all in milliseconds.
	 */
	private long mCurMCStart, mCurKeyDay, mCurOvulatoryTime, mCurGoldenPeriodStart, mCurRelaxPeriodStart;

	/**
	 * Recorded entries, sorted by start time ascending after each change; the adapter holds this
	 * same list object.
	 */
	private List<MCObject> mPassData = new ArrayList<MCObject>();
	/**
	 * Predicted entries, read from storage each time the predicted tab is chosen.
	 */
	private List<MCObject> mPreData = new ArrayList<MCObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_record);

		mAvgPeriod = (TextView) findViewById(R.id.avg_period);
		mAvgDays = (TextView) findViewById(R.id.avg_days);

		mAddMC = (ImageView) findViewById(R.id.add_mc);
		mBtnPass = (RelativeLayout) findViewById(R.id.btn_pass);
		mBtnPre = (RelativeLayout) findViewById(R.id.btn_pre);

		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnClear = (RelativeLayout) findViewById(R.id.btn_clear);
		
		mDataList = (ListView) findViewById(R.id.data_list);

		mMCPeriod = GirlUtility.getPeriod(this);
		mMCDays = GirlUtility.getMCDays(this);
		mCurMCStart = GirlUtility.getStartTime(this);

		// One day before the cycle start; 24*60*60*1000 = 86,400,000 still fits in an int.
		mCurKeyDay = mCurMCStart - (24 * 60 * 60 * 1000);
		// The two terms reduce to the start minus 14 days for any cycle length: with a 28-day
		// cycle it is start - 28 days + 14 days. The day constant is a long here because a cycle
		// length times a day in ms can pass the int range.
		mCurOvulatoryTime = mCurMCStart - (mMCPeriod * (24 * 60 * 60 * 1000L)) + (mMCPeriod - 14) * (24 * 60 * 60 * 1000L);
		// Seven days (604,800,000 ms, still within int range) before the ovulatory time.
		mCurGoldenPeriodStart = mCurOvulatoryTime - (7 * 24 * 60 * 60 * 1000);
		// One day after the ovulatory time.
		mCurRelaxPeriodStart = mCurOvulatoryTime +  (24 * 60 * 60 * 1000);

		// The list opens on the recorded tab, and item clicks check this selection state.
		mBtnPass.setSelected(true);
		mBtnPre.setSelected(false);
		
		mAddMC.setOnClickListener(this);
		mBtnPass.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);

		// Sorting ascending puts the oldest record first, the order in which the gaps are
		// computed.
		mPassData = GirlUtility.getPassData(this);
		Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));
		mAdapter = new DataAdapter(this);
		mAdapter.setDatas(mPassData);
		mDataList.setAdapter(mAdapter);

		// Set before onCreate returns, so it is ready before the list is first drawn and getView
		// formats dates with it.
		format = new SimpleDateFormat("yyyy/MM/dd");
		
		// The clicked position indexes mPassData directly, because getItem in the adapter returns
		// null.
		mDataList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The predicted tab's rows are not records.
				if (mBtnPre.isSelected())
					return;
				showEditDateDialog(mPassData.get(position));
			}
		});

		// Records with 0 days or a 0 gap are counted apart, so they drop out of the average's
		// divisor. Example: days 5, 0, 7 give a total of 12 over 2 records and an average of 6,
		// using integer division.
		for (int i = 0; i < mPassData.size(); i++) {
			if (mPassData.get(i).days == 0)
				mDaysZero++;
			else
				mTotalDays += mPassData.get(i).days;
			if (mPassData.get(i).period == 0)
				mPeriodZero++;
			else
				mTotalPeriod += mPassData.get(i).period;
		}

		// A zero total shows "/" instead of dividing. When the total is non-zero, at least one
		// record is non-zero, so the divisor is never zero.
		if (mTotalDays == 0)
			mAvgDays.setText("/");
		else
			mAvgDays.setText("" + (mTotalDays / (mPassData.size() - mDaysZero)));
		if (mTotalPeriod == 0)
			mAvgPeriod.setText("/");
		else
			mAvgPeriod.setText("" + (mTotalPeriod / (mPassData.size() - mPeriodZero)));

		// Reset so the next recomputation in a dialog handler does not add to these sums.
		mTotalDays = 0;
		mTotalPeriod = 0;
		mDaysZero = 0;
		mPeriodZero = 0;

	}

	/**
	 * Opens the edit dialog for one record. Saving treats the picked date as the end date, and
	 * deleting removes the record. Both then run the same re-sort, gap, save and average steps as
	 * adding.
	 */
	void showEditDateDialog(final MCObject obj) {
		if (mSelectDialog == null) {
			// One Dialog is created lazily and reused by both dialogs; only its content view is
			// replaced.
			mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_girl_editmc_dialog, null);

		mDatePicker = (DatePicker) view.findViewById(R.id.datepicker);
		mDelete = (TextView) view.findViewById(R.id.delete);
		mSave = (TextView) view.findViewById(R.id.save);
		mDays = (TextView) view.findViewById(R.id.mcdays);
		mAdd = (TextView) view.findViewById(R.id.mcadd);
		mSub = (TextView) view.findViewById(R.id.mcsub);
		mClose = (ImageView) view.findViewById(R.id.close);

		// The views were just inflated, so the listeners below are bound to this dialog's fresh
		// views each time it opens.
		mSelectDialog.setContentView(view);

		mDays.setText("" + obj.days);

		// The start is fixed to the record's own start; the picker only chooses the end.
		mStartTime = obj.startTime;
		mEndTime = 0;

		mSelectDialog.show();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(obj.startTime);
		// The picker starts on the record's start date, which lets save detect a date left
		// unchanged.
		mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
			}
		});

		// Raises the day count by one, up to the stored cycle length; parseInt relies on the text
		// always holding a plain integer.
		mAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(mDays.getText().toString());
				if (temp < mMCPeriod)
					mDays.setText("" + (temp + 1));
			}
		});

		// Lowers the day count, never below 1.
		mSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int temp = Integer.parseInt(mDays.getText().toString());
				if (temp > 1)
					mDays.setText("" + (temp - 1));
			}
		});

		// Removes the record, then gives the first remaining record a gap of 0 and every other
		// record its distance from the previous start.
		mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPassData.contains(obj))
				{
					mPassData.remove(obj);
					// The adapter shares this list, so sorting after handing it over still shows
					// the sorted order.
					mAdapter.setDatas(mPassData);
					Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));

					// Gaps are whole days between consecutive starts, truncated: starts on the 1st
					// and the 29th of a 31-day month give 28.
					for (int i = 0; i < mPassData.size(); i++) {
						if (i == 0) {
							mPassData.get(i).period = 0;
						} else {
							mPassData.get(i).period = (int) Math.abs((mPassData.get(i).startTime - mPassData.get(i - 1).startTime)
									/ (24 * 60 * 60 * 1000));
						}
					}
					GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
					
					mAdapter.notifyDataSetChanged();
				}
					
					// The averages are recomputed even when the record was not in the list.
					for (int i = 0; i < mPassData.size(); i++) {
						if (mPassData.get(i).days == 0)
							mDaysZero++;
						else
							mTotalDays += mPassData.get(i).days;
						if (mPassData.get(i).period == 0)
							mPeriodZero++;
						else
							mTotalPeriod += mPassData.get(i).period;
					}

					if (mTotalDays == 0)
						mAvgDays.setText("/");
					else
						mAvgDays.setText("" + (mTotalDays / (mPassData.size() - mDaysZero)));
					if (mTotalPeriod == 0)
						mAvgPeriod.setText("/");
					else
						mAvgPeriod.setText("" + (mTotalPeriod / (mPassData.size() - mPeriodZero)));

					mTotalDays = 0;
					mTotalPeriod = 0;
					mDaysZero = 0;
					mPeriodZero = 0;
			
				mSelectDialog.dismiss();
				mSelectDialog.dismiss();
			}
		});

		// Validates the picked end date, sets the record's days and end, puts it back in the list
		// and repeats the re-sort, gap, save and average steps.
		mSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the picked date is taken as the end of the period
				int year = mDatePicker.getYear();
				int month = mDatePicker.getMonth();
				int day = mDatePicker.getDayOfMonth();
				Calendar cal = Calendar.getInstance();
				// clear() first: the picked day is taken at midnight, so whole days count in full.
				cal.clear();
				cal.set(year, month, day);

				mEndTime = cal.getTimeInMillis();

				// An end date before the start is rejected with a toast, and the dialog stays
				// open.
				if (mEndTime < mStartTime) {
					Toast.makeText(GirlRecordActivity.this, "\u8acb\u8f38\u5165\u6b63\u78ba\u6708\u7d93\u7d50\u675f\u6642\u9593", Toast.LENGTH_SHORT).show();
				} else {
					obj.startTime = mStartTime;
					if (mEndTime == mStartTime) {
						// The picker was left on the start date, so the count set with the plus
						// and minus buttons is kept and the end date follows from it.
						obj.days = Integer.parseInt(mDays.getText().toString());
						cal.add(Calendar.DATE, obj.days - 1);
						mEndTime = cal.getTimeInMillis();
					} else {
						// Both ends count: a start on the 1st and an end on the 6th are 5 days
						// apart, so the record gets 6 days.
						obj.days = (int) ((mEndTime - mStartTime) / (24 * 60 * 60 * 1000)) + 1;
					}
					obj.endTime = mEndTime;

					// Removing before adding keeps the edited record from appearing twice.
					if (mPassData.contains(obj))
						mPassData.remove(obj);
					mPassData.add(obj);
					mAdapter.setDatas(mPassData);
					Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));

					for (int i = 0; i < mPassData.size(); i++) {
						if (i == 0) {
							mPassData.get(i).period = 0;
						} else {
							mPassData.get(i).period = (int) Math.abs((mPassData.get(i).startTime - mPassData.get(i - 1).startTime)
									/ (24 * 60 * 60 * 1000));
						}
					}
					GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
					mAdapter.notifyDataSetChanged();

					for (int i = 0; i < mPassData.size(); i++) {
						if (mPassData.get(i).days == 0)
							mDaysZero++;
						else
							mTotalDays += mPassData.get(i).days;
						if (mPassData.get(i).period == 0)
							mPeriodZero++;
						else
							mTotalPeriod += mPassData.get(i).period;
					}

					if (mTotalDays == 0)
						mAvgDays.setText("/");
					else
						mAvgDays.setText("" + (mTotalDays / (mPassData.size() - mDaysZero)));
					if (mTotalPeriod == 0)
						mAvgPeriod.setText("/");
					else
						mAvgPeriod.setText("" + (mTotalPeriod / (mPassData.size() - mPeriodZero)));

					mTotalDays = 0;
					mTotalPeriod = 0;
					mDaysZero = 0;
					mPeriodZero = 0;

					mSelectDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Opens the add dialog; the picked date becomes the start of a new record that uses the stored
	 * period length.
	 */
	void showAddDateDialog() {
		if (mSelectDialog == null) {
			mSelectDialog = new Dialog(this, R.style.CustomDialogTheme);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_girl_addmc_dialog, null);

		mDatePicker = (DatePicker) view.findViewById(R.id.datepicker);
		mCancel = (TextView) view.findViewById(R.id.btn_cancel);
		mOk = (TextView) view.findViewById(R.id.btn_add);

		mSelectDialog.setContentView(view);

		// Neither time carries over from an earlier edit dialog.
		mStartTime = 0;
		mEndTime = 0;

		mSelectDialog.show();

		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectDialog.dismiss();
			}
		});

		mOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = mDatePicker.getYear();
				int month = mDatePicker.getMonth();
				int day = mDatePicker.getDayOfMonth();
				Calendar cal = Calendar.getInstance();
				cal.clear();
				// The start is taken at local midnight of the picked day.
				cal.set(year, month, day);

				mStartTime = cal.getTimeInMillis();
				MCObject obj = new MCObject();
				obj.startTime = mStartTime;
				// A new record's length is the stored default, not something chosen in this
				// dialog.
				obj.days = mMCDays;

				// Appended unsorted; the sort below places it by start time before the gaps are
				// recomputed.
				mPassData.add(obj);
				mAdapter.setDatas(mPassData);
				Collections.sort(mPassData, new TimeComparator(TimeComparator.ORDER_TIME_ASC));

				for (int i = 0; i < mPassData.size(); i++) {
					if (i == 0) {
						mPassData.get(i).period = 0;
					} else {
						mPassData.get(i).period = (int) Math.abs((mPassData.get(i).startTime - mPassData.get(i - 1).startTime)
								/ (24 * 60 * 60 * 1000));
					}
				}
				GirlUtility.savePassData(GirlRecordActivity.this, mPassData);
				mAdapter.notifyDataSetChanged();

				for (int i = 0; i < mPassData.size(); i++) {
					if (mPassData.get(i).days == 0)
						mDaysZero++;
					else
						mTotalDays += mPassData.get(i).days;
					if (mPassData.get(i).period == 0)
						mPeriodZero++;
					else
						mTotalPeriod += mPassData.get(i).period;
				}

				if (mTotalDays == 0)
					mAvgDays.setText("/");
				else
					mAvgDays.setText("" + (mTotalDays / (mPassData.size() - mDaysZero)));
				if (mTotalPeriod == 0)
					mAvgPeriod.setText("/");
				else
					mAvgPeriod.setText("" + (mTotalPeriod / (mPassData.size() - mPeriodZero)));

				mTotalDays = 0;
				mTotalPeriod = 0;
				mDaysZero = 0;
				mPeriodZero = 0;

				mSelectDialog.dismiss();
			}
		});
	}

	/**
	 * Draws whichever list it was last given: recorded entries in the recorded tab, predicted
	 * entries in the predicted tab.
	 */
	class DataAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<MCObject> mDatas = new ArrayList<MCObject>();

		public DataAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the caller's list itself, so later sorts and edits to it show up after
		 * notifyDataSetChanged.
		 */
		public void setDatas(List<MCObject> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {

			return mDatas.size();
		}

		/**
		 * No item objects or ids are offered; callers index the list by position.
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_girl_record_item, null);
				holder = new ViewHolder();

				holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
				holder.endDate = (TextView) convertView.findViewById(R.id.end_date);
				holder.periodDays = (TextView) convertView.findViewById(R.id.period);
				holder.bg = (ImageView) convertView.findViewById(R.id.bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last row gets a different background from every other row.
			if (position == (mDatas.size() - 1)) {
				holder.bg.setImageResource(R.drawable.note_5);
			} else {
				holder.bg.setImageResource(R.drawable.note_4);
			}

			Date startDate = new Date(mDatas.get(position).startTime);
			holder.startDate.setText(format.format(startDate));

			// The first row shows "/" when it has no end time. Any other row without an end shows
			// its start plus the stored period length: a start on the 1st with a 5-day length
			// shows the 6th.
			if (mDatas.get(position).endTime == 0 && position == 0) {
				holder.endDate.setText("/");
			} else {
				Date endDate = new Date();
				if (mDatas.get(position).endTime == 0) {
					endDate = new Date(mDatas.get(position).startTime + (mMCDays * (24 * 60 * 60 * 1000L)));
				} else {

					endDate = new Date(mDatas.get(position).endTime);
				}

				holder.endDate.setText(format.format(endDate));
			}

			// A gap of 0, as on the first record after recomputation, shows "/".
			if (mDatas.get(position).period == 0) {
				holder.periodDays.setText("/");
			} else {
				holder.periodDays.setText("" + mDatas.get(position).period);
			}

			return convertView;
		}

	}

	/**
	 * Handles the add button, the two tab buttons, back and clear.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_mc:
			showAddDateDialog();
			break;
		case R.id.btn_pass:
			mBtnPass.setSelected(true);
			mBtnPre.setSelected(false);
			// Reloads the recorded list from storage; the tab selection state above also decides
			// whether item clicks open the edit dialog.
			mPassData = GirlUtility.getPassData(this);
			mAdapter.setDatas(mPassData);
			mDataList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_pre:
			mBtnPass.setSelected(false);
			mBtnPre.setSelected(true);
			mPreData = GirlUtility.getPreData(this);
			// Predicted entries are shown newest first, the opposite of the recorded list.
			Collections.sort(mPreData, new TimeComparator(TimeComparator.ORDER_TIME_DESC));
			mAdapter.setDatas(mPreData);
			mDataList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_clear:
			// After confirmation, all stored data is cleared and the app returns to GirlActivity.
			new AlertDialog.Builder(this).setTitle("注意").setMessage("請問是否清除所有資料？").setPositiveButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					GirlUtility.clearAllData(GirlRecordActivity.this);
					
					Intent it = new Intent(GirlRecordActivity.this, GirlActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
					// The diary screen is closed through its static reference, so it is not left
					// behind the new screen.
					GirlDiaryActivity.mGirlDiaryActivity.finish();
				}

			}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/**
	 * Holds one row's views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView startDate, endDate, periodDays;
		ImageView bg;
	}
}
