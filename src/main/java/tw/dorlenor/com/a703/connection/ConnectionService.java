/*
 * Runs connection events on a shared pool of worker threads and reports connection failures to the
 * user as a toast. The constructor records itself as the shared instance that getInstance returns,
 * and getInstance builds one if none exists. Both addAction overloads do the same job for the two
 * event types: the event's post() runs on one of five pool threads, and further events wait in a
 * queue. pushErrorMsg needs an activity set through setErrorMsg beforehand; without one it shows
 * nothing.
 */
package tw.dorlenor.com.a703.connection;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.event.ConnectionEvent;
import tw.dorlenor.com.a703.connection.event.ConnectionPostEvent;

public class ConnectionService {
    /**
     * Holds the most recently constructed instance.
     */
    private static ConnectionService mConnectionService = null;
    private static final int MAX_CONNECTION = 5;//最多允許同時進行的連線數
    private Executor mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
    Activity mActivity;
    /**
     * Replaced on every pushErrorMsg call and only touched on the UI thread.
     */
    private Toast mToast;

    public ConnectionService() {
        mConnectionService = this;
    }


    public static ConnectionService getInstance() {
        if (mConnectionService == null) new ConnectionService();
        return mConnectionService;
    }

    /**
     * The Thread object serves only as a Runnable; the pool thread calls its run().
     */
    public void addAction(final ConnectionEvent event) {
        mConnectionPool.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                event.post();
        }}));
    }

    public void addAction(final ConnectionPostEvent event) {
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
     * Posts to the stored activity's UI thread because callers are pool threads.
     */
    public void pushErrorMsg(final ConnectionEvent event) {         //顯示連線錯誤toast
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new toast is made on every call and replaces mToast, so the visibility
                    // check below looks at the new toast. A toast that the system draws has no view.
                    mToast = Toast.makeText(mActivity, R.string.dialog_connect_err, Toast.LENGTH_LONG);
                    if(mToast == null || mToast.getView() == null || mToast.getView().getWindowVisibility() != View.VISIBLE){
                        mToast.show();
                    }
                }
            });
        }
    }


}
