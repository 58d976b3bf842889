/*
 * Runs a card payment inside a dialog: it checks the order parameters and the card fields, then,
 * on worker threads, posts the card data to the verify-request endpoint. If that reply carries
 * resultCode 00, it posts the returned PaReq, TermUrl and MD to the ACSURL and renders the answer
 * in an embedded WebView. When the WebView starts loading the TermUrl, injected JavaScript passes
 * the page body to HtmlOutJavaScriptInterface, which extracts PaRes and MD and posts them to the
 * PaRes verification endpoint. Every network result is posted back through mMainHandler, and every
 * path ends in dismiss(retCode), which records the code, sets mTermStarted, notifies the listener
 * and closes both dialogs; "04" marks network or page failures and "05" closing or invalid input.
 */
package com.syrorex.android.trustpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tw.dorlenor.com.a703.tool.Utility;

/**
 * One instance owns one dialog; show must run before the pay button can be used, because the
 * clickPay worker reads mThsrParams, which only show assigns.
 */
public class TrustPay {
	private static final String TAG = "TrustPay";
	/**
	 * Both URLs are built once, when the class loads, from the host Utility returns at that
	 * moment.
	 */
	private static final String VerifyReq_URL = Utility.getTrustPayHost() + "/TRUSTPAY/VerifyreqAPP";
	private static final String VerifyPaRes_URL = Utility.getTrustPayHost() + "/TRUSTPAY/VerifyPAResAPP";
	/**
	 * Used for both the connect timeout and the socket read timeout, converted to milliseconds in
	 * getHttpClient.
	 */
	private static final int TIMEOUT_SECONDS = 90;

	/**
	 * Keys that the caller maps to real resource IDs through ResIdProvider, so this class holds no
	 * direct resource references; the _zh variants are picked whenever mLang is "1".
	 */
	public enum TrustPayRes {
		id_textViewOrderNo, id_textViewTotalAmount, id_editTextCredit1, id_editTextCredit2, id_editTextCredit3, id_editTextCredit4,
		id_spinnerMonth, id_spinnerYear, id_panelMain, id_panelWeb, id_webView3D, id_buttonClose, id_buttonPay,
		array_months, layout_trust_dialog, layout_trust_dialog_zh, style_TrustDialog, layout_date_spinner,
		string_credit_prefix_error, string_credit_prefix_error_zh, string_credit_length_error, string_credit_length_error_zh,
		string_trust_params_error, string_trust_params_error_zh,
		string_waiting, string_waiting_zh
	}

	/**
	 * Every layout, view, style, array and string lookup in this class goes through this, so it
	 * must return a valid ID for each constant used.
	 */
	public interface ResIdProvider {
		public int getResId(TrustPayRes res);
	}

	/**
	 * Invoked from dismiss with the final code whenever that code is not null.
	 */
	public interface OnReturnListener {
		public void onReturn(TrustPay trustpay, String retCode);
	}

	/**
	 * checkValid calls methods on orderNo, amount, orderDesc and language, so those four must not
	 * be null or show throws; amount is a digit string whose last two characters are dropped for
	 * display.
	 */
	public static class TrustPayParams {
		public String 	storeId;
		public String 	orderNo;
		public String 	transType;
		public String 	amount;
		public String 	orderDesc;
		public String 	currency;
		public String 	deposiFlag;
		public String 	queryFlag;
		public String 	language;
		public String	E04;
		public String	E03;
	}

	private ResIdProvider mResIdProvider;
	/**
	 * "1" selects the _zh resources; any other value selects the default ones. This is separate
	 * from params.language.
	 */
	private String mLang;

	private final Dialog mDialog;
	private final TextView mTextOrderNo;
	private final TextView mTextTotalAmount;
	private final EditText mEditCredit1;
	private final EditText mEditCredit2;
	private final EditText mEditCredit3;
	private final EditText mEditCredit4;
	private final Spinner mSpinnerMonth;
	private final Spinner mSpinnerYear;
	private final WebView mWebView;
	private final ViewGroup mMainPanel;
	private final ViewGroup mWebPanel;

	/**
	 * Shared by every step; it is cancelable while the 3D page loads and non-cancelable while a
	 * request or the final verification runs.
	 */
	private final ProgressDialog mProgressDialog;
	/**
	 * Bound to the looper of the constructing thread, so construct on the UI thread; all worker
	 * results are posted here, so view changes and listener calls happen on that thread.
	 */
	private final Handler mMainHandler;

