/*
 * Shows the booking screen and ties it to the member login. onCreate reads identifiers and title
 * from the Intent, registers LoginReceiver for the login-completed broadcast and shows a
 * Type1BookingView. When a login delivers an account, the receiver stores it, fills the booking
 * form and queues an UpdateFBInfoEvent. onStart reports a screen view, and onDestroy unregisters
 * the receiver.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.view.Type1BookingView;

public class BookingMainActivity extends BaseActivity {
    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String cid = "";
    private String title = "";

    Type1BookingView mBookingView;
    LinearLayout mLayout;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; the same instance must be
     * used for both calls.
     */
    LoginReceiver mLoginReceiver;

    @Override
    protected void onDestroy() {
        // Unregistering here, before super.onDestroy, matches the registration made in onCreate;
        // without it the receiver would stay registered after this activity is gone.
        unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        aid = i.getStringExtra("aid");
        moid = i.getStringExtra("moid");
        apid = i.getStringExtra("apid");
        cid = i.getStringExtra("cid");
        title = i.getStringExtra("title");

        mLoginReceiver = new LoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }

        mBookingView = new Type1BookingView(this, aid, moid, apid, cid);
        mBookingView.setTitle(title);
        setContentView(mBookingView);
        // super.onCreate runs last, after the receiver and the content view are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    public class LoginReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject account = (AccountObject) intent.getSerializableExtra("account");
                // A broadcast without an account skips all of this, so nothing is saved, shown or
                // sent.
                if (account != null) {
                    // Order matters here. The account is saved first, then pushed into the view
                    // and its fields refreshed, and only then is the server update queued with the
                    // account's card number.
                    LCRMUtility.setUserAccount(context, account);
                    mBookingView.setUserData(account);
                    mBookingView.updateUserData();

                    UpdateFBInfoEvent action = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num, "Test", null, null, null);
                    ConnectionService.getInstance().addAction(action);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("M016");
        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
