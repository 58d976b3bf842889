// Stand-in for the Facebook SDK's LoginManager. Plain sign-in stand-in: a login opens the
// stand-in login screen (com.facebook.FacebookActivity) for a result with request code 0xface;
// that screen answers "cancelled", so nobody is ever signed in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        // Kept but unread in this stub, unlike the SDK.
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored here; the SDK asks the user to grant them.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
                CallbackManager.LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    /** Signs the Facebook user out; nobody is signed in with the stand-in, so nothing changes. */
    public void logOut() {
    }
}
