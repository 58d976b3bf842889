// Stand-in for Google Analytics' GoogleAnalytics (the analytics service cannot be had here): one
// instance per process that hands out trackers; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker for the configuration resource with this id. */
    public Tracker newTracker(int configResId) {
        // configResId is ignored; the library configures the tracker from it.
        return new Tracker();
    }
}
