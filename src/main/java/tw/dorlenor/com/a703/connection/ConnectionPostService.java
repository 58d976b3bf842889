/*
 * Runs ticket-post network events off the UI thread and can offer the user a retry dialog. One
 * shared instance holds a fixed pool of worker threads. addAction hands an event's post() to that
 * pool, so at most five posts run together and later ones wait in the pool's queue. setErrorMsg
 * stores the activity that pushErrorMsg later uses to show the dialog, so it must be called first
 * or no dialog appears.
 */
package tw.dorlenor.com.a703.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.event.ConnectionTicketPostEvent;

public class ConnectionPostService {
    /**
     * Set by the constructor, so it always refers to the most recently built instance.
     */
    private static ConnectionPostService mConnectionService = null;
    private static final int MAX_CONNECTION = 5;//最多允許同時進行的連線數
    private Executor mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
    Activity mActivity;

    public ConnectionPostService() {
        mConnectionService = this;
    }


    /**
     * Builds an instance only when none exists yet; the constructor stores itself in the static
     * field that is read here.
     */
    public static ConnectionPostService getInstance() {
        if (mConnectionService == null) new ConnectionPostService();
        return mConnectionService;
    }

    /**
     * The Thread wrapper is never started; the pool thread calls its run(), so the event's post()
     * runs on that pool thread.
     */
    public void addAction(final ConnectionTicketPostEvent event) {
        mConnectionPool.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                event.post();
        }}));
    }

    public void setErrorMsg(Activity activity) {
        mActivity = activity;
    }

    /**
     * Does nothing when no activity was set. The dialog is built on that activity's UI thread
     * because callers run on pool threads.
     */
    public void pushErrorMsg(final ConnectionTicketPostEvent event) {         //顯示連線錯誤dialog
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getResources().getString(R.string.dialog_title))
                            .setMessage(mActivity.getResources().getString(R.string.dialog_connect_err))
                            .setPositiveButton(mActivity.getResources().getString(R.string.dialog_reconnect), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reconnect resubmits the same event object through the shared
                                    // instance, so its post() runs again with the same form
                                    // fields.
                                    ConnectionPostService.getInstance().addAction(event);
                                }
                            })
                            .setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            });
        }
    }


}
