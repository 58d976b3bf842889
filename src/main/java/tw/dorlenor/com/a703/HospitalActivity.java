/*
 * Shows a Type1HospitalView built from the aid, moid, apid and cid intent extras and titled from
 * the title extra, and reports a screen view on every resume. A LoginReceiver is registered in
 * onCreate and removed in onDestroy. It listens for the login-completed broadcast, saves the
 * received account, passes it to the view and queues an UpdateFBInfoEvent on the shared
 * ConnectionService.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.Type1HospitalView;

public class HospitalActivity extends BaseActivity{
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String title = "";

	LinearLayout mLayout;
	Type1HospitalView mHospitalView;
	private InterstitialAd interstitial;
	LoginReceiver mLoginReceiver;

	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;

	/**
	 * Gets the shared {@link Tracker}, creating it on first use.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.string.ga_trackingId);
		}
		return sTracker;
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; keeping the receiver in mLoginReceiver lets the
		// same instance be removed here.
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");

		mLoginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
		// From API 33 the flag form is used with RECEIVER_NOT_EXPORTED, so broadcasts sent by
		// other apps are not delivered; older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, filter);
		}
		
		mHospitalView = new Type1HospitalView(this, aid, moid, apid, cid);
		mHospitalView.setTitle(title);
		setContentView(mHospitalView);
		
		sAnalytics = GoogleAnalytics.getInstance(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);

		super.onResume();

		// Get tracker.
		Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		// Set screen name.
		t.setScreenName("M019");

		// userId is only attached when an account is stored; with none, the hit is sent without
		// it.
		if(LCRMUtility.getUserAccount(this)!=null)
			t.set("userId", LCRMUtility.getUserAccount(this).card_num);

		t.set("aid", "703");

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	public class LoginReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)){
				AccountObject data = (AccountObject)intent.getSerializableExtra("account");
				// An intent without an account extra is ignored, leaving the stored account and
				// the view unchanged.
				if(data!=null){
					LCRMUtility.setUserAccount(context, data);
					mHospitalView.setUserData(data);
					UpdateFBInfoEvent event  = new UpdateFBInfoEvent(context,Utility.getAID(),Utility.getWMID(),data.card_num,"Test", null,null,null);
					ConnectionService.getInstance().addAction(event);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
