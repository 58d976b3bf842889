/*
 * Shows the recommended-link list view for the article ids passed in the starting intent, titled
 * from the "title" extra.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1RecoLinkListView;

/**
 * Recommended links module: lists the links and opens the tapped one.
 */
public class RecoLinkActivity extends BaseActivity {

	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String title = "";
	private Type1RecoLinkListView mRecoLinkView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra comes back as null and replaces the empty-string default, so the view
		// may receive nulls.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		title = getIntent().getStringExtra("title");

		mRecoLinkView = new Type1RecoLinkListView(this, aid, moid, apid);
		mRecoLinkView.setTitle(title);
		setContentView(mRecoLinkView);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the shared ConnectionService is handed this activity each time
		// it returns to the front.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
