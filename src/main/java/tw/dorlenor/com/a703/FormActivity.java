/*
 * Shows a Type1FormView built from the aid, moid, apid and title extras of the launching Intent.
 * Each time the activity resumes, it points ConnectionService's error messages at itself. On start
 * it sends an "M012" screen-view hit to the application's tracker, adding the user's card number
 * when an account is stored.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1FormView;

public class FormActivity extends BaseActivity {
	
	/**
	 * getStringExtra returns null for an absent extra, so these "" defaults are replaced by null
	 * in that case.
	 */
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
    private Type1FormView mFormView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");
		
        mFormView = new Type1FormView(this, aid, moid, apid);
        mFormView.setTitle(title);
        setContentView(mFormView);
	}
	
	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
    @Override
  	public void onStart() {
  		super.onStart();
  		
  		Tracker t = ((AnalyticsApplication) this.getApplication()).getDefaultTracker();
  		t.setScreenName("M012");
  		// When getUserAccount returns null, userId is left as it was on the shared tracker.
  		if(LCRMUtility.getUserAccount(this)!=null)
  			t.set("userId", LCRMUtility.getUserAccount(this).card_num); 
  	    t.set("aid", "703");
  		t.send(new HitBuilders.ScreenViewBuilder().build());
  	}

}
