/*
 * Resolves an image on a three-thread pool: it tries the memory cache, then the file cache, then a
 * network download. The outcome is delivered to the caller's callback on the thread that made the
 * request. Downloaded bitmaps are stored in both caches on the worker thread before the callback
 * is posted.
 */
package tw.dorlenor.com.a703.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static void getPicBitmap(final Context context, final String id, final LoadCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so getPicBitmap must be
        // called from a thread that has one. Every result is posted back through this Handler.
        final Handler mHandler = new Handler();
        final String id_ = id.substring(id.lastIndexOf("/") + 1);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = MemoryCache.getInstance().getBitmap(id_);
                if (bitmap == null) {
                    // A hit in the file cache is returned without being copied into the memory
                    // cache.
                    final Bitmap result_bitmpp = FileCache.getInstance(context).getBitmap(id_);
                    if (result_bitmpp != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.result(LoadCallback.LOAD_SUCCESS, id_, result_bitmpp);
                            }
                        }, 0);
                    } else {
                        LoadCallback callback_ = new LoadCallback() {
                            @Override
                            public void result(int state, String id, Object object) {
                                if (state == LoadCallback.LOAD_SUCCESS) {
                                    // Here id is the segment that DownloadPic extracted, which
                                    // equals id_, so later lookups find the stored entries.
                                    MemoryCache.getInstance().putBitmap(id, (Bitmap) object);
                                    FileCache.getInstance(context).putBitmap(id, (Bitmap) object);
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.result(state, id, object);
                                    }
                                });
                            }

                            @Override
                            public void processing(int per) {
                                super.processing(per);
                            }
                        };
                        // The download runs synchronously on this pool thread, so at most three
                        // fetches or cache reads run at once.
                        DownloadPic.getPic(id, callback_);
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.result(LoadCallback.LOAD_SUCCESS, id_, bitmap);
                        }
                    }, 0);
                }
            }
        });
    }
}
