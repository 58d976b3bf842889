/*
 * Draws a month as a header row of weekday names over 42 day cells, and turns taps into a chosen
 * day or day range. mMonth holds the 1st of the shown month, and setCalendarData and the month
 * buttons move it and redraw. onDraw sets the cell size that onTouchEvent reuses, so taps do
 * nothing before the first draw. Both count cells from firstCell, so a cell is the same day when
 * drawn and when tapped.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import tw.dorlenor.com.a703.tool.GirlUtility;

/**
 * Month grid of the women's calendar: a row of weekday names and six weeks. Days are coloured by
 * the same phase rules as GirlCalendarActivity.setTips (period, golden, relax, key; the first
 * match wins), read from GirlUtility. A tap selects a day; with setSelectMore(true) two taps give
 * a start and an end.
 */
public class CalendarView extends View {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	// 月經期, 黃金期, 休息期, 旺季 (same order as the legend day_16, day_18, day_19, day_17)
	private static final int COLOR_PERIOD = Color.parseColor("#f7a1b5");
	private static final int COLOR_GOLDEN = Color.parseColor("#fde58a");
	private static final int COLOR_RELAX = Color.parseColor("#b9e4c9");
	private static final int COLOR_KEY = Color.parseColor("#fcc79a");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar mMonth = Calendar.getInstance();
	private Date mSelectDate, mStartDate, mEndDate;
	private boolean mSelectMore = false;
	private OnItemClickListener mListener;
	private float mCellWidth, mCellHeight;

	public interface OnItemClickListener {
		void OnItemClick(Date startTime, Date endTime, Date selectTime);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Shows the month of the given date. */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		invalidate();
	}

	/** "yyyy-M" of the month shown. */
	public String getYearAndmonth() {
		return mMonth.get(Calendar.YEAR) + "-" + (mMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view is 6/7 as tall as it is wide: 700 px wide gives 600 px,
		// so cells are 100 px wide and about 86 px high.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width * 6 / 7;
		setMeasuredDimension(width, height);
	}

	// The first cell of the grid: the Sunday on or before the 1st of the month.
	private Calendar firstCell() {
		Calendar c = (Calendar) mMonth.clone();
		// If the 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so the grid starts three
		// days earlier; a month whose 1st is a Sunday starts the grid on the 1st itself.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCellWidth = getWidth() / 7f;
		// Seven rows make a header and six weeks; 42 cells hold even a 31-day month that starts on
		// a Saturday.
		mCellHeight = getHeight() / 7f;
		mPaint.setTextSize(mCellHeight * 0.4f);

		mPaint.setColor(Color.DKGRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], mCellWidth * (i + 0.5f), mCellHeight * 0.65f, mPaint);
		}

