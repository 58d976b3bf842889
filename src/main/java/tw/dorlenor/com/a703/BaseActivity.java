package tw.dorlenor.com.a703;

import android.app.Activity;

/**
 * Common base of the app's screens; nothing beyond Activity is used.
 */
public class BaseActivity extends Activity {
}
