/*
 * Inflates view_hospital_list_item into itself, so the layout's views become this RelativeLayout's
 * children; both constructors do this.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import tw.dorlenor.com.a703.R;

/**
 * One clinic time slot: time_text, content_text and the hospital_bg selection mark
 * (hospitail_unselect until the slot is tapped).
 */
public class HospitalTimeItemView extends RelativeLayout {

	public HospitalTimeItemView(Context context) {
		super(context);
		init(context);
	}

	public HospitalTimeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true adds the inflated root as a child here instead of returning it detached.
		inflater.inflate(R.layout.view_hospital_list_item, this, true);
	}
}
