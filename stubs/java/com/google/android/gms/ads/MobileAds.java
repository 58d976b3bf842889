// Stand-in for Google Mobile Ads' MobileAds. Google ads cannot be had here: plain stand-in, the
// start-up call does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
