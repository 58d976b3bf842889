/*
 * Hosts a Type1SearchListView as its entire content, built from the four search values passed in
 * the launching Intent, and makes itself ConnectionService's error-message target whenever it
 * comes to the front.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1SearchListView;

public class SearchListActivity extends BaseActivity {
	private String aid = "";
	private String moid = "";
	private String apid = "";
	private String search = "";
	private Type1SearchListView mSearchListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getStringExtra returns null for an absent extra, so these "" defaults are replaced with
		// null when the caller omits a key.
		aid = getIntent().getStringExtra("aid");
		moid = getIntent().getStringExtra("moid");
		apid = getIntent().getStringExtra("apid");
		search = getIntent().getStringExtra("search");
		mSearchListView = new Type1SearchListView(this, aid, moid, apid, search);
		
		setContentView(mSearchListView);
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume so that connection errors are reported through this activity
		// while it is visible.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
}
