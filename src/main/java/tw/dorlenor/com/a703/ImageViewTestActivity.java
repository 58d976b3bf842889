/*
 * Builds a PicImageView in code on a black background, loads the "path" extra into it and closes
 * on any tap; no layout resource is used.
 */
package tw.dorlenor.com.a703;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tw.dorlenor.com.a703.pic.PicImageView;

/**
 * Shows one picture (extra "path") full screen; a tap or back closes it.
 */
public class ImageViewTestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PicImageView mImage = new PicImageView(this);
		mImage.setBackgroundColor(Color.BLACK);
		mImage.setPic(getIntent().getStringExtra("path"));
		// FIT_CENTER scales the whole picture to fit inside the view and keeps its proportions.
		mImage.mPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(mImage);
	}
}
