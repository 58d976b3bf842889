// Stand-in for the Facebook SDK's AccessTokenTracker. Plain sign-in stand-in: the current token
// never changes (nobody signs in), so the tracker is never called back.
package com.facebook;

public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
