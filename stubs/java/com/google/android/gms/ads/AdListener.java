// Stand-in for Google Mobile Ads' AdListener (ad events; every method does nothing unless the
// caller overrides it). Google ads cannot be had here: plain stand-in.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
