// Stand-in for the Facebook SDK's AccessToken (the Facebook SDK cannot be had here). Plain sign-in
// stand-in: nobody is ever signed in with Facebook, so there is never a current token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    /** The token of the signed-in Facebook user: always null, since the stand-in signs nobody in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
