/*
 * A compound view that shows a picture from an id string in one of two child views. Facebook graph
 * URLs go to a ProfilePictureView, and other ids are loaded into an ImageView by Picasso, with a
 * progress bar shown while loading. The view also receives bitmaps pushed through its own
 * LoadCallback, whose target is this view, and can clip them to a mask drawable via
 * setImageMaskView. The isMask flag set by setPic decides whether later setImageView calls apply
 * the mask.
 */
package tw.dorlenor.com.a703.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.login.widget.ProfilePictureView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.view.CircleMenuView;

public class PicImageView extends RelativeLayout {
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_LARGE = 1;
    public ImageView mPic;
    boolean isMask;
    int imgIndex;
    Bitmap _bitmap;
    ProgressBar mProgressBar;
    ProfilePictureView mFBPic;
    /**
     * The callback is built with this view as its target, so its success and failure results
     * arrive in setImageView.
     */
    LoadCallback mLoadCallback = new LoadCallback(this);
    Bitmap[] mTmpBitmap;
    private Context mContext;

    public PicImageView(Context context, AttributeSet attributeset, int NUM) {
        super(context, attributeset, NUM);
        mContext = context;
        // The minimum size is in pixels, not density-independent units.
        this.setMinimumWidth(72);
        this.setMinimumHeight(72);
    }

    public void setTmpBitmapData(int index, List<CircleMenuView.BitmapData> bitmapList, CircleMenuView.OnRefeshCallback loaderTask) {
        mLoadCallback.setTmp(index, bitmapList, loaderTask);
    }

