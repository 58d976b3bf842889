/*
 * Shows one album screen. onCreate reads the album identifiers and the title from the launching
 * Intent and hands them to a Type1AlbumView, which becomes the whole content view. Every onResume
 * reports a screen view to the analytics tracker.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1AlbumView;

public class AlbumActivity extends BaseActivity {
    private static final String TAG = "LO";
    private Type1AlbumView mAlbumView;
    private String aid;
    private String moid;
    private String apid;

    private String title;
    private AdView mAdView;
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra arrives as null and goes to the view unchanged, because no defaults are
        // applied here.
        Intent i = getIntent();
        aid = i.getStringExtra("aid");
        moid = i.getStringExtra("moid");
        apid = i.getStringExtra("apid");
        title = i.getStringExtra("title");

        mAlbumView = new Type1AlbumView(this, aid, moid, apid);
        mAlbumView.setTitle(title);
        setContentView(mAlbumView);
    }

    @Override
    protected void onResume() {
        // Hands the shared ConnectionService this activity on every resume, so whichever screen
        // resumed last is the one it holds.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("M004");
        // The account is looked up twice. userId is set only when an account exists; otherwise the
        // hit is sent without it.
        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
