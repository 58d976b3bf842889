package com.bellero.lcrmlibrary.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadPic {

	public static final int MARKET_HOST = 1000;
	public static final int FACEBOOK = 1001;
	
	/**
	 * Blocking network call; run it off the main thread. The id is the text after the last slash
	 * and is reported with every result, success or failure.
	 */
	public static void getPic(String url,LoadCallback callback) {
		String id = url.substring(url
				.lastIndexOf("/") + 1);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(new URL(
					url).openConnection().getInputStream());
			callback.result(LoadCallback.LOAD_SUCCESS,id,bitmap);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		} catch (IOException e) {
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			callback.result(LoadCallback.LOAD_FAIL,id,null);
		}
	}

}
