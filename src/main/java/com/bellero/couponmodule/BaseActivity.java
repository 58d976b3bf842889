/*
 * On every resume the screen passes itself to ConnectionService.setErrorMsg, so the service always
 * holds the screen most recently resumed.
 */
package com.bellero.couponmodule;

import android.app.Activity;

import com.bellero.couponmodule.connection.ConnectionService;

/**
 * Common base of the coupon module's screens; they draw their own title bars and use only the
 * Activity API. The screen in front shows the connection error dialog.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		ConnectionService.getInstance().setErrorMsg(this);
	}
}
