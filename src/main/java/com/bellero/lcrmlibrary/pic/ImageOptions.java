/*
 * Picks a decode sample size as the smaller whole-number ratio of the bounds to the target. For
 * 1000x600 into 200x200, min(5,3) gives 3.
 */
package com.bellero.lcrmlibrary.pic;

import android.graphics.BitmapFactory;

public class ImageOptions {

	public static int initSampSize(BitmapFactory.Options mOptions,int m_width,int m_height){
		int size = 1;
		int w = mOptions.outWidth;
		int h = mOptions.outHeight;
		int temp_w = w/m_width;
		int temp_h = h/m_height;
		if(temp_w==0||temp_h==0)return size;
		size = (temp_w>temp_h?temp_h:temp_w);
		return size;
	}
}
