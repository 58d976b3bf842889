/*
 * onCreate passes the aid, moid, apid and cid extras to the branch view and sets its title.
 * onResume hands this screen to ConnectionService for error messages. onStart sends a screen view
 * named "M022" to the analytics tracker with aid "703", and with the card number as userId when an
 * account is signed in.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.NewCartBranchView;

/**
 * Branch picker of the third shopping cart (module 22 with shopcar3_show_store "1"). The whole
 * screen is a NewCartBranchView; it is a FragmentActivity because the view finds its map
 * fragment through this activity.
 */
public class NewShoppingCartActivity extends FragmentActivity {
	private NewCartBranchView mBranchView;
	/**
	 * Each starts as "", but becomes null if its extra is missing, because getStringExtra returns
	 * null in that case.
	 */
	private String aid = "", moid = "", apid = "", cid = "", title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = this.getIntent().getStringExtra("aid");
		moid = this.getIntent().getStringExtra("moid");
		apid = this.getIntent().getStringExtra("apid");
		cid = this.getIntent().getStringExtra("cid");
		title = this.getIntent().getStringExtra("title");
		mBranchView = new NewCartBranchView(this, aid, moid, apid, cid);
		mBranchView.setTitle(title);
		this.setContentView(mBranchView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the screen first, so the slide-right transition applies to
		// its closing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		t.setScreenName("M022");
		// userId is set only when an account is signed in.
		if(LCRMUtility.getUserAccount(this)!=null)
			t.set("userId",LCRMUtility.getUserAccount(this).card_num);
		t.set("aid","703");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
