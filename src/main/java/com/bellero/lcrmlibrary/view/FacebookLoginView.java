/*
 * Compound view that inflates the Facebook login layout into itself and sets up its LoginButton to
 * request the email read permission. A click listener on that button calls LoginManager.logOut.
 * setUpdateListener only stores the Handler, and isLogin reports a flag that nothing in this class
 * sets, so it returns false.
 */
package com.bellero.lcrmlibrary.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.bellero.lcrmlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookLoginView extends RelativeLayout {

    public static final int STATUS_LOGIN = 0;
    public static final int STATUS_LOGOUT = 1;

    Context mContext;
    LoginButton mLoginButton, mLogoutButton;

    TextView facebook_name;
    boolean islogin = false;
    boolean isShow = true;
    ProfilePictureView mPictureView;

    Handler mHandler;

    public boolean isLogin(){
        return islogin;
    }

    public void setUpdateListener(Handler handler) {
        this.mHandler = handler;
    }

    public FacebookLoginView(Context context) {
        // Delegates to the two-argument constructor, which does all inflation and button setup.
        this(context, null);
        mContext = context;
    }

    public FacebookLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this RelativeLayout, so
        // findViewById on this view can find the button.
        layoutInflater.inflate(R.layout.view_facebook_login, this,
                true);
        mLogoutButton = (LoginButton)findViewById(R.id.facebook_login);
        List<String> permis = new ArrayList<>();
        permis.add("email");
        // Only the email read permission is requested when this button starts a login.
        mLogoutButton.setReadPermissions(permis);

        mLogoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logOut();
            }
        });
    }

    public void updateView(){

    }

}
