package tw.dorlenor.com.a703;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URISyntaxException;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity{
	private Button mBack;
	private TextView mTitle;
	private Button mPre;
	private Button mNext;
	private Button mRefresh;
	private RelativeLayout mControlBar;

	private FrameLayout mWebViewLayout;
	private WebView mWeb;
	private Handler mHistoryHandler;
	/**
	 * Counts onPageFinished calls; it starts at -1 for YouTube URLs, and onBackPressed reads it
	 * only in that case.
	 */
	private int webPageCount = 0;

	private boolean isYoutube = false;
	
	private InterstitialAd interstitial;
	private AdView mAdView;
	
	private FrameLayout mVedioLayout;
	private View mCustomView;
	private WebChromeClient mWebChromeClient;
	
	/**
	 * Set while fullscreen video is shown, cleared when it is hidden.
	 */
	private boolean isPlayMode = false;

	private final String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4)"+
			   " Gecko/20100101 Firefox/4.0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mBack = (Button)findViewById(R.id.btn_back);
		mPre = (Button)findViewById(R.id.btn_web_back);
		mNext = (Button)findViewById(R.id.btn_web_next);
		mRefresh = (Button)findViewById(R.id.btn_web_refresh);
		mControlBar = (RelativeLayout)findViewById(R.id.title_layout);
		mWebViewLayout = (FrameLayout)findViewById(R.id.webview_layout);
		// The video layout is added after the WebView in the same FrameLayout, so it draws on top
		// of it.
		mVedioLayout = new FrameLayout(this);
		mWeb = new WebView(this);

		mWebViewLayout.addView(mWeb);
		mWebViewLayout.addView(mVedioLayout);

		if(getIntent().getStringExtra("title") != null)
			mTitle.setText(getIntent().getStringExtra("title"));
		
		// Youtube 特殊處理
		if( getIntent().getStringExtra("url").toLowerCase().contains("youtube") ){	
			isYoutube = true;
			webPageCount--;
		}
		
		mWeb.loadUrl(getIntent().getStringExtra("url"));
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.setFocusable(true);

		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		
		mWebChromeClient = new WebChromeClient() {
			private CustomViewCallback mCustomViewCallback;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// The page and title bar are made INVISIBLE rather than GONE; onBackPressed uses
				// that visibility to detect video mode.
				mVedioLayout.addView(view);

				mWeb.setVisibility(View.INVISIBLE);
				mControlBar.setVisibility(View.INVISIBLE);
				isPlayMode = true;
				
				mCustomView = view;                   
				mCustomViewCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				// Returns early when no video is shown, because onBackPressed may call this after
				// the view is already removed.
				if (mCustomView == null)
					return;        
				mCustomView.setVisibility(View.GONE);
				mVedioLayout.removeView(mCustomView);                 
				mCustomView = null;                   
				if (mCustomViewCallback != null) {
					// Tells the WebView that the fullscreen view is gone, so playback state stays
					// in step.
					mCustomViewCallback.onCustomViewHidden();
					mCustomViewCallback = null;
				}
				mWeb.setVisibility(View.VISIBLE);
				mControlBar.setVisibility(View.VISIBLE);
				isPlayMode = false;
			}

		};

		mWeb.setWebViewClient(new WebViewClient(){

			boolean isError = false;

			@Override
			public void onPageFinished(WebView view, String url) {			
				webPageCount++;
				// The arrow buttons follow the WebView's own history after every finished load.
				if(view.canGoBack()){
					mPre.setVisibility(View.VISIBLE);
				}else{
					mPre.setVisibility(View.GONE);
				}

				if(view.canGoForward()){
					mNext.setVisibility(View.VISIBLE);
				}else{
					mNext.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				isError = true;

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Context context = view.getContext();
			
				if (url.startsWith("intent://")) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					    intent.addCategory(Intent.CATEGORY_BROWSABLE);
					    intent.setComponent(null);
					    if (Build.VERSION.SDK_INT >= 15) {
					        intent.setSelector(null);
					    }
	
					    PackageManager manager = context.getPackageManager();
						List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
						// The link is opened only when some activity resolves it, but it is always
						// consumed. A parse error falls through to the checks below.
						if (info.size() > 0) {
							startActivityIfNeeded(intent, -1);
						}
						return true;
					} catch (URISyntaxException e) {
					    e.printStackTrace();
					}
				}
				// URLs ending in .pdf go to an external viewer; a missing viewer or any other
				// error shows a toast, and the load is always consumed.
				if(url.endsWith(".pdf")) {
				    try {
						Uri uri = Uri.parse(url);
				        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

				        startActivity(intent);
				    } catch (ActivityNotFoundException e) {
				        Toast.makeText(WebViewActivity.this, "No PDF application found", Toast.LENGTH_SHORT).show();
				    } catch(Exception e2) {
				        Toast.makeText(WebViewActivity.this, "Unknown error", Toast.LENGTH_SHORT).show();
				    }
					return true;
				}
				/* 處理一般的狀況 */
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					// Other non-web schemes go to whichever app handles them, in a new task; if
					// none does, the error is only logged.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
		        } else {
		        	// http and https links stay in this WebView.
		        	view.loadUrl(url);
					return false;
				}
			}
			
		});
		mWeb.setWebChromeClient(mWebChromeClient);


		mPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeb.goBack();
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeb.goForward();
			}
		});

		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeb.reload();
			}
		});
		
		WebSettings webSettings = mWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Wide viewport with overview mode scales pages to fit the screen width.
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);                    
		webSettings.setLoadWithOverviewMode(true);                  
		webSettings.setUseWideViewPort(true);                        
	}
	
	@Override
	public void onBackPressed() {
		
		// An INVISIBLE WebView means fullscreen video is up, so Back leaves the video instead of
		// navigating.
		if(mWeb.getVisibility() == View.INVISIBLE){
			if(mVedioLayout.getChildCount() > 0){
				mVedioLayout.removeAllViews();
			}
			mWebChromeClient.onHideCustomView();
		}else{
			// For YouTube the counter is used instead of canGoBack. Example: three finished loads
			// leave it at 2; Back lowers it to 0, the reloaded page raises it to 1, so the next
			// Back finishes the activity.
			if(isYoutube && webPageCount > 1){
				webPageCount--;
				
				webPageCount--;
				
				mWeb.goBack();
			}else if(mWeb.canGoBack() && !isYoutube){
				mWeb.goBack();
			}else{
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Passes pause and resume on so the WebView stops and restarts its own processing with the
		// activity.
		if (null != mWeb)
			mWeb.onPause();
		if( mHistoryHandler != null )
			mHistoryHandler.removeMessages(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (null != mWeb)
			mWeb.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached and stopped before destroy so it no longer belongs to the layout
		// when its resources are released.
		mWebViewLayout.removeAllViews();
		if( null != mWeb ){
			mWeb.stopLoading();
			mWebViewLayout.removeView(mWeb);
			mWeb.destroy();
		}
	}
}
