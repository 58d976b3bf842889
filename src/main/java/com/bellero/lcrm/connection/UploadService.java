/*
 * Runs upload events on its own fixed pool of three threads, apart from ConnectionService's pool;
 * getInstance lazily creates the single instance.
 */
package com.bellero.lcrm.connection;

import com.bellero.lcrm.connection.event.UploadEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UploadService {

	private static UploadService mUploadService;
	private final static int MAX_CONNECTION = 3;
	private Executor mUploadPool;

	public UploadService() {
		mUploadPool = Executors.newFixedThreadPool(MAX_CONNECTION);
		mUploadService = this;
	}

	public static UploadService getInstance() {
		if (mUploadService == null)
			mUploadService = new UploadService();

		return mUploadService;
	}

	public void addAction(final UploadEvent event) {
		mUploadPool.execute(new Thread(new Runnable() {
			public void run() {
				// Unlike ConnectionService, no Looper is prepared on the worker thread.
				event.post();
			}
		}));
	}
}