    public PicImageView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates the layout and finds the child views. Calling the
     * three-argument constructor directly leaves mPic, mFBPic and mProgressBar null.
     */
    public PicImageView(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.pic_imageview, this, true);
        mPic = (ImageView) findViewById(R.id.pic_imageView);
        mFBPic = (ProfilePictureView) findViewById(R.id.fb_pic_imageView);
        mProgressBar = (ProgressBar) findViewById(R.id.pic_progressBar);
        mProgressBar.setVisibility(GONE);
        // Enables the drawing cache that getBitmap reads back.
        mPic.setDrawingCacheEnabled(true);

    }

    public ImageView getImageView() {
        return mPic;
    }

    public void setImageByBitmap(Bitmap mBmp) {
        mPic.setImageBitmap(mBmp);
    }

    public void setNullPic() {
        // Sets the callback's expected id to "null", so successful results for any real id no
        // longer reach this view.
        mLoadCallback.setId("null");
    }

    public void setImageFitXY() {
        mPic.setScaleType(ImageView.ScaleType.FIT_XY);
        mPic.setPadding(5, 5, 5, 5);
    }

    public void setPic(String id) {
        setPic(id, false);
    }

    public void setPic(String id, boolean isMask) {
        setPic(id, isMask, true);
    }

    /**
     * isMask is stored for later setImageView calls. The Picasso path below draws its image
     * without the mask.
     */
    public void setPic(String id, boolean isMask, boolean isShowLoading) {
        this.isMask = isMask;
        if (isShowLoading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
        }
        // Facebook graph URLs are shown through ProfilePictureView. The id is the text between the
        // prefix and the next "/", or all the text after the prefix when there is no slash. The
        // "https" form does not match and goes to Picasso instead.
        if (id.contains("http://graph.facebook.com/")) {
            String mFB_ID = id.replace("http://graph.facebook.com/", "");
            int cut = mFB_ID.indexOf("/");
            if (cut >= 0)
                mFB_ID = mFB_ID.substring(0, cut);
            mFBPic.setProfileId(mFB_ID);
            mPic.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mFBPic.setVisibility(View.VISIBLE);
        } else {
            mPic.setVisibility(View.VISIBLE);
            mFBPic.setVisibility(View.GONE);

            // Picasso writes the image straight into mPic. On success, the LOAD_TYPE9 result only
            // triggers the refresh callback set through setTmpBitmapData; on error, the loading
            // placeholder is restored.
            Picasso.with(mContext)
                    .load(id)
                    .into(mPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            mProgressBar.setVisibility(View.GONE);
                            if (mLoadCallback != null)
                                mLoadCallback.result(LoadCallback.LOAD_TYPE9, "", "");
                        }

                        @Override
                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                            mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
                        }
                    });
        }
    }

    public void setImageView(Bitmap bmp) {
        // The last bitmap passed in is kept in _bitmap, whether or not it gets masked.
        _bitmap = bmp;
        if (isMask) {
            setImageMaskView(bmp);
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (bmp == null) {
                mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
            } else {
                try {
                    mPic.setImageBitmap(bmp);
                } catch (OutOfMemoryError e) {
                    mPic.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Scales the bitmap so it covers the mask on both axes, centres it, and keeps only the pixels
     * where the mask is opaque. A null bitmap shows the loading placeholder instead.
     */
    public void setImageMaskView(Bitmap bmp) {
        mProgressBar.setVisibility(View.GONE);
        if (bmp == null) {
            mPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.album_loading));
            return;
        }
        float scaleRatio = 1;
        Bitmap original = bmp;

        try {
            Bitmap mStyleBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mask);
            // Both branches choose the larger of the mask-to-source width and height ratios. For
            // example, a 100x100 mask and a 200x400 bitmap give ratios 0.5 and 0.25, so 0.5 scales
            // the bitmap to 100x200.
            if (bmp.getWidth() >= mStyleBmp.getWidth() && bmp.getHeight() >= mStyleBmp.getHeight()) {
                if ((float) mStyleBmp.getWidth() / (float) bmp.getWidth() > (float) mStyleBmp.getHeight() / (float) bmp.getHeight()) {
                    scaleRatio = (float) mStyleBmp.getWidth() / (float) bmp.getWidth();
                } else {
                    scaleRatio = (float) mStyleBmp.getHeight() / (float) bmp.getHeight();
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatio, scaleRatio);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                        true);
            } else {
                if ((float) mStyleBmp.getWidth() / (float) bmp.getWidth() > (float) mStyleBmp.getHeight() / (float) bmp.getHeight()) {
                    scaleRatio = (float) mStyleBmp.getWidth() / (float) bmp.getWidth();
                } else {
                    scaleRatio = (float) mStyleBmp.getHeight() / (float) bmp.getHeight();
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatio, scaleRatio);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                        true);
            }
            // ARGB_4444 keeps an alpha channel, so the areas the mask removes stay transparent.
            Bitmap result = Bitmap.createBitmap(mStyleBmp.getWidth(), mStyleBmp.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the photo already drawn only where the mask drawn over it has alpha.
            // The mask's own colours are not drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            int bmp_x = (int) (mStyleBmp.getWidth() / 2 - bmp.getWidth() / 2);
            // Centres the scaled bitmap. In the example above, bmp_x is 50 - 50 = 0 and bmp_y is
            // 50 - 100 = -50, which crops 50 pixels from the top and from the bottom.
            int bmp_y = (int) (mStyleBmp.getHeight() / 2 - bmp.getHeight() / 2);
            mCanvas.drawBitmap(bmp, bmp_x, bmp_y, null);
            mCanvas.drawBitmap(mStyleBmp, 0, 0, paint);
            paint.setXfermode(null);
            mPic.setImageBitmap(result);
            // The source is recycled only after the result has been drawn. When no scaling
            // happens, createBitmap may return the original bitmap, which is then left alone.
            if (bmp != original) {
                bmp.recycle();
            }
            mStyleBmp.recycle();
        } catch (OutOfMemoryError e) {
            mPic.setImageBitmap(bmp);
        }
    }

    public Bitmap getBitmap() {
        // Returns the inner ImageView's drawing cache, which is built from what that view
        // currently displays.
        return mPic.getDrawingCache();
    }
}
