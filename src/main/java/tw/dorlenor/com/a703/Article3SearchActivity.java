/*
 * Shows topic search results. onCreate copies six identifiers, including the search text, from the
 * launching Intent into a Type1Article3SearchListView and shows it as the content view. onResume
 * hands the activity to ConnectionService again.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1Article3SearchListView;

public class Article3SearchActivity extends BaseActivity {
    /**
     * These empty-string defaults are overwritten in onCreate by getStringExtra, which yields null
     * for any absent extra, so the view can still receive nulls.
     */
    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String cid = "";
    private String clt_id = "";
    private String search = "";

    private Type1Article3SearchListView mTopicListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        aid = i.getStringExtra("aid");
        moid = i.getStringExtra("moid");
        apid = i.getStringExtra("apid");
        cid = i.getStringExtra("cid");
        clt_id = i.getStringExtra("clt_id");
        search = i.getStringExtra("search");
        mTopicListView = new Type1Article3SearchListView(this, aid, moid, apid,cid,clt_id,search);
        setContentView(mTopicListView);
    }

    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

}
