/*
 * A form where the user picks a start and an end date in date dialogs and types a day count and a
 * period length. Each date is checked as soon as it is picked. Confirm parses both numbers and
 * saves only when all four values are present and the start comes before the end. On success it
 * stores the values and a first MCObject through GirlUtility, marks the setup as done and moves on
 * to GirlDiaryActivity. The btn_back and btn_cancel views just close the screen.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.dorlenor.com.a703.object.MCObject;
import tw.dorlenor.com.a703.tool.GirlUtility;

public class GirlActivity extends Activity implements View.OnClickListener{
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY_MS = 24 * 60 * 60 * 1000;
	
	private TextView mStartDate,mEndDate, mDays, mPeriod;
	private RelativeLayout mBack;
	private ImageView mCancel,mOk;
	
	private RelativeLayout mStartDateLayout,mEndDateLayout,mDaysLayout,mPeriodLayout;
	private EditText mDaysEdit,mPeriodEdit;
	
	/**
	 * The date the picker opens on; onClick sets these to today just before it shows a dialog.
	 */
	private int myYear, myMonth, myDay;
	/**
	 * Records which date row opened the dialog, so the shared date listener knows whether to set
	 * the start or the end.
	 */
	private int mSelectType;
	
	/**
	 * Local midnight of each picked day, in epoch milliseconds. 0 means not picked yet, and
	 * confirm rejects 0.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	/**
	 * 0 means missing; emptying an edit box and leaving it resets its value to 0.
	 */
	private int mMCDays = 0;
	private int mMCPeriod = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_secret_setting);

		mStartDate = (TextView)findViewById(R.id.input_start);
		mEndDate = (TextView)findViewById(R.id.input_end);
		mDays = (TextView)findViewById(R.id.input_days);
		mPeriod = (TextView)findViewById(R.id.input_period);

		mStartDateLayout = (RelativeLayout)findViewById(R.id.layout_input_start);
		mEndDateLayout = (RelativeLayout)findViewById(R.id.layout_input_end);
		mDaysLayout = (RelativeLayout)findViewById(R.id.layout_input_days);
		mPeriodLayout = (RelativeLayout)findViewById(R.id.layout_input_period);
		
		mBack = (RelativeLayout)findViewById(R.id.btn_back);
		// Both image buttons use this activity's onClick, which acts on the view id, not on the
		// field the view is stored in.
		mCancel = (ImageView)findViewById(R.id.btn_ok);
		mOk = (ImageView)findViewById(R.id.btn_cancel);
		
		mDaysEdit = (EditText)findViewById(R.id.edittext_days);
		mPeriodEdit = (EditText)findViewById(R.id.edittext_period);
		
		mStartDateLayout.setOnClickListener(this);
		mEndDateLayout.setOnClickListener(this);
		mDaysLayout.setOnClickListener(this);
		mPeriodLayout.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mOk.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		// While the box has focus its TextView label is hidden. Leaving the box empty brings the
		// label back and resets mMCDays to 0. Text that is not empty is parsed only on confirm.
		mDaysEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(mDaysEdit.getText().length()==0){
						mDays.setVisibility(View.VISIBLE);
						mMCDays = 0;
					}
				} else {
					mDays.setVisibility(View.GONE);
				}
			}

			});
		// The period box works the same way, with its own label and mMCPeriod.
		mPeriodEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(mPeriodEdit.getText().length()==0){
						mPeriod.setVisibility(View.VISIBLE);
						mMCPeriod = 0;
					}
				} else {
					mPeriod.setVisibility(View.GONE);
				}
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		// Today's date, which both date rows use as the dialog's starting date.
		final Calendar c = Calendar.getInstance();
		switch (v.getId()){
		// Back and cancel share one branch by falling through.
		case R.id.btn_back:
		case R.id.btn_cancel:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_ok:
			try {
				// A bad value in either box sends both to 0, so the prompt appears even when the
				// other box was valid.
				mMCDays = Integer.parseInt(mDaysEdit.getText().toString());
				mMCPeriod = Integer.parseInt(mPeriodEdit.getText().toString());
			} catch (NumberFormatException e) {
				// empty or invalid input is treated as missing, which leads to the prompt below
				mMCDays = 0;
				mMCPeriod = 0;
			}
			// Saves only when both dates are set, the start is strictly before the end, and both
			// numbers are non-zero. A start and end on the same day fail here, since both are
			// midnight of that day.
			if(mStartTime<mEndTime && mMCDays!=0 && mMCPeriod!=0 && mStartTime!=0 && mEndTime!=0){
				GirlUtility.setGirlData(this, mStartTime, mEndTime, mMCDays, mMCPeriod);
				GirlUtility.setIsSetting(this, true);
				// The picked dates and day count also become a one-entry list for savePassData.
				List<MCObject> list = new ArrayList<MCObject>();
				MCObject data = new MCObject();
				data.startTime = mStartTime;
				data.endTime = mEndTime;
				data.period = 0;
				data.days = mMCDays;
				list.add(data);
				GirlUtility.savePassData(this, list);
				// The diary starts before this screen finishes, so the form is not left under it
				// on the back stack.
				startActivity(new Intent(this,GirlDiaryActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			} else {
				// The toast asks the user to enter complete information.
				Toast.makeText(this, "請輸入完整資訊", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_input_start:
			mSelectType = R.id.layout_input_start;
			myYear = c.get(Calendar.YEAR);
			myMonth = c.get(Calendar.MONTH);
			myDay = c.get(Calendar.DAY_OF_MONTH);
			// The row id doubles as the dialog id. Managed dialogs are built by onCreateDialog
			// only on the first show of each id and reused afterwards, so the today values set
			// above only affect that first opening.
			showDialog(R.id.layout_input_start);
			break;
		case R.id.layout_input_end:
			mSelectType = R.id.layout_input_end;
			myYear = c.get(Calendar.YEAR);
			myMonth = c.get(Calendar.MONTH);
			myDay = c.get(Calendar.DAY_OF_MONTH);
			showDialog(R.id.layout_input_end);
			break;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id returns null, so no dialog is shown.
		switch (id) {
		case R.id.layout_input_start:
		case R.id.layout_input_end:
			return new DatePickerDialog(this, myDateSetListener, myYear,
					myMonth, myDay);
		}
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker picker, int y, int m, int d) {
			// The picker's month is 0-based: m is raised by one for the text and lowered again for
			// Calendar, so picker month 0 appears as "1" in the text.
			m+=1;
			String dateString = String.valueOf(y)+"/"+String.valueOf(m)+"/"+String.valueOf(d);
			Calendar c = Calendar.getInstance();
			// clear() zeroes the time fields, so the value is midnight of the chosen day and start
			// and end compare as whole days.
			c.clear();
			c.set(y, m-1, d);
			switch (mSelectType){
			case R.id.layout_input_end:
				// The end may not be in the future or before the start. While no start is picked,
				// mStartTime is 0, so any past end passes here and the order is checked again on
				// confirm.
				if(c.getTimeInMillis()<=System.currentTimeMillis() && c.getTimeInMillis()>=mStartTime){
					mEndTime = c.getTimeInMillis();
					mEndDate.setText(dateString);
				} else {
					// A rejected date keeps the previous value and text.
					Toast.makeText(GirlActivity.this, "請輸入正確月經結束時間", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_input_start:
				// The start only has to be today or earlier; a start after an end already picked
				// is not caught here, only on confirm.
				if(c.getTimeInMillis()<=System.currentTimeMillis()){
					mStartTime = c.getTimeInMillis();
					mStartDate.setText(dateString);
				} else {
					Toast.makeText(GirlActivity.this, "請輸入正確月經開始時間", Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

	};

}
