/*
 * Extends ListView with a pull-up footer. Upward drags past the last row move a state machine from
 * DONE to PULL_To_REFRESH to RELEASE_To_REFRESH, and lifting the finger in RELEASE_To_REFRESH
 * switches to REFRESHING and calls the OnRefreshListener. changeHeaderViewByState sets the
 * footer's text, progress bar and padding for each state. Drags are ignored while REFRESHING, so
 * the owner must call onRefreshComplete once loading ends.
 */
package com.bellero.couponmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellero.couponmodule.R;
import com.bellero.couponmodule.tool.BelleRoLog;

public class RefreshableListView extends ListView implements OnScrollListener {
	private static final String TAG = "listview";

	private static final int DONE = 3;
	private static final int LOADING = 4;

	/**
	 * Drag distance is divided by this, so the footer grows by a third of the finger's travel.
	 */
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private LinearLayout bottomView;

	/**
	 * Index just past the last visible row; it equals the adapter count at the very bottom,
	 * because the adapter returned by getAdapter() also counts the footer.
	 */
	private int lastItemIndex;
	private int startY;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;

	private static final int REFRESHING = 2;

	private int state;
	/**
	 * Whether startY has been recorded for the current gesture; both it and isBack are cleared on
	 * ACTION_UP.
	 */
	private boolean isRecored;
	private boolean isRefreshable;
	private boolean isBack;
	private int headContentWidth;
	/**
	 * The footer's measured natural height, used as the pull threshold and as the base of its
	 * bottom padding.
	 */
	private int headContentHeight;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private OnRefreshListener refreshListener;

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A transparent cache color hint keeps rows from being drawn over a solid fill while
		// scrolling.
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);

		bottomView = (LinearLayout) inflater.inflate(R.layout.view_head, null);
		progressBar = (ProgressBar) bottomView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) bottomView
				.findViewById(R.id.head_tipsTextView);

		// The footer is inflated without a parent, so it is measured by hand to learn its height
		// before layout.
		measureView(bottomView);
		headContentHeight = bottomView.getMeasuredHeight();
		headContentWidth = bottomView.getMeasuredWidth();
		bottomView.setPadding(0, 0, 0, 0);
		bottomView.invalidate();
		// The footer is added during construction, so it comes before any setAdapter call, as
		// older platforms require; false makes it non-selectable.
		this.addFooterView(bottomView, null, false);
		this.setOnScrollListener(this);
		state = DONE;
		isRefreshable = true;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItemIndex = firstVisibleItem + visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Each event still reaches ListView afterwards, so normal scrolling works alongside pull
	 * tracking.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				BelleRoLog.e("list Size:" + this.getAdapter().getCount());
				if (lastItemIndex == this.getAdapter().getCount()
						&& !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					Log.v(TAG, "上拉更新");
				}

				break;
			case MotionEvent.ACTION_UP:

				// A release below the threshold cancels back to DONE; a release beyond it starts a
				// refresh.
				if (state != REFRESHING && state!= LOADING){
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
						Log.v(TAG,"更新完畢\u05f4\u032c");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
						Log.v(TAG, "更新中");
					}

				}

				isRecored = false;
				isBack = false;

				break;
			case MotionEvent.ACTION_MOVE:

				int tempY = (int) event.getY();

				// Tracking can also begin mid-gesture, when a drag that started higher up reaches
				// the bottom.
				if (!isRecored && lastItemIndex == this.getAdapter().getCount()) {
					isRecored = true;
					startY = tempY;
				}

				if (state != REFRESHING && isRecored && state!= LOADING) {
					Log.v(TAG, "status: " + state);
					// With headContentHeight 60 and startY 500, tempY 300 gives 200/3 = 66 > 60,
					// so the state is RELEASE_To_REFRESH. Moving back to 350 gives 150/3 = 50 and
					// returns to PULL_To_REFRESH. Reaching 500 or below gives DONE.
					if (state == RELEASE_To_REFRESH) {

						this.setSelection(this.getAdapter().getCount());
						if ((((startY - tempY) / RATIO < headContentHeight) && (startY
								- tempY > 0))) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							Log.v(TAG, "上拉更新");
						}
						else if (startY - tempY <= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "更新完畢");
						}

					}

					if (state == PULL_To_REFRESH) {
						Log.v(TAG, "上拉中");
						this.setSelection(this.getAdapter().getCount());
						// Within the threshold this sets DONE, but the DONE check below turns it
						// straight back into PULL_To_REFRESH while the finger is above startY, so
						// DONE sticks only at zero drag.
						if ((startY - tempY) / RATIO > headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							Log.v(TAG, "放開更新");
						} 

						else if (startY - tempY >= 0) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "更新完畢\u032c");
						}
					}

					if (state == DONE) {
						if (startY - tempY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					// Padding starts at the full footer height and grows by a third of the drag:
					// height 60 and a 90-pixel drag give 90.
					if (state == PULL_To_REFRESH) {
						bottomView.setPadding(
								0,
								0,
								0,
								headContentHeight
										* 1
										+ (startY - tempY)
										/ RATIO);
					}
					if (state == RELEASE_To_REFRESH) {
						bottomView.setPadding(
								0,
								0,
								0,
								headContentHeight
										* 1
										+ (startY - tempY)
										/ RATIO);
					}
				}

				break;
			}
		}
		return super.onTouchEvent(event);
	}


	/**
	 * REFRESHING and DONE reset the footer padding to 0; the two pull states hide the progress bar
	 * and show a tip.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
		
			tipsTextview.setText(getContext().getString(
					R.string.list_refresh));
		
			
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			

			
			if (isBack) {
				isBack = false;
				
				tipsTextview.setText(getContext().getString(
						R.string.list_up_refresh));
			} else {
						tipsTextview.setText(getContext().getString(
						R.string.list_up_refresh));
						
			}
			break;

		case REFRESHING:
			bottomView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
		
			tipsTextview.setText(getContext().getString(
					R.string.list_refreshing));
			
			break;
		case DONE:
			bottomView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.GONE);
			
			tipsTextview.setText(getContext().getString(R.string.list_get_more));
		
			
			break;
		}
	}

	/**
	 * Also re-enables pull tracking; footer visibility is changed only by setRefreshable.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
	
	/**
	 * Disabling hides the whole footer and stops onTouchEvent from tracking pulls.
	 */
	public void setRefreshable(boolean isRefreshable){
		this.isRefreshable = isRefreshable;
		if(isRefreshable){
			tipsTextview.setText(getContext().getString(R.string.list_get_more));
			tipsTextview.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
		}else{
			tipsTextview.setText("");
			tipsTextview.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns to DONE so later drags are tracked again; without this call the view stays in
	 * REFRESHING.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();

	}

	/**
	 * With no listener nothing loads, yet the state stays REFRESHING until onRefreshComplete.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * A parent spec of 0 is UNSPECIFIED, so the width is unconstrained; the height is exact only
	 * for a positive layout height, otherwise the view reports its natural size.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
}
