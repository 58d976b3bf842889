/*
 * Lays every adapter item out as a child in one row and scrolls by shifting them all left by
 * mCurrentX. Adapter changes set mDataChanged, and the next measure or layout rebuilds every
 * child. Layout then clamps mCurrentX to 0..mMaxX and places the children. Drags change mCurrentX
 * directly, flings run mScroller, and layout keeps posting itself until the fling ends.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways (drag and fling). It holds one child per
 * adapter item. Taps are detected here, in dispatchTouchEvent, because the rows may consume their
 * own touches, and reported to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Scroll offset in pixels from the first child's left edge; it is clamped only in onLayout.
	 */
	private int mCurrentX = 0;
	private int mMaxX = 0;
	/**
	 * Item to bring to the left edge at the next layout; -1 means none.
	 */
	private int mPendingSelection = -1;
	private boolean mDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mCurrentX = 0;
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position starts at the left edge (as far as the row allows).
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Every item gets a new view with nothing recycled, so all items exist as children at
			// once.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
			mDataChanged = false;
		}
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed pixel width is kept; WRAP_CONTENT and MATCH_PARENT are negative, so they let
			// the child take its natural width.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, params.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Covers data changes that arrive after onMeasure: the children are rebuilt and measured
		// at the current size before they are placed.
		if (mDataChanged) {
			fillChildren();
			mDataChanged = false;
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Three 200 px children in a 400 px view give mMaxX = 200; content narrower than the view
		// gives 0, so the row cannot scroll.
		mMaxX = Math.max(0, total - (right - left));

		// The offset is the summed width of the items before it: position 2 gives 400 px, which
		// the clamp below cuts to mMaxX.
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			int x = 0;
			for (int i = 0; i < mPendingSelection; i++) {
				x += getChildAt(i).getMeasuredWidth();
			}
			mCurrentX = x;
			mPendingSelection = -1;
		}
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));

		int x = -mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}

		// Each layout advances the fling one step and posts the next step, until the scroller
		// finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first and the detector sees it afterwards, so taps on rows that
		// handle their own touches still reach onSingleTapConfirmed; returning true keeps the rest
		// of the gesture coming here.
		super.dispatchTouchEvent(ev);
		mGesture.onTouchEvent(ev);
		return true;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling; returning true lets the detector report the scroll, fling or
			// tap that follows.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which moves the row further along;
			// onLayout clamps the result.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has negative velocity but must
			// raise the offset; the scroller is bounded to 0..mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
