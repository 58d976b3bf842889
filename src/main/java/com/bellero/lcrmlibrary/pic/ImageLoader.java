/*
 * Resolves an image for a URL through three tiers on a shared worker pool: the memory cache, then
 * the file cache, then a network download. All tiers are keyed by the text after the URL's last
 * slash. Results reach the caller's callback through a Handler bound to the calling thread. A
 * successful download is stored in both caches before it is delivered, while a failure is
 * delivered without caching.
 */
package com.bellero.lcrmlibrary.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private static ExecutorService executorService = Executors
            .newFixedThreadPool(3);

    public static void getPicBitmap(final Context context, final String url,
                                    final LoadCallback callback) {

        // new Handler() binds to the calling thread's Looper and throws if that thread has none,
        // so getPicBitmap must be called from a Looper thread such as the main thread.
        final Handler mHandler = new Handler();
        final String id = url.substring(url.lastIndexOf("/") + 1);

        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = MemoryCache.getInstance().getBitmap(id);

                if (bitmap != null) {
                    // A delay of 0 just queues the callback on the handler's thread, like post.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            callback.result(LoadCallback.LOAD_SUCCESS,
                                    id,bitmap);
                        }
                    }, 0);
                } else {
                    // A file-cache hit is delivered without being added to MemoryCache, so the
                    // next request for it reads the file again.
                    final Bitmap result_bitmpp = FileCache.getInstance(context)
                            .getBitmap(id);
                    if (result_bitmpp == null) {

                        // DownloadPic.getPic calls this wrapper synchronously on the worker
                        // thread. Caching therefore happens off the handler thread, and only the
                        // delivery to the caller's callback is posted.
                        LoadCallback loadCallback = new LoadCallback() {

                            @Override
                            public void processing(int progress) {
                                super.processing(progress);
                            }

                            @Override
                            public void result(final int status, final String id,
                                               final Object object) {
                                if (status == LoadCallback.LOAD_SUCCESS) {
                                    MemoryCache.getInstance().putBitmap(
                                            id, (Bitmap) object);
                                    FileCache.getInstance(context).putBitmap(id,
                                            (Bitmap) object);
                                }
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        callback.result(status,id,
                                                object);
                                    }
                                });

                            }
                        };
                        DownloadPic.getPic(url, loadCallback);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.result(LoadCallback.LOAD_SUCCESS,
                                        id, result_bitmpp);
                            }
                        }, 0);
                    }
                }

            }
        });

    }
}
