/*
 * Shows a web page inside the app, with back, forward, refresh and close controls above it. The
 * page comes from a "url" extra, or from a server request built from a "module" extra that returns
 * XML holding the URL. A chrome client moves full-screen video into an overlay layout and hides
 * the page and control bar until playback ends. The back key, the page-finished callback and the
 * XML handler share isYoutube and webPageCount, which decide whether back steps through history or
 * closes the screen.
 */
package com.bellero.lcrmlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetModuleContentEvent;
import com.bellero.lcrm.object.MemberModuleObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebviewActivity extends Activity implements View.OnClickListener {

	private WebView mWeb;

	private TextView mTitle;
	
	private RelativeLayout mPre, mNext, mRefesh;
	
	private ImageView mClose;
	
	private RelativeLayout mControlBar;
	
	private FrameLayout mWebViewLayout;
	
	/**
	 * Overlay that holds the full-screen video view; it is added after the WebView, so it draws on
	 * top of it.
	 */
	private FrameLayout mVedioLayout;

	private WebChromeClient mWebChromeClient;

	private Handler mHistoryHandler;

	/**
	 * Counts finished page loads; for a YouTube start URL it begins at -1, so the first finished
	 * load brings it to 0.
	 */
	private int webPageCount = 0;
	
	private boolean isYoutube = false;
	
	private boolean isPlayMode = false;

	/**
	 * The full-screen view from onShowCustomView, or null when no video is full screen.
	 */
	private View mCustomView;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		mTitle = (TextView) findViewById(R.id.title);
		
		mPre = (RelativeLayout) findViewById(R.id.btn_pre);
		mNext = (RelativeLayout) findViewById(R.id.btn_next);
		mRefesh = (RelativeLayout) findViewById(R.id.btn_refresh);
		mClose = (ImageView) findViewById(R.id.btn_close);
		
		mControlBar = (RelativeLayout) findViewById(R.id.title_layout);
		
		mWebViewLayout = (FrameLayout) findViewById(R.id.webview_layout);
		
		mVedioLayout = new FrameLayout(this);
		// The WebView is built in code rather than in the layout so that onDestroy can detach it
		// from mWebViewLayout before destroying it.
		mWeb = new WebView(this);
		
		mWebViewLayout.addView(mWeb);
		mWebViewLayout.addView(mVedioLayout);

		if (getIntent().getStringExtra("title") != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}
		
		mPre.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mRefesh.setOnClickListener(this);
		mClose.setOnClickListener(this);
						
		// A "url" extra wins over a "module" extra; the module path loads nothing until the server
		// reply reaches mHandler.
		if(getIntent().getStringExtra("url") != null) {
			if (getIntent().getStringExtra("url").toLowerCase().contains("youtube")) {
				isYoutube = true;
				webPageCount--;
			}
			
			mWeb.loadUrl(getIntent().getStringExtra("url"));
		
		} else if(getIntent().getSerializableExtra("module") != null) {
			String mid = getIntent().getStringExtra("mid");
			MemberModuleObject module = (MemberModuleObject) getIntent().getSerializableExtra("module");
			// The event runs through ConnectionService and reports back through mHandler, which
			// loads the URL it finds in the reply.
			GetModuleContentEvent event = new GetModuleContentEvent(this, module.apid, module.moid, mid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
		
		mWebChromeClient = new WebChromeClient() {
			private CustomViewCallback mCustomViewCallback;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// The page and control bar are hidden rather than removed, so the page keeps its
				// state while video plays; onBackPressed uses the page being INVISIBLE as its test
				// for play mode.
				mVedioLayout.addView(view);
				mWeb.setVisibility(View.INVISIBLE);
				mControlBar.setVisibility(View.INVISIBLE);
				isPlayMode = true;
				mCustomView = view;
				mCustomViewCallback = callback;
			}

			@Override
			public void onHideCustomView() {
				// Returns early when nothing is full screen, so calling this twice, or from
				// onBackPressed with no video, does nothing.
				if (mCustomView == null)
					return;
				mCustomView.setVisibility(View.GONE);
				mVedioLayout.removeView(mCustomView);
				mCustomView = null;
				if (mCustomViewCallback != null) {
					// Tells the WebView that full screen has ended, so the video can return to the
					// page.
					mCustomViewCallback.onCustomViewHidden();
					mCustomViewCallback = null;
				}
				mWeb.setVisibility(View.VISIBLE);
				mControlBar.setVisibility(View.VISIBLE);
				isPlayMode = false;
			}
		};

		mWeb.setWebViewClient(new WebViewClient() {
			boolean isError = false;
			
			@Override
			public void onPageFinished(WebView view, String url) {				
				// Each finished load adds one; onBackPressed takes off two before goBack, so the
				// load that goBack triggers leaves a net step of one.
				webPageCount++;

				// The back and forward buttons are shown only when the WebView has history in that
				// direction.
				if(view.canGoBack() == true) {
					mPre.setVisibility(View.VISIBLE);
				} else {
					mPre.setVisibility(View.INVISIBLE);
				}
				
				if(view.canGoForward() == true) {
					mNext.setVisibility(View.VISIBLE);
				} else {
					mNext.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		mWeb.setWebChromeClient(mWebChromeClient);

		WebSettings s = mWeb.getSettings();

		s.setJavaScriptEnabled(true);
		s.setLoadWithOverviewMode(true);
		s.setUseWideViewPort(true);
	}
	@Override
	public void onBackPressed() {
		// While the page is hidden, a video is full screen, so back leaves full screen instead of
		// navigating.
		if (mWeb.getVisibility() == View.INVISIBLE) {
			if(mVedioLayout.getChildCount() > 0) {
				mVedioLayout.removeAllViews();
			}
			mWebChromeClient.onHideCustomView();
		} else {
			// Example: a YouTube start URL sets the count to -1; three finished loads bring it to
			// 2, so back drops it to 0 and goBack's load raises it to 1, and the next back press
			// closes the screen.
			if(isYoutube == true && webPageCount > 1) {
				webPageCount--;
				webPageCount--;
				mWeb.goBack();
	
			} else if(mWeb.canGoBack() == true && isYoutube == false) {
				mWeb.goBack();
	
			} else {
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWeb != null) {
			mWeb.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWeb != null) {
			mWeb.onPause();
		}
		if (mHistoryHandler != null){
			mHistoryHandler.removeMessages(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing the WebView from its parent before destroy() detaches it from the view tree.
		mWebViewLayout.removeAllViews();
		
		if (mWeb != null) {
			mWeb.stopLoading();
			mWeb.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pre) {
			mWeb.goBack();
			
		} else if(v.getId() == R.id.btn_next) {
			mWeb.goForward();
			
		} else if(v.getId() == R.id.btn_refresh) {
			mWeb.reload();
			
		} else if(v.getId() == R.id.btn_close) { 
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			
		}
	}
	
	private final String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
    
	/**
	 * Receives the module content reply; only messages from GetModuleContentEvent with what 10001
	 * are handled, and any other message is ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetModuleContentEvent.class.getName())) {
				switch (msg.what) {
				case 10001:
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The reply string is encoded to UTF-8 bytes and parsed as XML through a
						// DOM parser.
						InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						Document doc = builder.parse(inputSource);
						
				        Element root = doc.getDocumentElement();
				        NodeList url = root.getElementsByTagName("url");
	                
				        if(url.getLength() > 0 ) {
				        	// Takes the text of the first <url> element anywhere under the root;
				        	// further <url> elements are ignored, and nothing loads if none
				        	// exists.
				        	String urlStr = ((Element)url.item(0)).getFirstChild().getNodeValue();
						
	                    // The same YouTube rule as for the "url" extra applies here, since this
	                    // URL is also the first page.
	                    if (urlStr.toLowerCase().contains("youtube")) {
							isYoutube = true;
							webPageCount--;
						}
						
	                    mWeb.loadUrl(urlStr);
	                
				        }
						
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
	};
}
