/*
 * Fetches an image from a URL on the calling thread, decodes it into a Bitmap and reports the
 * outcome to a LoadCallback. The result is keyed by the text after the URL's last slash. Malformed
 * URLs, I/O errors and running out of memory while decoding are all reported as LOAD_FAIL with a
 * null bitmap, and the stream is closed afterwards.
 */
package com.bellero.lcrmlibrary.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPic {

	public static final int MARKET_HOST = 1000;
	public static final int FACEBOOK = 1001;
	
	public static void getPic(String url,LoadCallback callback) {
		// For "a/b/pic.png" the id is "pic.png"; with no slash, lastIndexOf gives -1 and the id is
		// the whole string.
		String id = url.substring(url
				.lastIndexOf("/") + 1);
		InputStream in = null;
		try {
			in = new URL(
					url).openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			callback.result(bitmap != null ? LoadCallback.LOAD_SUCCESS : LoadCallback.LOAD_FAIL,id,bitmap);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		} catch (IOException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
