/*
 * Application subclass that installs the support multidex loader as soon as its base context is
 * attached.
 */
package tw.dorlenor.com.a703;

import android.app.Application;
import android.content.Context;

public class MultiDex extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);

    }
}
