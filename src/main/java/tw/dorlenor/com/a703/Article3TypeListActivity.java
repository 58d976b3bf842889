/*
 * Shows the category list. onCreate builds a Type1Article3TypeListView from the Intent's
 * identifiers and title. onResume hands the activity to ConnectionService, and onStart reports a
 * screen view.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1Article3TypeListView;

public class Article3TypeListActivity extends BaseActivity {
    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String title = "";
    private Type1Article3TypeListView mTypeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        aid = i.getStringExtra("aid");
        moid = i.getStringExtra("moid");
        apid = i.getStringExtra("apid");
        title = i.getStringExtra("title");

        mTypeListView = new Type1Article3TypeListView(this, aid, moid, apid);
        mTypeListView.setTitle(title);
        setContentView(mTypeListView);
    }

    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hit is sent from onStart rather than onResume, so it fires when the screen becomes
        // visible, not when the screen only regains focus.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("M015");
        // userId is set only when a stored account exists, and the aid field always gets the same
        // fixed value.
        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
