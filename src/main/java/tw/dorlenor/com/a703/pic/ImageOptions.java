/*
 * Computes a decode sample size from measured bounds: the smaller of the integer width and height
 * ratios, or 1 when either ratio is zero. width and height must be non-zero.
 */
package tw.dorlenor.com.a703.pic;

import android.graphics.BitmapFactory;

public class ImageOptions {
    public static int initSampSize(BitmapFactory.Options mOptions1, int width, int height) {
        int ratioWidth, ratioHeight;
        int imgWidth = mOptions1.outWidth;
        int imgHeight = mOptions1.outHeight;
        ratioWidth = imgWidth / width;
        ratioHeight = imgHeight / height;
        // For example, 800x600 against 200x200 gives ratios 4 and 3, so 3 is returned.
        if (ratioHeight != 0 && ratioWidth != 0) {
            if (ratioWidth > ratioHeight)
                return ratioHeight;
            else
                return ratioWidth;
        }
        return 1;
    }
}
