/*
 * Hosts a Type1MessageListView built from the aid, moid and apid extras and keeps its login state
 * current. A receiver for LCRM.ACTION_LOGIN_COMPLETED is registered in onCreate and released in
 * onDestroy; when a login delivers an account, it tells the view to sync. onResume registers the
 * activity with ConnectionService and refreshes the view's login status, and onStart reports the
 * screen view to analytics.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1MessageListView;

public class MessageListActivity extends BaseActivity {


    /**
     * Read once from the launching Intent; any of these may be null if its extra is missing.
     */
    private String moid, aid, apid , title;
    private Type1MessageListView mMsgListView;
    private InterstitialAd interstitial;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aid = this.getIntent().getStringExtra("aid");
        moid = this.getIntent().getStringExtra("moid");
        apid = this.getIntent().getStringExtra("apid");
        title = this.getIntent().getStringExtra("title");
        //註冊會員的Broadcast
        IntentFilter mLoginFilter = new IntentFilter();
        mLoginFilter.addAction(LCRM.ACTION_LOGIN_COMPLETED );
        // From Android 13 a receiver must declare whether other apps may send to it.
        // RECEIVER_NOT_EXPORTED keeps it off limits to broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mLoginReceiver, mLoginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mLoginReceiver, mLoginFilter);
        }
        // The view is created here, before setContentView and super.onCreate, so it exists by the
        // time onResume and the receiver use it.
        mMsgListView = new Type1MessageListView(this, aid, moid, apid);
        mMsgListView.setTitle(title);
        setContentView(mMsgListView);

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, which pairs with the single registration in
        // onCreate.
        this.unregisterReceiver(mLoginReceiver);
    }

    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        // Refreshes the view in case the login state changed while this screen was not in front.
        mMsgListView.updateLoginStatus();
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((AnalyticsApplication) this.getApplication())
                .getDefaultTracker();
        t.setScreenName("M008"); //設置GA螢幕名稱

        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                //LCRM登入完成，取得帳號資料物件後由此傳來
                AccountObject account = (AccountObject) intent.
                        getSerializableExtra("account");
                // A login broadcast without an account extra is ignored.
                if (account != null) {
                    //登入成功
                    mMsgListView.syncWithLCRM();
                }
            }
        }
    };

}
