/*
 * onCreate runs the parent's set-up and then gets the GoogleAnalytics instance once.
 * getDefaultTracker builds a tracker from the ga_trackingId resource on its first call and returns
 * that same tracker on every later call.
 */
package tw.dorlenor.com.a703;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's application class; screens cast getApplication() to it for the shared
 * analytics tracker.
 */
public class AnalyticsApplication extends AppMakerApplication {
	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sAnalytics = GoogleAnalytics.getInstance(this);
	}

	/**
	 * Gets the shared {@link Tracker}, creating it on first use.
	 */
	synchronized public Tracker getDefaultTracker() {
		// The method is synchronized, so two first callers cannot each create their own tracker.
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.string.ga_trackingId);
		}
		return sTracker;
	}
}
