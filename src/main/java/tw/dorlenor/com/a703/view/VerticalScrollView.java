/*
 * Lets the parent intercept a touch only when the drag is mostly horizontal. Each touch-down asks
 * the parent not to intercept, and each move compares raw horizontal and vertical travel since the
 * previous move.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
	private int lastX = -1;
	private int lastY = -1;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private final static String TAG = "VerticalScrollView";

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:

			int dealtX = 0;
			int dealtY = 0;
			// Example: a move from (100,200) to (110,240) gives 10 and 40, so the parent stays
			// blocked, and ties go to the parent. lastX and lastY change only on moves, so a
			// gesture's first move is measured from the previous gesture's last point, or from -1.
			dealtX += Math.abs(x - lastX);
			dealtY += Math.abs(y - lastY);
			Log.i(TAG, "dealtX:=" + dealtX);
			Log.i(TAG, "dealtY:=" + dealtY);
			if (dealtX >= dealtY)
				getParent().requestDisallowInterceptTouchEvent(false);
			else
				getParent().requestDisallowInterceptTouchEvent(true);
			lastX = x;
			lastY = y;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
