/*
 * Saves bitmaps as PNG files in an "image" folder inside the app's external cache directory and
 * reads them back, with getFile as the existence check that both paths share. getInstance hands
 * out one shared instance. The cache directory is fixed by the Context of the first call, while
 * mContext is overwritten by every call.
 */
package tw.dorlenor.com.a703.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tw.dorlenor.com.a703.tool.BelleRoLog;

public class FileCache {
    private static final int MAX_CACHE_SIZE = 20971520;
    public static Context mContext;
    private static FileCache mFileCache = null;
    private File mCacheDir;

    public FileCache(Context context) {
        mCacheDir = context.getExternalCacheDir();
    }

    public static FileCache getInstance(Context context) {
        mContext = context;
        if (mFileCache == null) {
            mFileCache = new FileCache(context);
        }
        return mFileCache;
    }

    /**
     * Either returns an existing regular file or throws FileNotFoundException, so callers treat
     * the exception as the signal of a cache miss.
     */
    private File getFile(String id) throws FileNotFoundException {
        File mFile = new File(mCacheDir + "/image/", id);
        if (!mFile.exists() || !mFile.isFile()) {
            BelleRoLog.e("mFile");
            throw new FileNotFoundException(mCacheDir + "/image/" + id + " is not exist or this type is not file");
        }
        return mFile;
    }

    public boolean putBitmap(String id, Bitmap bitmap) {
        boolean state = false;
        try {
            // getFile never yields null, so reaching this return means the file already exists. It
            // is kept as it is and not rewritten with the new bitmap.
            if (getFile(id) != null) {
                return true;
            }
        } catch (FileNotFoundException e) {
            try {
                File img_dir = new File(mCacheDir + "/image/");
                // mkdir creates only the final "image" folder, so the external cache directory
                // itself must already exist.
                if (img_dir != null && !img_dir.exists()) img_dir.mkdir();
                File file = new File(mCacheDir + "/image/", id);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // Returns false if compression fails. PNG is lossless, so Bitmap.compress ignores
                // the quality value 60.
                state = bitmap.compress(Bitmap.CompressFormat.PNG, 60, bos);
                bos.flush();
                bos.close();
                BelleRoLog.e("FILE SAVE HERE: " + file.getPath());
                if (state) return true;
            } catch (IOException e1) {
                BelleRoLog.e("File SAVE ERROR");
                e1.printStackTrace();
            }
            return false;
        }
        return state;
    }

    public Bitmap getBitmap(String id) {
        try {
            Bitmap bitmap;
            File file = getFile(id);
            if (file != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and has no alpha, so transparent areas of
                // cached PNGs decode without transparency.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
