// Stand-in for the Facebook SDK's login screen. Plain sign-in stand-in: no Facebook account can
// sign in here, so the screen closes at once and answers "cancelled" (RESULT_CANCELED).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