	private TrustPayParams mThsrParams;
	private OnReturnListener mOnReturnListener;

	/**
	 * Only ever set to true here, so once the TermUrl is reached or dismiss runs it stays true for
	 * this instance, muting the progress hide in both WebView clients and enabling processHTML.
	 */
	private boolean mTermStarted; // 已到達 TermUrl
	/**
	 * Parsed VerifyReq reply; pay3D reads PaReq, TermUrl, MD and ACSURL from it, and
	 * TermWebViewClient reads TermUrl.
	 */
	private Map<String, String> mPayResponse; // PayReq 回應
	/**
	 * Holds the last code given to dismiss; the public dismiss() leaves it null.
	 */
	private String mRetCode; // 回傳代碼

	public TrustPay(Context context, ResIdProvider idProvider, String lang) {
		mResIdProvider = idProvider;
		mLang = lang;

		mDialog = new Dialog(context, getResId(TrustPayRes.style_TrustDialog));
		if (mLang.equals("1")) {
			mDialog.setContentView(getResId(TrustPayRes.layout_trust_dialog_zh));
		}else{
			mDialog.setContentView(getResId(TrustPayRes.layout_trust_dialog));
		}

		mTextOrderNo = (TextView) mDialog.findViewById(getResId(TrustPayRes.id_textViewOrderNo ));
		mTextTotalAmount = (TextView) mDialog.findViewById(getResId(TrustPayRes.id_textViewTotalAmount ));
		mEditCredit1 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit1 ));
		mEditCredit2 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit2 ));
		mEditCredit3 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit3 ));
		mEditCredit4 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit4 ));
		mSpinnerMonth = (Spinner) mDialog.findViewById(getResId(TrustPayRes.id_spinnerMonth ));
		mSpinnerYear = (Spinner) mDialog.findViewById(getResId(TrustPayRes.id_spinnerYear ));
		mWebView = (WebView) mDialog.findViewById(getResId(TrustPayRes.id_webView3D ));
		mMainPanel = (ViewGroup) mDialog.findViewById(getResId(TrustPayRes.id_panelMain ));
		mWebPanel = (ViewGroup) mDialog.findViewById(getResId(TrustPayRes.id_panelWeb ));

		mProgressDialog = new ProgressDialog(context);
		if (mLang.equals("1")) {
			mProgressDialog.setMessage(mDialog.getContext().getString(getResId(TrustPayRes.string_waiting_zh)));
		}else{
			mProgressDialog.setMessage(mDialog.getContext().getString(getResId(TrustPayRes.string_waiting)));
		}

		mProgressDialog.setIndeterminate(true);

		// Looper.myLooper() returns null on a thread without a looper, which is another reason to
		// construct on the UI thread.
		mMainHandler = new Handler(Looper.myLooper());

		// 關閉按鈕
		mDialog.findViewById(getResId(TrustPayRes.id_buttonClose )).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss("05");
			}
		});

		ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(context, getResId(TrustPayRes.array_months ), getResId(TrustPayRes.layout_date_spinner ));
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerMonth.setAdapter(monthAdapter);

		// The year list has 21 entries, from the current year to 20 years on, each reduced to its
		// last two digits with no zero padding: a year ending in 98 yields "98", "99", "0", "1",
		// and so on.
		GregorianCalendar c = new GregorianCalendar();
		int year = c.get(Calendar.YEAR);
		CharSequence[] yearData = new CharSequence[21];
		for (int i = 0; i < yearData.length; i ++) {
			yearData[i] = Integer.toString((year + i) % 100);
		}

		ArrayAdapter<CharSequence> yearAdapter = new ArrayAdapter<CharSequence>(context, getResId(TrustPayRes.layout_date_spinner ), yearData);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerYear.setAdapter(yearAdapter);

		// 付款按鈕
		((Button) mDialog.findViewById(getResId(TrustPayRes.id_buttonPay  ))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPay();
			}
		});

		// 信用卡號碼輸入文字改變 若長度夠 則跳到下一個編輯框
		mEditCredit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					mEditCredit2.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditCredit2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					mEditCredit3.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditCredit3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 4) {
					mEditCredit4.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	public String getRetCode() {
		return mRetCode;
	}

	public void show(TrustPayParams params) {
		show(params, null);
	}

	/**
	 * checkValid runs before the listener is stored, so a rejected call reports its "05" only to a
	 * listener kept from an earlier show, if there is one.
	 */
	public void show(TrustPayParams params, OnReturnListener listener) {
		if (!checkValid(params)) {
			return ;
		}

		mThsrParams = params;
		mOnReturnListener = listener;

		mTextOrderNo.setText(params.orderNo);
		mTextTotalAmount.setText(getTotalAmountText(params.amount));
		mDialog.show();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	private void showProgressDialog(boolean cancelable) {
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	private void showProgressDialog() {
		showProgressDialog(false);
	}

	/**
	 * The amount rule expects the last two digits to be a fraction part, so "100" is the smallest
	 * amount that passes, and "1" or "2" are the only accepted languages.
	 */
	private boolean checkValid(TrustPayParams params) {
		boolean valid =  params.orderNo.length() <= 20
						&& params.amount.length() >= 3 // 至少1塊
						&& params.orderDesc.length() <= 40
						&& (params.language.equals("1")
						|| params.language.equals("2")); // zh & en

		// An invalid call shows an alert and also runs dismiss("05"), closing any dialog left open
		// by an earlier show.
		if (!valid) {
			if (mLang.equals("1")) {
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_trust_params_error_zh )).setPositiveButton(android.R.string.ok, null).show();
			}else{
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_trust_params_error )).setPositiveButton(android.R.string.ok, null).show();
			}
			dismiss("05");
			return false;
		}

		return true;
	}

	/**
	 * Worked example: "123456700" becomes "1234567" and is shown as "TWD 1,234,567"; a string with
	 * non-digits makes Double.parseDouble throw NumberFormatException.
	 */
	private String getTotalAmountText(String amt) {
		amt = amt.substring(0, amt.length() - 2); // 拿掉後兩碼
		return "TWD " + new DecimalFormat("##,###,###,###,##0").format(Double.parseDouble(amt));
	}

	public void dismiss() {
		dismiss(null);
	}

	/**
	 * Sets mTermStarted before notifying the listener, so WebView and JavaScript callbacks that
	 * arrive later see the payment as ended; the listener runs before either dialog closes.
	 */
	private void dismiss(String retCode) {
		mRetCode = retCode;
		mTermStarted = true;
		if (mOnReturnListener != null && retCode != null) {
			mOnReturnListener.onReturn(this, retCode);
		}
		mProgressDialog.dismiss();
		mDialog.dismiss();
	}

	private int getResId(TrustPayRes trustPayRes) {
		return mResIdProvider.getResId(trustPayRes);
	}

	/**
	 * Validates the four card fields on the UI thread, then sends the VerifyReq on a new thread
	 * and handles the reply back on mMainHandler.
	 */
	private void clickPay() {
		String creditCard1 = mEditCredit1.getText().toString();
		String creditCard2 = mEditCredit2.getText().toString();
		String creditCard3 = mEditCredit3.getText().toString();
		String creditCard4 = mEditCredit4.getText().toString();

		// Each group must be exactly 4 characters, so the card number is always 16 characters
		// long.
		if (creditCard1.length() != 4 || creditCard2.length() != 4 || creditCard3.length() != 4 || creditCard4.length() != 4) {
			if (mLang.equals("1")) {
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_credit_length_error_zh )).setPositiveButton(android.R.string.ok, null).show();
			}else{
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_credit_length_error )).setPositiveButton(android.R.string.ok, null).show();
			}

			return ;
		}

		// Only the first character of the first group is checked, and it must be 3, 4 or 5.
		if (!creditCard1.startsWith("3") && !creditCard1.startsWith("4") && !creditCard1.startsWith("5")) {
			if (mLang.equals("1")) {
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_credit_prefix_error_zh )).setPositiveButton(android.R.string.ok, null).show();
			}else{
				new AlertDialog.Builder(mDialog.getContext()).setMessage(getResId(TrustPayRes.string_credit_prefix_error )).setPositiveButton(android.R.string.ok, null).show();
			}

			return ;
		}

		// Non-cancelable, so the user cannot dismiss it while the request runs; the posted reply
		// handler or dismiss hides it.
		showProgressDialog();

		final String creditCard = creditCard1 + creditCard2 + creditCard3 + creditCard4;
		// Expiry is the year item followed by the month item, for example "27" + "08" gives
		// "2708", assuming the months array holds two-digit strings.
		final String expDate = mSpinnerYear.getSelectedItem() + ((String) mSpinnerMonth.getSelectedItem());

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

					// Form fields use the server's T and E names; E03 and E04 are copied from the
					// caller's params unchanged.
					nameValues.add(new BasicNameValuePair("T03", "STORE_ID_PLACEHOLDER"));
					nameValues.add(new BasicNameValuePair("T02", mThsrParams.orderNo));
					nameValues.add(new BasicNameValuePair("T06", mThsrParams.amount));
					nameValues.add(new BasicNameValuePair("T04", mThsrParams.orderDesc));
					nameValues.add(new BasicNameValuePair("T05", "TWD"));
					nameValues.add(new BasicNameValuePair("T01", "1"));
					nameValues.add(new BasicNameValuePair("T09", "0"));
					nameValues.add(new BasicNameValuePair("T10", "0"));
					nameValues.add(new BasicNameValuePair("T13", creditCard));
					nameValues.add(new BasicNameValuePair("T14", expDate));

					nameValues.add(new BasicNameValuePair("E03", mThsrParams.E03));
					nameValues.add(new BasicNameValuePair("E04", mThsrParams.E04));
					DefaultHttpClient client = getHttpClient();
					HttpPost request = new HttpPost(VerifyReq_URL);
					request.setEntity(new UrlEncodedFormEntity(nameValues));
					HttpResponse response = client.execute(request);
					final String responseStr = getResponseString(response.getEntity().getContent());

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();

							// If URL decoding fails, parseResponse has already run dismiss("05")
							// and returns null.
							mPayResponse = parseResponse(responseStr);
							String resultCode = mPayResponse.get("resultCode");
							// "00" goes on to the 3D step, "01" ends with the server's retCode,
							// and a reply with no resultCode ends with "04"; any other code leaves
							// the dialog open with the progress hidden.
							if ("00".equals(resultCode)) {							// 00為成功 跳3D
								pay3D();
							}else if ("01".equals(resultCode)) { 					// 01為失敗
								dismiss(mPayResponse.get("retCode"));
							}else if (resultCode == null) {
								dismiss("04");
							}
						}
					});
				} catch (IOException e) {
					Log.v(TAG, "IOException " + e);

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				} catch (GeneralSecurityException e) {
					Log.v(TAG, "GeneralSecurityException " + e);

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Swaps to the web panel and then fetches the ACS page on a worker thread, because the page
	 * must be requested with this client's cookies before the WebView can show it.
	 */
	private void pay3D() {
		mMainPanel.setVisibility(View.INVISIBLE);
		mWebPanel.setVisibility(View.VISIBLE);

		showProgressDialog(true);

		// Must run before the worker calls CookieSyncManager.getInstance(), which fails when no
		// instance has been created.
		CookieSyncManager.createInstance(mDialog.getContext());

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

					nameValues.add(new BasicNameValuePair("PaReq", mPayResponse.get("PaReq")));
					nameValues.add(new BasicNameValuePair("TermUrl", mPayResponse.get("TermUrl")));
					nameValues.add(new BasicNameValuePair("MD", mPayResponse.get("MD")));

					final String ACSURL = mPayResponse.get("ACSURL"); // 取得 ACSURL

					DefaultHttpClient client = getHttpClient(); // 建 DefaultHttpClient

					HttpPost request = new HttpPost(ACSURL); // post ACSURL
					request.setEntity(new UrlEncodedFormEntity(nameValues));

					HttpResponse response = client.execute(request);

					byte[] data =  getResponseData(response.getEntity().getContent());

					// The bytes are first decoded with the platform default charset only to find a
					// meta charset, then decoded again below with the charset found.
					Element element = Jsoup.parse(new String(data)).select("meta[http-equiv=content-type], meta[charset]").first();
					String contentTypeCharset = "utf-8";
					if (element != null) {
						if (element.hasAttr("http-equiv")) {
							// Worked example: content "text/html; charset=Big5" yields "Big5"; if
							// no charset is found, the check below falls back to utf-8.
							contentTypeCharset = getCharsetFromContentType(element.attr("content"));
						} else {
							contentTypeCharset = element.attr("charset");
						}
					}
					if (contentTypeCharset == null || contentTypeCharset.isEmpty()) {
						contentTypeCharset = "utf-8";
					}

					// An unknown charset name throws UnsupportedEncodingException, which is an
					// IOException, so the payment ends with "04".
					final String responseStr = new String(data, contentTypeCharset);

					CookieSyncManager.getInstance().startSync();
					CookieManager cookieManager = CookieManager.getInstance();

					// Old session and expired cookies are cleared, then the cookies this
					// HttpClient received from the ACS are copied in, so the WebView's later
					// requests carry the same session.
					cookieManager.removeSessionCookie();
					cookieManager.removeExpiredCookie();

					for (Cookie cookie : client.getCookieStore().getCookies()) {
						String cookieString = cookie.getName() + "=" + cookie.getValue();
						// The cookie domain is passed where CookieManager expects a URL.
						cookieManager.setCookie(cookie.getDomain(), cookieString);
					}

					cookieManager.setAcceptCookie(true);


					CookieSyncManager.getInstance().stopSync();

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.getSettings().setSavePassword(false);
							// JavaScript is needed both for the ACS page and for the javascript:
							// URL that TermWebViewClient injects to call HTMLOUT.
							mWebView.getSettings().setJavaScriptEnabled(true);

							mWebView.addJavascriptInterface(new HtmlOutJavaScriptInterface(), "HTMLOUT");
							mWebView.setWebViewClient(new TermWebViewClient());
							mWebView.setWebChromeClient(mWebChromeClient);

							// ACSURL is the base URL so relative links and form actions in the
							// page resolve against the ACS host; the string is already decoded, so
							// its original byte charset no longer matters.
							mWebView.loadDataWithBaseURL(ACSURL, responseStr, "text/html", "utf-8", ACSURL);
						}
					});
				} catch (IOException e) {
					Log.v(TAG, "IOException " + e);

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				} catch (GeneralSecurityException e) {
					Log.v(TAG, "GeneralSecurityException " + e);

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Case-insensitive: "text/html; charset=UTF-8" gives "UTF-8", the value stops at whitespace or
	 * a semicolon, and "text/html" with no charset gives null.
	 */
	private static String getCharsetFromContentType(String content) {
		if (content == null) return null;
		Pattern pattern = Pattern.compile("(?i)\\bcharset=([^\\s;]*)");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String charset = matcher.group(1).trim();
			return charset;
		}
		return null;
	}

	/**
	 * Hides the progress when a page is fully loaded, but not after the TermUrl is reached, where
	 * it must stay up until PaRes verification ends.
	 */
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100 && !mTermStarted) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Watches page loads in the 3D WebView to detect the TermUrl and ends the payment on any load
	 * or SSL error.
	 */
	class TermWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page shows a cancelable progress; a TermUrl match below switches it to
			// non-cancelable.
			showProgressDialog(true);

			String termUrlString = mPayResponse.get("TermUrl");
			// Matches when the URL contains TermUrl as a substring, ignoring case, and only for
			// the first such page, because mTermStarted is set right after.
			if (!mTermStarted && termUrlString != null && url.toLowerCase().contains(termUrlString.toLowerCase())) {
				mTermStarted = true;
				showProgressDialog();

				// Passes the page body, wrapped in head tags, to
				// HtmlOutJavaScriptInterface.processHTML through the HTMLOUT name registered in
				// pay3D.
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.body.innerHTML+'</head>');");
			}

			if (!mTermStarted) {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v(TAG, "onReceivedError " + description);
			// Any resource or page load error ends the payment with "04".
			dismiss("04");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!mTermStarted) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Log.v(TAG, "onReceivedSslError ");
			// The SSL error handler is not told to proceed; the payment ends with "04".
			dismiss("04");
		}
	}

	/**
	 * Receives the TermUrl page body from the injected JavaScript and extracts the PaRes and MD
	 * form values.
	 */
	class HtmlOutJavaScriptInterface {
        @SuppressWarnings("unused")
        public void processHTML(String html) {
        	// Calls made before the TermUrl is reached are ignored.
        	if (!mTermStarted) {
        		return;
        	}

			Document doc = Jsoup.parse(html);
            Elements elemets = doc.getAllElements();

            String PaRes = null;
            String MD = null;

            for (Element elemet : elemets) {
				// Takes the first element named PaRes and the first named MD; if either is
				// missing, nothing is sent and the non-cancelable progress stays up.
				if (PaRes == null && "PaRes".equals(elemet.attr("name"))) {
					PaRes = elemet.attr("value");
				}
				if (MD == null && "MD".equals(elemet.attr("name"))) {
					MD = elemet.attr("value");
				}
				if (PaRes != null && MD != null) {
					break;
				}
			}

            if (PaRes != null && MD != null) {
				onLoadTermUrl(PaRes, MD);
			}
        }
    }

	/**
	 * Stops the WebView so the TermUrl page is not processed further, then posts PaRes and MD to
	 * the verification endpoint on a worker thread.
	 */
	private void onLoadTermUrl(final String PaRes, final String MD) {
		mWebView.stopLoading();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

					nameValues.add(new BasicNameValuePair("PaRes", PaRes));
					nameValues.add(new BasicNameValuePair("MD", MD));

					DefaultHttpClient client = getHttpClient();
					HttpPost request = new HttpPost(VerifyPaRes_URL);
					request.setEntity(new UrlEncodedFormEntity(nameValues));
					HttpResponse response = client.execute(request);
					final String responseStr = getResponseString(response.getEntity().getContent());

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							Map<String, String> response = parseResponse(responseStr);
							// Ends with whatever retCode the server returns; if the reply has
							// none, dismiss gets null and the listener is not called.
							dismiss(response.get("retCode"));
						}
					});
				} catch (IOException e) {
					Log.v(TAG, "IOException " + e);

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				} catch (GeneralSecurityException e) {
					Log.v(TAG, "GeneralSecurityException " + e);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							dismiss("04");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Decodes with the platform default charset, unlike pay3D, which looks for a charset in the
	 * page.
	 */
	private String getResponseString(InputStream in) throws IOException {
		byte[] data = getResponseData(in);

		return new String(data);
	}

	/**
	 * Reads 1 KB at a time until read returns -1; the stream is not closed here.
	 */
	private byte[] getResponseData(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] temp = new byte[1024];
		while (true) {
			int size = in.read(temp);
			if (size < 0) break;
			out.write(temp, 0, size);
		}
		out.flush();

		return out.toByteArray();
	}

	/**
	 * Splits on "&" and then "=", keeping only pieces that split into exactly two parts; a
	 * repeated key keeps its last value.
	 */
	private Map<String, String> parseResponse(String response) {
		try {
			String[] kvs = response.trim().split("&");
			Map<String, String> params = new HashMap<String, String>(kvs.length);
			for (String kv : kvs) {
				// Worked example: "resultCode=00&retCode=&PaReq=x" gives resultCode "00" and PaReq
				// "x", while "retCode=" splits to one part and is dropped; split drops trailing
				// empty strings, so "k=ab==" is kept as "ab", and "k=a=b" is dropped.
				String[] tempkv = kv.split("=");
				if (tempkv.length == 2) {
					params.put(tempkv[0], URLDecoder.decode(tempkv[1], "utf-8"));
				}
			}
			// An empty reply yields an empty map, so resultCode is null and clickPay ends with
			// "04".
			return params;
		} catch (UnsupportedEncodingException e) {
			dismiss("05");
			return null;
		}
	}

	/**
	 * A new client for each request, so cookies pass from one step to the next only through the
	 * explicit copy into CookieManager in pay3D.
	 */
	private DefaultHttpClient getHttpClient() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) makes an empty in-memory keystore for the superclass constructor.
		trustStore.load(null, null);

		SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();

		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_SECONDS * 1000);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_SECONDS * 1000);

		SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
		// Only https on port 443 is registered with the custom factory; plain http keeps the
		// client's default scheme.
		registry.register(new Scheme("https", sf, 443));

		return httpClient;
	}

	/**
	 * Creates sockets from its own TLS SSLContext instead of the superclass's; init with null key
	 * and trust managers makes the context use the platform defaults.
	 */
	static class MySSLSocketFactory extends SSLSocketFactory {
		private final SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			
			sslContext.init(null, null, new SecureRandom());
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public boolean isSecure(Socket arg0) throws IllegalArgumentException {
			return true;
		}
	}

}
