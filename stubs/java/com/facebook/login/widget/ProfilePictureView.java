// Stand-in for the Facebook SDK's ProfilePictureView: a view usable in layouts that keeps the
// profile id it is given. The picture itself comes from Facebook, which is not reachable here,
// so the view stays empty.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

    private String profileId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
