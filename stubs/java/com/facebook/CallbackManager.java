// Stand-in for the Facebook SDK's CallbackManager. Plain sign-in stand-in: it holds the login
// callback that LoginManager.registerCallback gives it, and a returned login screen result is
// reported to that callback as a cancel, since no Facebook sign-in exists here.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    /** Request code of the login screen that LoginManager starts. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private FacebookCallback<LoginResult> loginCallback;

    CallbackManager() {
    }

    /** Kept by LoginManager.registerCallback; the latest registration wins. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE)
            return false;
        if (loginCallback != null)
            loginCallback.onCancel();
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
