// Stand-in for the Android Image Cropper library's crop screen (the cropper cannot be had here).
// A minimal screen that returns the picture it was given, unchanged, as the cropped result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT, source);
        setResult(source != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
