/*
 * Hosts a Type1MapListView built from the aid, moid and apid extras and titled by the title extra.
 * The activity sits in AppMakerApplication.activityStack from onCreate to onDestroy. Each start
 * sends an analytics screen view named M004, tagged with aid 703 and, when an LCRM account is
 * stored, its card number as userId.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1MapListView;

public class MapListActivity extends FragmentActivity {
	private Type1MapListView mMapListView;
	private InterstitialAd interstitial;
	private String aid = "", moid = "", apid = "", title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must be matched by the removal in onDestroy, or the stack keeps a reference to this
		// finished activity.
		AppMakerApplication.activityStack.add(this);
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		title = this.getIntent().getStringExtra("title");
		mMapListView = new Type1MapListView(this, aid, moid, apid);
		mMapListView.setTitle(title);
		this.setContentView(mMapListView);

	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AppMakerApplication.activityStack.remove(this);
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		// Set screen name.
		t.setScreenName("M004");
		// userId is set only when a stored account exists.
		if(LCRMUtility.getUserAccount(this)!=null)
			t.set("userId",LCRMUtility.getUserAccount(this).card_num);
		t.set("aid","703");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
}
