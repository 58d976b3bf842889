/*
 * Shows one map entry's detail screen, taking the title, picture path and text from the launching
 * intent's title, path and content extras. When the shared layout data has an inside image, it is
 * loaded through ImageLoader and, on success, becomes the window background. The back button
 * finishes the screen with a right-slide transition.
 */
package tw.dorlenor.com.a703;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

public class MapDetailActivity extends BaseActivity implements View.OnClickListener {
	private AdView mAdView;
	private TextView mTitle;
	private TextView mContent;
	private PicImageView mImage;
	private Button mBack;
	private String title;
	private String imgPath;
	private String content;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail);
		if(Utility.getAPPLayoutData().inside!=null){
			ImageLoader.getPicBitmap(this, Utility.getAPPLayoutData().inside, new LoadCallback() {
				
				@Override
				public void result(int code, String path, Object bitmap) {
					// Any result other than LOAD_SUCCESS leaves the window's default background.
					if(code == LOAD_SUCCESS){
						BitmapDrawable bitmapDrawable = new BitmapDrawable(MapDetailActivity.this.getResources(), (Bitmap) bitmap);
						MapDetailActivity.this.getWindow().setBackgroundDrawable(bitmapDrawable);
					}
				}
			});
		}
		
		mImage = (PicImageView) this.findViewById(R.id.map_pic);
		mContent = (TextView) this.findViewById(R.id.map_detail);
		mTitle = (TextView) this.findViewById(R.id.module_2_title_name);
		mBack = (Button) this.findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		title = getIntent().getStringExtra("title");
		imgPath = getIntent().getStringExtra("path");
		content = getIntent().getStringExtra("content");
		mImage.setPic(imgPath);
		mTitle.setText(title);
		mContent.setText(content);
		
	}
	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener.
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				MapDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
		}
		
	}
	@Override
	protected void onResume() {
		// Passes this activity to ConnectionService on every resume, before the superclass call.
		ConnectionService.getInstance().setErrorMsg(this);
		
		super.onResume();
	}

}
