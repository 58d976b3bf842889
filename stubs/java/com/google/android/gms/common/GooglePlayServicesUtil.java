// Stand-in for Google Play services' GooglePlayServicesUtil (Play services cannot be had here).
// The stand-in Maps classes work without Play services, so the check answers "available".
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** Result code for "Play services are available and usable". */
    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
