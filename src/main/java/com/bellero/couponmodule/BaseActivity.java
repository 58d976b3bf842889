package com.bellero.couponmodule;

import android.app.Activity;

/**
 * Common base of the coupon module's screens; they draw their own title bars and use only the
 * Activity API.
 */
public class BaseActivity extends Activity {
}
