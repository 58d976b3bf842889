/*
 * Hosts a Type1MessageReplyView identified by the cid and ct_id extras together with aid, moid and
 * apid, and titles it from the title extra. As in the message list, a receiver for
 * LCRM.ACTION_LOGIN_COMPLETED lets the view sync once a login delivers an account. The receiver is
 * registered in onCreate and released in onDestroy.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRM;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.view.Type1MessageReplyView;

public class MessageReplyActivity extends BaseActivity
        implements View.OnClickListener {

    private String aid, moid, apid ,cid,ct_id, title;
    private Type1MessageReplyView mMsgListView;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as one for a receiver that was never registered,
        // is swallowed so that destruction still completes.
        try {
            unregisterReceiver(mLoginReceiver);
        }catch(Exception ex){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aid = this.getIntent().getStringExtra("aid");
        moid = this.getIntent().getStringExtra("moid");
        apid = this.getIntent().getStringExtra("apid");
        cid = this.getIntent().getStringExtra( "cid" );
        ct_id = this.getIntent().getStringExtra( "ct_id" );
        title = this.getIntent().getStringExtra("title");
        // The view receives all five identifiers and is set as the content before the receiver is
        // registered.
        mMsgListView = new Type1MessageReplyView(this, aid, moid, apid, cid, ct_id);
        mMsgListView.setTitle(title);
        setContentView(mMsgListView);
        //註冊會員的Broadcast
        IntentFilter mLoginFilter = new IntentFilter();
        mLoginFilter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mLoginReceiver, mLoginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mLoginReceiver, mLoginFilter);
        }
        // super.onCreate runs last, after the content view and the receiver are in place.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        // Registers this activity with the shared ConnectionService each time the screen comes
        // back to the front.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                //LCRM登入完成，取得帳號資料物件後由此傳來
                AccountObject account = (AccountObject) intent.
                        getSerializableExtra("account");
                if (account != null) {
                    //登入成功
                    mMsgListView.syncWithLCRM();
                }
            }
        }
    };
}
