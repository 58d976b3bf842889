/*
 * List view whose footer works as a pull-up-to-load-more control. onScroll tracks how far the
 * visible rows reach; a touch with the footer shown records a start Y. Each move then runs a state
 * machine on the upward drag divided by RATIO, growing the footer's bottom padding and changing
 * its text. Releasing past the threshold switches to REFRESHING and calls the listener, and only
 * onRefreshComplete returns the list to DONE.
 */
package com.bellero.lcrmlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.R;

/**
 * <br>
 * refresh 上拉刷新<br>
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "listview";

    /**
     * Footer states; changeHeaderViewByState maps each of the first four to footer text and
     * padding.
     */
    private final static int PULL_To_REFRESH = 1;
    private final static int RELEASE_To_REFRESH = 0;
    private final static int REFRESHING = 2;
    private final static int DONE = 3;
    private final static int LOADING = 4;

    /**
     * Drag divisor: the footer grows one pixel for every RATIO pixels of finger movement, so a 90
     * px upward drag adds 30 px.
     */
    private final static int RATIO = 3;

    private LayoutInflater inflater;

    private LinearLayout bottomView;

    private ProgressBar progressBar;
    private TextView tipsTextview;

    /**
     * Measured once in init from the unattached footer; the height is both the release threshold
     * in scaled pixels and the base of the padding while dragging.
     */
    private int headContentHeight;
    private int headContentWidth;

    /**
     * Y where the current gesture started, meaningful only while isRecored is true.
     */
    private int startY;
    private int state;

    /**
     * Set once per gesture when the footer is first seen under the finger; reset on ACTION_UP so
     * the next gesture records a fresh start.
     */
    private boolean isRecored;

    private int lastItemIndex;// 当前ListView中最后一个Item的索引
    private boolean isRefreshable;// 标记，当前是否可以刷新
    /**
     * Set on the PULL to RELEASE switch so changeHeaderViewByState can tell a return to PULL; both
     * of its branches show the same text.
     */
    private boolean isBack;

    private OnRefreshListener refreshListener;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // behind rows while scrolling.
        setCacheColorHint(0);
        inflater = LayoutInflater.from(context);
        bottomView = (LinearLayout) inflater.inflate(R.layout.view_head,
                null);

        progressBar = (ProgressBar) bottomView
                .findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) bottomView
                .findViewById(R.id.head_tipsTextView);

        // The footer is not attached yet, so it is measured by hand to learn its natural size
        // before any layout pass.
        measureView(bottomView);

        headContentHeight = bottomView.getMeasuredHeight();
        headContentWidth = bottomView.getMeasuredWidth();

        bottomView.setPadding(0, 0, 0, 0);

        bottomView.invalidate();
        // Added in the constructor, before any setAdapter call, as a footer with no data that
        // cannot be selected.
        addFooterView(bottomView, null, false);
        // The list listens to its own scrolling to keep lastItemIndex current for onTouchEvent.
        setOnScrollListener(this);

        // Starts idle and refreshable, so dragging works even before a listener is set.
        state = DONE;
        isRefreshable = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // One past the last visible position; it equals the adapter count only when the footer is
        // on screen.
        lastItemIndex = firstVisibleItem + visibleItemCount;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    BelleRoLog.e("list Size:" + getAdapter().getCount());
                    // With 10 rows plus the footer the count is 11; first visible 5 and 6 visible
                    // gives lastItemIndex 11, so this gesture is recorded.
                    if (lastItemIndex == getAdapter().getCount() && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                        Log.v(TAG, "");
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // A release during REFRESHING or LOADING leaves the state unchanged.
                    if (state != REFRESHING && state != LOADING) {
                        // Released before crossing the threshold: back to DONE, which collapses
                        // the footer padding, and the next if no longer matches.
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                            Log.v(TAG,
                                    "");
                        }
                        // Released past the threshold: enters REFRESHING and calls the listener
                        // once.
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();
                            Log.v(TAG,
                                    "");
                        }
                    }

                    isRecored = false;
                    isBack = false;

                    break;

                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();

                    // Covers gestures that began higher up and scrolled to the end: the first move
                    // with the footer visible becomes the start point.
                    if (!isRecored && lastItemIndex == getAdapter().getCount()) {
                        isRecored = true;
                        startY = tempY;
                    }
                    // startY - tempY is positive for an upward drag; the checks below compare it,
                    // integer-divided by RATIO, with headContentHeight.
                    if (state != REFRESHING && isRecored && state != LOADING) {
                        // 保证在推动的过程中，当前的位置一直是在底部
                        Log.v(TAG,
                                "status: " + state);
                        if (state == RELEASE_To_REFRESH) {

                            // Keeps the list scrolled to its end while the finger moves.
                            setSelection(getAdapter().getCount());

                            // Pulled back under the threshold but still upward: with height 60, a
                            // 150 px drag gives 50, which is under 60, so the state drops to PULL.
                            if (((startY - tempY) / RATIO < headContentHeight)
                                    && (startY - tempY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();

                                Log.v(TAG,
                                        "");
                            }
                            // 一下子推到顶
                            else if ((startY - tempY) <= 0) {
                                // The finger is at or below where it started, so the pull is
                                // cancelled.
                                state = DONE;
                                changeHeaderViewByState();

                                Log.v(TAG,
                                        "");
                            }
                        }
                        if (state == PULL_To_REFRESH) {

                            Log.v(TAG,
                                    "");

                            setSelection(getAdapter().getCount());

                            // With height 60, a 200 px drag gives 200 / 3 = 66, which is over 60,
                            // so the footer switches to the release text.
                            if (((startY - tempY) / RATIO) > headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();
                                Log.v(TAG,
                                        "");
                            }
                            else if ((startY - tempY) >= 0) {
                                // A drag from 0 up to the threshold lands here, and the DONE check
                                // below turns any positive drag straight back into PULL; a
                                // downward drag leaves PULL as it is.
                                state = DONE;
                                changeHeaderViewByState();
                                Log.v(TAG,
                                        "");
                            }
                        }
                        // done
                        if (state == DONE && (startY - tempY) > 0) {
                            // Any upward movement from idle starts a pull.
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                        if (state == PULL_To_REFRESH) {
                            // The padding is the footer height plus the scaled drag: 60 + 150 / 3
                            // = 110 px of bottom space.
                            bottomView.setPadding(0, 0, 0,
                                    1 * (headContentHeight)
                                            + (startY - tempY) / RATIO);

                        }

                        // padding
                        if (state == RELEASE_To_REFRESH) {
                            bottomView.setPadding(0, 0, 0,
                                    1 * (headContentHeight)
                                            + (startY - tempY) / RATIO);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Updates the footer widgets for the current state; REFRESHING and DONE also reset the padding
     * to 0, removing the space added while dragging.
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
                // 是由RELEASE_To_REFRESH状态转变来的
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
                tipsTextview.setText(getContext().getString(R.string.list_refreshing));
                break;
            case DONE:
                bottomView.setPadding(0, 0, 0, 0);

                progressBar.setVisibility(View.GONE);
                tipsTextview.setText(getContext().getString(R.string.list_get_more));
                break;
        }
    }

    /**
     * Setting a listener also turns refreshing back on after an earlier setRefreshable(false).
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    /**
     * @param isRefreshable true:能刷新，显示提示文字;false:不能刷新,隐藏提示文字.
     */
    public void setRefreshable(boolean isRefreshable) {
        // When false, onTouchEvent skips the state machine and only the ListView's own touch
        // handling runs.
        this.isRefreshable = isRefreshable;

        if (isRefreshable) {
            tipsTextview.setText(getContext().getString(R.string.list_get_more));
            tipsTextview.setVisibility(VISIBLE);
        } else {
            tipsTextview.setText("");
            tipsTextview.setVisibility(GONE);
        }
    }

    /**
     * The owner must call this when the work started by onRefresh ends; until then the state stays
     * REFRESHING and drags do nothing.
     */
    public void onRefreshComplete() {
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * Without a listener the footer still enters REFRESHING and stays there until
     * onRefreshComplete.
     */
    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // 此处是“估计”headView的width以及height
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED, so the child gets an exact width only when its params
        // give a fixed size; otherwise its width is unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT, WRAP_CONTENT or 0 are
        // measured unconstrained, which yields the natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Takes only a BaseAdapter; because a footer exists, getAdapter afterwards returns a wrapping
     * adapter whose count includes the footer row, which the touch checks rely on.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }
}
