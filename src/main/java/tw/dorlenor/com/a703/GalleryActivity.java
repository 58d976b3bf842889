/*
 * Builds the gallery view from the two string lists in the intent and makes it the whole content
 * view. It then moves the view to the picture at "index", which defaults to 0 when the extra is
 * missing.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;

import tw.dorlenor.com.a703.view.Type1GalleryView;

/**
 * Hosts the album's picture pager. Extras: "source_file" and "title" (lists of the album's
 * pictures and their titles) and "index" (the picture shown first).
 */
public class GalleryActivity extends BaseActivity {

	private Type1GalleryView mGalleryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		mGalleryView = new Type1GalleryView(this, i.getStringArrayListExtra("source_file"),
				i.getStringArrayListExtra("title"));
		setContentView(mGalleryView);
		mGalleryView.setCurrentImage(i.getIntExtra("index", 0));
	}
}
