/*
 * A SlidingDrawer that can be locked: while locked, onTouchEvent returns false so touches are not
 * consumed, and setLocked also calls the framework lock or unlock so the handle follows the same
 * state.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

public class CustomSlidingDrawer extends SlidingDrawer {
	private boolean locked = false;
	
	public CustomSlidingDrawer(Context context) {
		super(context, null, 0);
	}
	
    public CustomSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(locked){
    		return false;
    	}else{
    		return super.onTouchEvent(event);
    	}
    }

	public void setLocked(boolean locked) {
		this.locked = locked;
		// lock() and unlock() keep the drawer's own handle behaviour in step with the flag.
		if(locked) this.lock();
		else this.unlock();
	}
	
	public boolean isLocked(){
		return this.locked;
	}
}
