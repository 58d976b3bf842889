// Stand-in for Google Mobile Ads' AdRequest (a request for an ad; carries nothing here).
// Google ads cannot be had here: plain stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code for "no ad to show", the answer every ad load gets from the stand-in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
