/*
 * Makes the one-argument setCurrentItem always animate; callers of the two-argument form still
 * choose for themselves.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager of the home screens: a ViewPager whose page changes (setCurrentItem from the
 * auto-play timer) scroll smoothly.
 */
public class SmoothViewPager extends ViewPager {

	public SmoothViewPager(Context context) {
		super(context);
	}

	public SmoothViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, true);
	}
}
