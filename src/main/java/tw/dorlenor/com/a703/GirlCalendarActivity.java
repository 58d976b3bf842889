/*
 * Shows a month calendar with arrows that step back and forward and update a "年/月" header. A tap
 * on a date toasts that date, and the back button finishes the activity with a slide-out
 * animation. From GirlUtility's cycle length, bleeding days and cycle start, onCreate derives four
 * phase anchors. setTips then uses them to pick the tip image for the current moment.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.dorlenor.com.a703.tool.GirlUtility;
import tw.dorlenor.com.a703.view.CalendarView;

public class GirlCalendarActivity extends Activity {
	
	/**
	 * Equals 86,400,000 ms. The product is computed in int, and it fits because it is below 2^31.
	 */
	private static final long DAY_MS = 1000 * 60 * 60 * 24;
	
	private static final long KEYPERIOD = 7;//7日的旺季
	private static final long GOLDENPERIOD = 7;//7日的黃金點
	private static final long RELAXPERIOD = 7;//7日的休息點
	
	private SimpleDateFormat format;
	
	// 画日历
	private CalendarView calendar;
	private ImageView calendarLeft, calendarRight;
	private TextView calendarCenter;
	private ImageView tips;	
	private RelativeLayout mTipsLayout;
	private RelativeLayout mBack;
	
	private Calendar mCurCal;
	
	private int mMCPeriod = 0;
	private int mMCDays = 0;
	
	private long mCurMCStart;
	private long mCurKeyDay;
	private long mCurGoldenPeriodStart;
	private long mCurOvulatoryTime; //排卵期
	private long mCurRelaxPeriodStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_girl_calendar);
		format = new SimpleDateFormat("yyyy-MM-dd");
		// 画日历
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false); // 是否开启多选
		calendarLeft = (ImageView) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageView) findViewById(R.id.calendarRight);
		tips = (ImageView) findViewById(R.id.tip_info);
		mTipsLayout = (RelativeLayout) findViewById(R.id.tip_layout);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		
		mCurCal = Calendar.getInstance();
		mCurCal.setTimeInMillis(System.currentTimeMillis());
		
		calendar.setCalendarData(mCurCal.getTime());
		// The header assumes the returned text has the year and month as its first two
		// "-"-separated parts. The same split is repeated after each arrow click.
		String[] strs = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(strs[0]+"年" + strs[1]+"月");

		// 监听所选中的日期
		calendarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] strs = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(strs[0]+"年" + strs[1]+"月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] strs = calendar.clickRightMonth().split("-");
				calendarCenter.setText(strs[0]+"年" + strs[1]+"月");
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date startTime, Date endTime,
					Date selectTime) {
				if (calendar.isSelectMore()) {
					Toast.makeText(getApplicationContext(),
							format.format(startTime) + "到" + format.format(endTime),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							format.format(selectTime), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		mMCPeriod = GirlUtility.getPeriod(this);
		// A stored period of 0 would make every % in setTips throw ArithmeticException, so
		// mMCPeriod must be positive.
		mMCDays = GirlUtility.getMCDays(this);
		
		mCurMCStart = GirlUtility.getStartTime(this);
		mCurKeyDay = mCurMCStart - KEYPERIOD * DAY_MS;
		// The mMCPeriod terms cancel, so ovulation is always 14 days before the cycle start S.
		// With S as the start, the golden phase begins at S−21 days, the relax phase at S−13 days,
		// and the key day at S−7 days, whatever the cycle length.
		mCurOvulatoryTime = mCurMCStart - mMCPeriod * DAY_MS + (mMCPeriod - 14) * DAY_MS;
		mCurGoldenPeriodStart = mCurOvulatoryTime - GOLDENPERIOD * DAY_MS;
		mCurRelaxPeriodStart = mCurOvulatoryTime + DAY_MS;
		
		setTips(System.currentTimeMillis());
		
	}
	
	/**
	 * Checks the phases in this order, and the first match wins: bleeding days, golden, relax,
	 * key. Each check counts whole days since its anchor, modulo mMCPeriod, so every window
	 * repeats each cycle. With period 28 and 5 days: S+2 days gives day_16, S+10 gives 31%28=3, so
	 * day_18. S+20 gives 33%28=5, so day_19. S+25 gives 32%28=4, so day_17.
	 */
	void setTips(long timeStamp){
		
		if(timeStamp > mCurMCStart){
			if((((timeStamp - mCurMCStart)/ DAY_MS) % mMCPeriod >= 0) && (((timeStamp - mCurMCStart)/ DAY_MS) % mMCPeriod < mMCDays)){				
				tips.setImageResource(R.drawable.day_16);
				tips.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		if(timeStamp > mCurGoldenPeriodStart){
			// The golden window's width is KEYPERIOD, which has the same value of 7 as
			// GOLDENPERIOD.
			if((((timeStamp - mCurGoldenPeriodStart)/ DAY_MS) % mMCPeriod >= 0) && (((timeStamp - mCurGoldenPeriodStart)/ DAY_MS) % mMCPeriod < KEYPERIOD)){				
				tips.setImageResource(R.drawable.day_18);
				tips.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		// This test is guarded by mCurMCStart, not the relax anchor. So before the cycle start
		// only the golden and key windows can match.
		if(timeStamp > mCurMCStart){
			if((((timeStamp - mCurRelaxPeriodStart)/ DAY_MS) % mMCPeriod >= 0) && (((timeStamp - mCurRelaxPeriodStart)/ DAY_MS) % mMCPeriod < RELAXPERIOD)){				
				tips.setImageResource(R.drawable.day_19);
				tips.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		if(timeStamp >= mCurKeyDay){
			if((((timeStamp - mCurKeyDay)/ DAY_MS) % mMCPeriod >= 0) && (((timeStamp - mCurKeyDay)/ DAY_MS) % mMCPeriod < KEYPERIOD)){			
				tips.setImageResource(R.drawable.day_17);
				tips.setVisibility(View.VISIBLE);
				return;
			}
		}
		
		// When no window matches, tips is still made visible with whatever image it already has.
		tips.setVisibility(View.VISIBLE);
	}
}
