/*
 * Stores bitmaps as PNG files, named by key, in an "image" folder under the app's external cache
 * directory, and decodes them back. One shared instance comes from getInstance; the first context
 * passed fixes the directory, and later calls only replace the static mContext. getFile throws
 * FileNotFoundException when the path is missing or is not a regular file. putBitmap uses that
 * exception to decide whether to write, so an existing file is kept as it is.
 */
package com.bellero.lcrmlibrary.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bellero.lcrm.tool.BelleRoLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
	private File mCacheDir;
	private static FileCache mFileCache;
	public static Context mContext;
	private final static int MAX_CACHE_SIZE = 1024 * 1024 * 20;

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

	private File getFile(String url) throws FileNotFoundException {
		File mFile = new File(mCacheDir + "/image/", url);
		if (!mFile.exists() || !mFile.isFile()) {
			BelleRoLog.e("mFile");
			throw new FileNotFoundException(mCacheDir + "/image/" + url + " is not exist or this type is not file");
		}
		return mFile;
	}

	/**
	 * Returns true without writing when a file for the key already exists. Otherwise it writes a
	 * new PNG and returns true only if compress reports success.
	 */
	public boolean putBitmap(String url, Bitmap bitmap) {
		try {
			File file = getFile(url);
			if (file != null) {
				return true;
			}
		} catch (FileNotFoundException e1) {
			try {

				File file = new File(mCacheDir + "/image/");
				boolean isFileExist = file.exists();
				if (!isFileExist) {
					// mkdir creates only the last folder level, so the cache directory itself must
					// already exist.
					file.mkdir();
				}
				File mImageFile = new File(mCacheDir + "/image/", url);
				BufferedOutputStream str = new BufferedOutputStream(
						new FileOutputStream(mImageFile));
				boolean isSuccess=bitmap.compress(Bitmap.CompressFormat.PNG, 60, str);
				str.flush();
				str.close();
				
				BelleRoLog.e("FILE SAVE HERE: " + mImageFile.getPath());
				
				if (isSuccess) {
					return true;
				}
			} catch (IOException ex) {
				BelleRoLog.e("File SAVE ERROR");
				ex.printStackTrace();
			}
		} catch (IOException e2) {
			BelleRoLog.e("ERROR2");
			e2.printStackTrace();
		}


		return false;
	}

	/**
	 * Returns null when no file exists for the key or when the file cannot be decoded.
	 */
	public Bitmap getBitmap(String url) {
		try {
			File file = getFile(url);
			if(file!=null){
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so a 100x100
				// image takes 20,000 bytes rather than 40,000.
				ops.inPreferredConfig = Bitmap.Config.RGB_565;
				ops.inPurgeable = true;
				ops.inInputShareable = true;
				ops.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), ops);
				if(bitmap!=null){
					return bitmap;
				}else{
					return null;
				}
			}else{
				return null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
