/*
 * Runs queued work on a JobIntentService worker thread. enqueueWork submits an Intent under the
 * fixed JOB_ID, and onHandleWork logs it and toasts its "label" extra, or the Intent's own text
 * when that extra is missing. It then logs five ticks one second apart. Toasts go through a
 * Handler created when the service object is built, so they are shown on that thread rather than
 * on the worker thread.
 */
package tw.dorlenor.com.a703;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.Toast;

/**
 * An implementation of JobIntentService that runs its work
 * as a simple series of log messages.
 */
public class FCMJobIntentService extends JobIntentService {
    /**
     * Every Intent enqueued through this class uses this one job id.
     */
    static final int JOB_ID = 1002;
    final Handler mHandler = new Handler();

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FCMJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i("FCMJobIntentService", "Executing work: " + intent);
        String label = intent.getStringExtra("label");
        if (label == null) {
            label = intent.toString();
        }
        toast("Executing: " + label);
        // Each item takes about five seconds. An interrupt only ends the current sleep early, and
        // the loop still runs all five ticks.
        for (int i = 0; i < 5; i++) {
            Log.i("FCMJobIntentService", "Running service " + (i + 1)
                    + "/5 @ " + SystemClock.elapsedRealtime());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        Log.i("FCMJobIntentService", "Completed service @ " + SystemClock.elapsedRealtime());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast is posted after the service is torn down, using the Handler rather than the
        // finished worker thread.
        toast("All work complete");
    }

    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FCMJobIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
