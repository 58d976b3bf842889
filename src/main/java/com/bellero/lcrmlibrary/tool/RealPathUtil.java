/*
 * All three entry points run the same private query for the media store's DATA column and return
 * the first row's value. The API 19 variant first checks for a document Uri. If it is one, it
 * takes the id after the colon and looks that id up in the external images table instead of
 * querying the Uri itself. An exception in that document step gives null. query catches its own
 * errors, closes the cursor in every case and returns null when no row comes back.
 */
package com.bellero.lcrmlibrary.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a gallery Uri to the image's file path in the media store. Each returns null when the
 * path cannot be found.
 */
public class RealPathUtil {

	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		try {
			if (DocumentsContract.isDocumentUri(context, uri)) {
				// Document ids look like "image:123"; the part after the colon is the media id.
				String id = DocumentsContract.getDocumentId(uri);
				// If there is no colon, indexOf gives -1 and the substring starts at 0, so the
				// whole id is kept.
				id = id.substring(id.indexOf(':') + 1);
				return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[]{id});
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return query(context, uri, null, null);
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
		return query(context, uri, null, null);
	}

	public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
		return query(context, uri, null, null);
	}

	private static String query(Context context, Uri uri, String selection, String[] args) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
			// Only the first row is read; a null or empty cursor leaves path null.
			if (cursor != null && cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
}
