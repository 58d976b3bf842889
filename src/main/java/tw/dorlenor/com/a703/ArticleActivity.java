/*
 * Shows a single article. onCreate picks one of three Type1ArticleView constructors according to
 * which identifiers the launching Intent carries, sets the title and makes the view the content.
 * onResume hands the activity to ConnectionService and reports a screen view.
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
import tw.dorlenor.com.a703.view.Type1ArticleView;

public class ArticleActivity extends BaseActivity {
	private Type1ArticleView mArticleView;
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String cid = "";
	private String clt_id = "";
	private String cl_id = "";
	private String title = "";

	private InterstitialAd interstitial;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		aid = i.getStringExtra("aid");
		moid = i.getStringExtra("moid");
		apid = i.getStringExtra("apid");
		cid = i.getStringExtra("cid");
		clt_id = i.getStringExtra("clt_id");
		cl_id = i.getStringExtra("cl_id");
		title = i.getStringExtra("title");
		// The choice depends only on whether cid and clt_id are null. For example, cid "12" with
		// no clt_id uses the five-argument form, and cid "12" with clt_id "3" also passes clt_id
		// and cl_id. With no cid at all the code falls to the four-argument form even when clt_id
		// is present.
		if (cid != null && clt_id == null) {
			mArticleView = new Type1ArticleView(this, aid, moid, apid, cid);
		} else if (cid != null && clt_id != null) {
			mArticleView = new Type1ArticleView(this, aid, moid, apid, cid,
					clt_id, cl_id);
		} else {
			mArticleView = new Type1ArticleView(this, aid, moid, apid);
		}

		mArticleView.setTitle(title);
		setContentView(mArticleView);
	}

	@Override
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();

		// As in the other screens, userId is added only when LCRMUtility returns an account.
		Tracker t = ((AnalyticsApplication) getApplication())
				.getDefaultTracker();
		t.setScreenName("M001");
		if (LCRMUtility.getUserAccount(this) != null) {
			t.set("userId", LCRMUtility.getUserAccount(this).card_num);
		}
		t.set("aid", "703");
		t.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
