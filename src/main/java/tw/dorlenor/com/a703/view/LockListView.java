/*
 * A ListView whose lock flag sends each touch event to the last view passed to addHeaderView
 * instead of the list, so the list neither scrolls nor handles taps while the header stays
 * interactive. With no header added, locking has no effect. The remaining overrides only log and
 * defer to ListView.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import tw.dorlenor.com.a703.tool.BelleRoLog;

public class LockListView extends ListView{

	public LockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	boolean lock = false;
	public void setLock(boolean _lock){
		lock = _lock;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		BelleRoLog.e("dispatchTouch");
		if(lock){
			BelleRoLog.e("Lock");
			// Only the most recently added header receives forwarded events.
			if(headerView!=null){
				BelleRoLog.e("headerView");
				return headerView.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	View headerView;
	
	@Override
	public void addHeaderView(View v) {
		this.headerView = v;
		super.addHeaderView(v);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		BelleRoLog.e("on Touch");
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		BelleRoLog.e("scroll");
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