		int period = GirlUtility.getPeriod(getContext());
		int days = GirlUtility.getMCDays(getContext());
		long start = GirlUtility.getStartTime(getContext());
		Calendar today = Calendar.getInstance();
		Calendar c = firstCell();
		for (int i = 0; i < 42; i++) {
			float left = mCellWidth * (i % 7);
			float top = mCellHeight * (i / 7 + 1);
			int color = phaseColor(c, start, period, days);
			if (color != 0) {
				mPaint.setColor(color);
				canvas.drawRect(left + 2, top + 2, left + mCellWidth - 2, top + mCellHeight - 2, mPaint);
			}
			// The outline is drawn after the fill so it shows, and the style goes back to FILL for
			// the text and the next cell.
			if (isSelected(c)) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(3);
				mPaint.setColor(Color.parseColor("#e0457b"));
				canvas.drawRect(left + 2, top + 2, left + mCellWidth - 2, top + mCellHeight - 2, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
			}
			boolean inMonth = c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
			boolean isToday = dayKey(c) == dayKey(today);
			mPaint.setColor(isToday ? Color.RED : (inMonth ? Color.BLACK : Color.LTGRAY));
			mPaint.setFakeBoldText(isToday);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), left + mCellWidth / 2,
					top + mCellHeight * 0.65f, mPaint);
			mPaint.setFakeBoldText(false);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Returns the fill colour of a day, or 0 for no fill, which is also the answer whenever period
	 * is not positive or start is 0.
	 */
	private int phaseColor(Calendar day, long start, int period, int days) {
		if (period <= 0 || start == 0)
			return 0;
		Calendar s = Calendar.getInstance();
		s.setTimeInMillis(start);
		Calendar t = (Calendar) day.clone();
		// Copies start's time of day onto the day, so the divisions below count days from the same
		// clock time.
		t.set(Calendar.HOUR_OF_DAY, s.get(Calendar.HOUR_OF_DAY));
		t.set(Calendar.MINUTE, s.get(Calendar.MINUTE));
		t.set(Calendar.SECOND, s.get(Calendar.SECOND));
		t.set(Calendar.MILLISECOND, s.get(Calendar.MILLISECOND));
		long time = t.getTimeInMillis();
		long keyDay = start - 7 * DAY_MS;
		long ovulatory = start - 14 * DAY_MS;
		long golden = ovulatory - 7 * DAY_MS;
		long relax = ovulatory + DAY_MS;
		// Each test repeats every period days from its anchor: with period 28 and days 5, a day 30
		// days after start gives 30 % 28 = 2, which is below 5, so it is a period day.
		if (time >= start && ((time - start) / DAY_MS) % period < days)
			return COLOR_PERIOD;
		if (time >= golden && ((time - golden) / DAY_MS) % period < 7)
			return COLOR_GOLDEN;
		if (time >= start && ((time - relax) / DAY_MS) % period < 7)
			return COLOR_RELAX;
		if (time >= keyDay && ((time - keyDay) / DAY_MS) % period < 7)
			return COLOR_KEY;
		return 0;
	}

	/**
	 * In range mode a lone start selects just that day until an end is chosen, and the range
	 * includes both ends.
	 */
	private boolean isSelected(Calendar c) {
		if (mSelectMore && mStartDate != null) {
			int day = dayKey(c);
			return day >= dayKey(toCal(mStartDate))
					&& day <= dayKey(toCal(mEndDate != null ? mEndDate : mStartDate));
		}
		return mSelectDate != null && dayKey(c) == dayKey(toCal(mSelectDate));
	}

	private static Calendar toCal(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	private static int dayKey(Calendar c) {
		// DAY_OF_YEAR is at most 366, so year * 1000 + day is unique for each calendar day and
		// orders days across years.
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mCellWidth > 0) {
			int col = (int) (event.getX() / mCellWidth);
			// The -1 removes the header row: with 86 px cells, y = 250 gives 2 - 1 = 1, the second
			// week.
			int row = (int) (event.getY() / mCellHeight) - 1;
			if (row < 0 || row > 5 || col < 0 || col > 6)
				return true;
			Calendar c = firstCell();
			c.add(Calendar.DAY_OF_MONTH, row * 7 + col);
			mSelectDate = c.getTime();
			if (mSelectMore) {
				// A tap after both start and end are set begins a new range; a second tap earlier
				// than the start is swapped in, so the start is always the earlier day.
				if (mStartDate == null || mEndDate != null) {
					mStartDate = mSelectDate;
					mEndDate = null;
				} else if (mSelectDate.before(mStartDate)) {
					mEndDate = mStartDate;
					mStartDate = mSelectDate;
				} else {
					mEndDate = mSelectDate;
				}
			} else {
				mStartDate = mSelectDate;
				mEndDate = mSelectDate;
			}
			invalidate();
			if (mListener != null) {
				// The listener always gets a non-null end, which falls back to the start while a
				// range is half chosen.
				mListener.OnItemClick(mStartDate, mEndDate != null ? mEndDate : mStartDate, mSelectDate);
			}
		}
		return true;
	}
}
