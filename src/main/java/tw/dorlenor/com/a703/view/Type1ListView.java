/*
 * Extends ListView with a fixed header and footer row and a pull-down stretch effect. onScroll
 * records whether the list is at its top. onTouchEvent then tracks a downward drag from there,
 * grows the header's top padding by a third of the drag distance, and snaps the padding back to 0
 * on release. All touch events are still passed to ListView, so normal scrolling keeps working.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import tw.dorlenor.com.a703.R;

public class Type1ListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "listview";

	/**
	 * state is either DONE (idle) or TOP_PULL_To_REFRESH (a pull is in progress).
	 */
	private static final int DONE = 3;
	private static final int TOP_PULL_To_REFRESH = 1;
	/**
	 * Damping factor for the pull: 90 px of finger travel gives 30 px of header padding.
	 */
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout headView;

	private boolean isRecored;

	private int startY;
	private int firstItemIndex;
	/**
	 * Holds the visible item count passed to onScroll, not an index.
	 */
	private int lastItemIndex;

	private int state;
	private boolean isBack;

	private LinearLayout bottomView;
	Context mContext;
	

	public Type1ListView(Context context) {
		super(context);
		mContext = context;
		init(mContext);
	}

	public Type1ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(mContext);
	}
	
	protected void onSizeChanged(int w,int h,int oldw, int oldh) { super.onSizeChanged(w, h, oldw, oldh); };

	private void init(Context context) {

		// A transparent cache color hint keeps the list from drawing an opaque background while it
		// scrolls.
		setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
		inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.view_type1_header, null);
		bottomView = (LinearLayout) inflater.inflate(R.layout.view_type1_bottom, null);

		// Header and footer are added as non-selectable rows.
		addFooterView(bottomView, null, false);
		measureView(headView);
		headView.setPadding(0, 0, 0, 0);

		headView.invalidate();

		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		state = DONE;
	}

	public void removeHeaderFoot() {
		removeHeaderView(headView);
		removeFooterView(bottomView);
	}

	public void onScroll(AbsListView view, int firstVisiableItem, int visbleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
		// firstItemIndex is 0 only when the header row is the first visible item. A pull can start
		// only then.
		lastItemIndex = visbleItemCount;
	}

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the pull start point once per gesture, and only at the top of the list.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}

			break;
		case MotionEvent.ACTION_UP:

			// Releasing during a pull returns the header to zero padding and scrolls back to the
			// first row.
			if (state == TOP_PULL_To_REFRESH) {

				state = DONE;
				headView.setPadding(0, 0, 0, 0);
				setSelection(0);

			}
			isRecored = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();

			// A drag that reaches the top mid-gesture starts its pull from the current finger
			// position.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}

			if (isRecored) {

				// Only a downward move from startY starts a pull. Moving back above startY
				// afterwards gives a negative padding.
				if (state == DONE && tempY - startY > 0) {
					state = TOP_PULL_To_REFRESH;

				}

				if (state == TOP_PULL_To_REFRESH) {
					// Header padding follows the pull distance, damped by RATIO
					int padding= (tempY - startY) / RATIO;
					headView.setPadding(0, padding, 0, 0);
				}

			}
			break;
		}

		// Always delegates, so ListView scrolling and clicks run alongside the pull.
		return super.onTouchEvent(event);

	}

	/**
	 * Measures the header before it is added: the width comes from its layout params against a
	 * zero-size parent, and the height is exact when positive, otherwise unconstrained.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
