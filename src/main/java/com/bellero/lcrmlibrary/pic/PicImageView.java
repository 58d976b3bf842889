/*
 * setPic shows a loading drawable, records the URL's last path segment as the expected id in its
 * own LoadCallback, and starts ImageLoader. The callback later calls setImageView on the handler
 * thread. Because the callback compares ids, a view reused for a new URL ignores late results for
 * the old one. setNullPic sets the id to "null", so pending results are dropped unless a URL's
 * last segment is literally "null". The view must be built through the one- or two-argument
 * constructor, since only the two-argument one inflates the layout and finds mPic and
 * mProgressBar.
 */
package com.bellero.lcrmlibrary.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bellero.lcrmlibrary.R;

/**
 * ViewGroup holding an ImageView and a ProgressBar.
 * Images set by URL are loaded in the background through ImageLoader
 * and delivered back through a LoadCallback.
 */
public class PicImageView extends RelativeLayout {

    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 0;
    ImageView mPic;
    Bitmap _bitmap;
    Bitmap[] mTmpBitmap;
    ProgressBar mProgressBar;
    int imgIndex;
    /**
     * Passing this makes LoadCallback.result take its PicImageView branch and call setImageView.
     */
    LoadCallback mLoadCallback = new LoadCallback(this);
    boolean isMask;

    private Context mContext;

    public PicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // setMinimumWidth and setMinimumHeight take pixels, not density-independent units.
        setMinimumWidth(72);
        setMinimumHeight(72);
    }

    public PicImageView(Context context) {
        this(context, null);
    }

    public PicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater mlayoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mlayoutInflater.inflate(R.layout.view_pic_image, this, true);
        mPic = (ImageView) findViewById(R.id.pic_imageView);
        mProgressBar = (ProgressBar) findViewById(R.id.pic_progressBar);
        mProgressBar.setVisibility(View.GONE);
    }

    public void setImageByBitmap(Bitmap bitmap) {
        this.mPic.setImageBitmap(bitmap);
    }

    public void setNullPic() {
        mLoadCallback.setId("null");
    }

    public void setImageFitXY() {
        this.mPic.setScaleType(ImageView.ScaleType.FIT_XY);
        this.mPic.setPadding(5,5,5,5);
    }

    public void setPic(String url) {
        setPic(url, false);
    }

    public void setPic(String url, boolean isMask) {
        this.isMask = isMask;
        this.mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
        // This must match the id ImageLoader derives from the same URL, or the callback drops the
        // result.
        String id = url.substring(url.lastIndexOf("/") + 1);
        mLoadCallback.isEdit = false;
        mLoadCallback.setId(id);
        ImageLoader.getPicBitmap(mContext, url,
                mLoadCallback);
    }

    public void setImageView(Bitmap bitmap) {
        _bitmap = bitmap;
        // Every delivered result, success or failure, hides the progress bar.
        mProgressBar.setVisibility(View.GONE);
        // A failed load reaches here with null, so the loading drawable stays visible instead of
        // an empty image.
        if (bitmap == null){
            this.mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
            return;
        }
        try{
            this.mPic.setImageBitmap(bitmap);
        }catch (OutOfMemoryError e) {
            this.mPic.setImageBitmap(bitmap);
        }
    }

    public Bitmap getBitmap(){
        return _bitmap;
    }

}
