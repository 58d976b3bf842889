/*
 * Shows a verify screen whose back and confirm buttons act identically: each sets RESULT_OK with
 * an empty intent, finishes, and plays the slide-right exit animation, so the calling activity
 * gets the same result from either button.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

public class NormalVerifyActivity extends Activity {
	private RelativeLayout mBack;
	private RelativeLayout mConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_verify);
		
		mBack = (RelativeLayout)this.findViewById(R.id.btn_back);
		mConfirm = (RelativeLayout)this.findViewById(R.id.btn_confirm);
		
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result is set before finish so that it is delivered to the activity that
				// started this one for a result.
				NormalVerifyActivity.this.setResult(RESULT_OK, intent);
				NormalVerifyActivity.this.finish();
				NormalVerifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
		mConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				NormalVerifyActivity.this.setResult(RESULT_OK, intent);
				NormalVerifyActivity.this.finish();
				NormalVerifyActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
		
	}

	
	
}
