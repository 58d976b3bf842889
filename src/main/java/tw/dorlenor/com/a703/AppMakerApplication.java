/*
 * At start-up, after the base set-up, it passes the application itself to Utility.init, before any
 * screen is created. activityStack is a plain static list that the screens share for as long as
 * the process lives.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import tw.dorlenor.com.a703.tool.Utility;

/**
 * The application: keeps the list of open map/house/topic screens (activityStack, which they add
 * themselves to and remove themselves from) and gives Utility the context for its settings.
 */
public class AppMakerApplication extends Application {

	public static List<Activity> activityStack = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.init(this);
	}
}
