/*
 * Shows the comment list for one topic and follows the user's login. onCreate registers a receiver
 * for the login-completed broadcast and builds a Type1Article3CommentListView from the Intent's
 * identifiers. onResume refreshes the view's login state, and onDestroy unregisters the receiver.
 * The receiver and the view are shared fields across these callbacks, so the view must exist
 * before a login broadcast or a resume uses it.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1Article3CommentListView;

public class Article3TopicCommentActivity extends BaseActivity {

    private String aid = "";
    private String moid = "";
    private String apid = "";
    private String cid = "";
    private String cl_id = "";
    LinearLayout mLayout;
    Type1Article3CommentListView mReplyView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver, and this activity with
        // it, would stay registered.
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds this activity to the static activityStack on the application class before anything
        // else in onCreate.
        AppMakerApplication.activityStack.add(this);
        Intent i = getIntent();
        aid = i.getStringExtra("aid");
        moid = i.getStringExtra("moid");
        apid = i.getStringExtra("apid");
        cid = i.getStringExtra("cid");
        cl_id = i.getStringExtra("cl_id");
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        // From Android 13 an export flag is required at registration. Not exported means
        // broadcasts from other apps are not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }

        mReplyView = new Type1Article3CommentListView(this, aid, moid, apid,cid,cl_id);
        setContentView(mReplyView);
        // super.onCreate runs last here, after the receiver and the content view are set up.
        super.onCreate(savedInstanceState);
    }

    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject account = (AccountObject) intent.getSerializableExtra("account");
                // Only a broadcast that carries an account triggers a resync of the comment view;
                // a null account is ignored.
                if (account != null) {
                    mReplyView.syncWithLCRM();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        mReplyView.updateLoginStatus();
        super.onResume();
    }


}
