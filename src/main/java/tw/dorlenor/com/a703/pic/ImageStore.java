/*
 * Writes a bitmap as a JPEG file named by id into the app's external files directory, using a
 * two-thread pool. When done, it sends an empty message with what 0 to an optional Handler.
 */
package tw.dorlenor.com.a703.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageStore {
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);

    public static void putBitmap(final Context context, final String id, final Bitmap mBmp, final Handler mHandler) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(context.getExternalFilesDir(null), id);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // Quality 30 out of 100 gives up image fidelity for a smaller file.
                    mBmp.compress(Bitmap.CompressFormat.JPEG, 30, bos);
                    bos.flush();
                    bos.close();
                    // The message is sent only after the stream is flushed and closed, so the
                    // receiver can read the complete file.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}
