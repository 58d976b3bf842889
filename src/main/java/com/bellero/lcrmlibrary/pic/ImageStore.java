/*
 * Encodes a bitmap as JPEG at quality 30 into a file named by key in the app's external files
 * directory, on a two-thread pool, then sends the Handler an empty message with what 0. The caller
 * returns at once, so completion is signalled only through the handler. An IOException is printed
 * and no message is sent.
 */
package com.bellero.lcrmlibrary.pic;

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
    private static ExecutorService executorService = Executors
            .newFixedThreadPool(2);

    public static void putBitmap(final Context context, final String key,
                                 final Bitmap bitmap, final Handler handler) {

        executorService.submit(new Runnable() {

            @Override
            public void run() {

                try {
                    File file = new File(context.getExternalFilesDir(null),
                            key);
                    BufferedOutputStream str = new BufferedOutputStream(
                            new FileOutputStream(file));
                    // The compress result is not checked, so the message is sent even if encoding
                    // returned false.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, str);
                    str.flush();
                    str.close();

                    if (handler != null) {
                        // 发送Handler
                        handler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }
}
