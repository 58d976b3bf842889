/*
 * Receives load results and applies them to a target view, which must be a PicImageView or an
 * ImageView. It can also write the bitmap into one entry of a shared CircleMenuView.BitmapData
 * list and ask an OnRefeshCallback to redraw. Successful results are applied only when their id
 * equals the one set through setId, so a view reassigned to another id ignores late results.
 * Failures reset the view regardless of id.
 */
package tw.dorlenor.com.a703.pic;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import tw.dorlenor.com.a703.view.CircleMenuView;

public class LoadCallback {
    public static final int LOAD_SUCCESS = 0;
    public static final int LOAD_FAIL = 1;
    public static final int LOAD_TYPE9 = 2;
    public boolean isEdit = false;
    private View imageview;
    private String fb_id;
    private ProgressBar bar;
    private List<CircleMenuView.BitmapData> mTmpBitmap;
    private CircleMenuView.OnRefeshCallback mCallback;
    private int imgIndex;

    public LoadCallback() {
    }

    public LoadCallback(View iv) {
        this.imageview = iv;
    }

    public LoadCallback(View iv, ProgressBar progressBar) {
        this.imageview = iv;
        this.bar = progressBar;
    }

    /**
     * i indexes bitmapList, so it must be within the list's bounds when a success or failure
     * result arrives.
     */
    public void setTmp(int i, List<CircleMenuView.BitmapData> bitmapList, CircleMenuView.OnRefeshCallback loaderTask) {
        imgIndex = i;
        mTmpBitmap = bitmapList;
        mCallback = loaderTask;
    }

    public View getImageView() {
        return imageview;
    }

    public ProgressBar getProgressBar() {
        return bar;
    }

    public void setId(String id) {
        this.fb_id = id;
    }

    /**
     * state is LOAD_SUCCESS, LOAD_FAIL or LOAD_TYPE9, and object is the Bitmap on success. The
     * refresh callback runs first for every state.
     */
    public void result(int state, String id, Object object) {
        if (mCallback != null) mCallback.OnIconRefesh();
        if (state == LoadCallback.LOAD_SUCCESS) {
            // setId must have been called before a success arrives, because equals is invoked on
            // fb_id.
            if (fb_id.equals(id)) {
                if (imageview instanceof PicImageView) {

                    ((PicImageView) imageview).setImageView((Bitmap) object);
                    if (mTmpBitmap != null) {
                        Bitmap mBmp = (Bitmap) object;
                        CircleMenuView.BitmapData mtmpBitmapData = mTmpBitmap.get(imgIndex);
                        mtmpBitmapData.bitmap = mBmp;
                        if (mCallback != null) mCallback.OnIconRefesh();
                    }
                } else {
                    ((ImageView) imageview).setImageBitmap((Bitmap) object);
                    if (mTmpBitmap != null) {
                        Bitmap mBmp = (Bitmap) object;
                        CircleMenuView.BitmapData mtmpBitmapData = mTmpBitmap.get(imgIndex);
                        mtmpBitmapData.bitmap = mBmp;
                        if (mCallback != null) mCallback.OnIconRefesh();
                    }
                }
            }
        } else if (state == LoadCallback.LOAD_FAIL) {
            if (imageview instanceof PicImageView) {
                ((PicImageView) imageview).setImageView(null);
            } else {
                ((ImageView) imageview).setImageBitmap(null);
            }
            if (mTmpBitmap != null) {
                mTmpBitmap.get(imgIndex).bitmap = null;
                if (mCallback != null) mCallback.OnIconRefesh();
            }
        } else if (state == LoadCallback.LOAD_TYPE9) {
            if (mCallback != null) mCallback.OnIconRefesh();
        }
    }

    /**
     * This progress hook does nothing here; subclasses may override it.
     */
    public void processing(int per) {
    }
}
