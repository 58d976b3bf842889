/*
 * Fetches an image URL synchronously on the calling thread, decodes it into a Bitmap, and reports
 * success or failure through a LoadCallback. The result is keyed by the URL's last path segment.
 */
package tw.dorlenor.com.a703.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPic {
    public static final int MARKET_HOST = 1000;
    public static final int FACEBOOK = 1001;

    public static void getPic(String id, LoadCallback callback) {
        String id_ = id.substring(id.lastIndexOf("/") + 1);
        try {
            URL myFileUrl = new URL(id);
            InputStream is = myFileUrl.openConnection().getInputStream();
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            // decodeStream returns null for data it cannot decode, and that case is reported as
            // LOAD_FAIL instead of being thrown.
            callback.result(bmp != null ? LoadCallback.LOAD_SUCCESS : LoadCallback.LOAD_FAIL, id_, bmp);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.result(LoadCallback.LOAD_FAIL, id_, null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.result(LoadCallback.LOAD_FAIL, id_, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            callback.result(LoadCallback.LOAD_FAIL, id_, null);
        }
    }
}
