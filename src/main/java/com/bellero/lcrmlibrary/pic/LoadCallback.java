package com.bellero.lcrmlibrary.pic;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LoadCallback {
	/**
	 * Success is 0 and failure is 1.
	 */
	public static int LOAD_FAIL = 1;
	public static int LOAD_SUCCESS = 0;
	private View imageview;
	private ProgressBar bar;
	private String fb_id;
	private int imgIndex;
	public boolean isEdit = false;
	
	public LoadCallback(){}

	public LoadCallback(View imageview) {
		this.imageview = imageview;
	}
	
	public LoadCallback(View imageview,ProgressBar bar) {
		this.imageview = imageview;
		this.bar = bar;
	}
	
	public View getImageView(){
		return imageview;
	}
	
	public ProgressBar getProgressBar(){
		return bar;
	}
	
	public void setId(String id){
		this.fb_id=id;
	}
	
	public void processing(int progress) {
	}
	
	/**
	 * A result for an id other than the one set last is ignored, so a late result cannot
	 * overwrite a newer image. setId must come first or fb_id is null.
	 */
	public void result(int status,String id, Object object) {
		if (status == LoadCallback.LOAD_SUCCESS) {
			if (!fb_id.equals(id)) {
				return;
			}
			if (imageview instanceof PicImageView) {
				((PicImageView) imageview).setImageView((Bitmap) object);
			} else {
				((ImageView) imageview).setImageBitmap((Bitmap) object);
			}
		} else {
			if (fb_id.equals(id) && imageview instanceof PicImageView) {
				((PicImageView) imageview).setImageView(null);
			}
		}
	}

}
