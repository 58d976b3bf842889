/*
 * Runs connection events on a shared pool of five worker threads and shows a retry dialog when an
 * event gives up. getInstance lazily creates one instance; addAction runs an event's post and
 * addExchangeAction its exchangePost, each on a pool thread. setErrorMsg must be given a live
 * Activity for pushErrorMsg to show anything, and the dialog's retry button queues the same event
 * again through addAction.
 */
package com.bellero.lcrm.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.bellero.lcrm.connection.event.ConnectionEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectionService {

	private static ConnectionService mConnectionService;
	private final static int MAX_CONNECTION = 5;
	private Executor mConnectionPool;
	Activity mActivity;

	public ConnectionService() {
		mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
		// Any later construction replaces the shared instance and starts a new pool.
		mConnectionService = this;
	}

	public static ConnectionService getInstance() {
		if (mConnectionService == null)
			mConnectionService = new ConnectionService();

		return mConnectionService;
	}

	public void addAction(final ConnectionEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			public void run() {

				// Pool threads are reused and Looper.prepare throws if the thread already has a
				// looper, so it is prepared only once per thread.
				if ( Looper.myLooper() == null )
				{
					Looper.prepare();
				}
				event.post();
			}
		}));
	}
	
	public void addExchangeAction(final ConnectionEvent event) {
		mConnectionPool.execute(new Thread(new Runnable() {
			public void run() {

				if ( Looper.myLooper() == null )
				{
					Looper.prepare();
				}
				event.exchangePost();
			}
		}));
	}

	public void setErrorMsg(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Called from pool threads, so the dialog is built through runOnUiThread; with no Activity set
	 * the error is dropped.
	 */
	public void pushErrorMsg(final ConnectionEvent event) {

		if (mActivity != null) {

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(mActivity)
							.setTitle("注意")
							.setMessage(
									"連線錯誤")
							.setPositiveButton(
									"重新連線",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getInstance().addAction(event);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});
		}

	}

}
