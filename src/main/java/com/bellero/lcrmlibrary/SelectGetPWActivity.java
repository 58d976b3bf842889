/*
 * Lets the user choose how to recover a password: the email and phone buttons each open
 * GetPasswordActivity with a mode extra, 0 for email and 1 for phone, under request code 1001.
 * When that screen returns RESULT_OK this one also finishes, so the user goes straight back past
 * the chooser.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class SelectGetPWActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mBtnBack;
	private RelativeLayout mBtnEmail;
	private RelativeLayout mBtnPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_getpw);
		
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnEmail = (RelativeLayout) findViewById(R.id.btn_email);
		mBtnPhone = (RelativeLayout) findViewById(R.id.btn_phone);
		mBtnBack.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
		mBtnPhone.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result keeps the chooser open for another attempt.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
			// Back slides out downward, unlike the sideways slide used when opening a recovery
			// screen.
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		} else if (view.getId() == R.id.btn_email) {
			Intent intent = new Intent(SelectGetPWActivity.this, GetPasswordActivity.class); 
			intent.putExtra("mode", 0);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (view.getId() == R.id.btn_phone) {
			Intent intent = new Intent(SelectGetPWActivity.this, GetPasswordActivity.class); 
			intent.putExtra("mode", 1);
			startActivityForResult(intent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
