/*
 * Base of every request event: it holds the form pairs, target URL, result handler and an optional
 * chained sub-event, and performs blocking HTTP calls with timeouts and a bounded retry.
 * Subclasses fill nameValuePairs in their constructors and implement post or exchangePost by
 * calling one of the three request methods. Each method returns either the response body or
 * CONNECTION_ERROR. All three share one retry counter and report a final failure through
 * ConnectionService.pushErrorMsg, and they block the pool thread that called post.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Handler;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.tool.Utility;
import com.bellero.lcrm.tool.BelleRoLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionEvent {

	/**
	 * Returned instead of a body on any failure; callers compare against it with compareTo.
	 */
	public final static String	CONNECTION_ERROR		= "Error";

	/**
	 * Target of exchangeHttpPost only; httpPost(Context, List) always uses LCRMSession.getAPTHost.
	 */
	protected String			apiURL					= "";

	protected Context			mContext;
	protected Handler			mHandler;
	protected ConnectionEvent	mSubEvent;
	/**
	 * Changed by the request methods, which append auth fields to whichever list they are given.
	 */
	protected List<NameValuePair>	nameValuePairs			= new ArrayList<NameValuePair>();

	public static final int		PLEASE_LOGIN_FIRST		= 10003;
	public static final int		ERROR					= 10004;
	public static final int		SUCCESS					= 10001;
	/**
	 * Counts failed attempts on this instance across all three request methods; once it reaches
	 * RETRY_MAX every call fails at once.
	 */
	private int					retry					= 0;
	public static final int		RETRY_MAX				= 3;

	/**
	 * Timeouts in milliseconds; they are static and read as each request starts, so changing them
	 * affects every later request from every event.
	 */
	public static int			SocketTimeOut			= 5 * 1000;
	public static int			ConnectionTimeOut		= 5 * 1000;
	/**
	 * Strings written to the log on failure, never returned to callers.
	 */
	public static String		E404					= "Connection.Error";
	public static String		E403					= "Connection.Unknow.Error";
	public static String		E402					= "Connection.SocketTimeOut";
	public static String		E410					= "ERROR 500";
	public static String		SUCCESSFUL				= "Connection.successful";

	/**
	 * Set after the auth fields are appended, so recursive retries, which reuse the same list, do
	 * not append them again.
	 */
	private boolean				mIsSetAuth				= false;

	/**
	 * Issues a GET to getTimeURL with no form fields and returns the response body.
	 */
	public String httpPost() {

		// 設定頁面的TimeOut時間
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		// For an instance whose retries are already spent, the error dialog is shown again and no
		// request is made.
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}

		HttpGet getRequest = null;

		try {
			getRequest = new HttpGet(getTimeURL());

			BelleRoLog.d("bellero : bellero.http.url = " + getTimeURL());
			HttpResponse getResponse = client.execute(getRequest);

			final int statusCode = getResponse.getStatusLine().getStatusCode();

			// Only 200 returns a body; a 500 or any other status shows the dialog and fails at
			// once without using a retry.
			if (statusCode == HttpStatus.SC_OK) {

				if (getResponse != null) {
					HttpEntity getResponseEntity = getResponse.getEntity();

					String result = EntityUtils.toString(getResponseEntity, HTTP.UTF_8);

					BelleRoLog.d("bellero.http.input= " + result);

					return result;
				}
			} else if (getResponse.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}

		} catch (UnknownHostException e) {
			// Unknown host and socket timeout retry by recursion: with RETRY_MAX 3, the first two
			// failures set retry to 1 and 2 and recurse, and the third sets it to 3 and returns
			// CONNECTION_ERROR, so at most three requests are made.
			e.printStackTrace();
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			} else
				return httpPost();
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			} else
				return httpPost();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Other I/O failures arrive here and use the same count-and-recurse retry as above.
		retry++;
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		} else
			return httpPost();
	}

	/**
	 * Posts the pairs form-encoded as UTF-8 to apiURL, adding only aid, not auth_id or
	 * mobile_type; status and retry handling match httpPost.
	 */
	public String exchangeHttpPost(Context context, List<NameValuePair> nameValuePairs) {

		// 設定頁面的TimeOut時間
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}

		HttpPost getRequest = null;

		String url = apiURL;
		try {
			getRequest = new HttpPost(url);

			BelleRoLog.d("bellero : bellero.http.url = " + url);

			// Appends aid only if no pair already has that name; with an empty list the loop never
			// runs and nothing is appended.
			if (!mIsSetAuth) {
				int i;

				for (i = 0; i < nameValuePairs.size(); i++) {
					if (nameValuePairs.get(i).getName().equals("aid"))
						break;

					if (i == nameValuePairs.size() - 1)
						nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
				}
				mIsSetAuth = true;
			}

			for (NameValuePair pair : nameValuePairs) {
				BelleRoLog.d("bellero : NameValuePair name " + pair.getName());
			}

			getRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse getResponse = client.execute(getRequest);

			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				if (getResponse != null) {
					HttpEntity getResponseEntity = getResponse.getEntity();

					String result = EntityUtils.toString(getResponseEntity, HTTP.UTF_8);

					BelleRoLog.d("bellero.http.input= " + result);

					return result;
				}
			} else if (getResponse.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			} else
				return exchangeHttpPost(context, nameValuePairs);
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			} else
				return exchangeHttpPost(context, nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		retry++;
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		} else
			return exchangeHttpPost(context, nameValuePairs);
	}

	/**
	 * Posts the pairs form-encoded as UTF-8 to the main API URL from LCRMSession after appending
	 * the auth fields once. It returns the body on HTTP 200, or CONNECTION_ERROR once the dialog
	 * is shown.
	 */
	public String httpPost(Context context, List<NameValuePair> nameValuePairs) {

		// 設定頁面的TimeOut時間
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}

		HttpPost getRequest = null;

		String url = LCRMSession.getAPTHost();
		try {
			getRequest = new HttpPost(url);

			BelleRoLog.d("bellero : bellero.http.url = " + url);

			// Example: with [order, email] the two adds give size 4; i = 0 to 2 find no aid, i = 3
			// equals size - 1 so aid is appended for size 5, and i = 4 finds it and breaks. An aid
			// pair already present is kept as given.
			if (!mIsSetAuth) {
				int i;
				nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
				nameValuePairs.add(new BasicNameValuePair("mobile_type", "android"));
				for (i = 0; i < nameValuePairs.size(); i++) {
					if (nameValuePairs.get(i).getName().equals("aid"))
						break;

					if (i == nameValuePairs.size() - 1)
						nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
				}
				mIsSetAuth = true;
			}

			for (NameValuePair pair : nameValuePairs) {
				BelleRoLog.d("bellero : NameValuePair name " + pair.getName());
			}

			getRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse getResponse = client.execute(getRequest);

			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				if (getResponse != null) {
					HttpEntity getResponseEntity = getResponse.getEntity();

					String result = EntityUtils.toString(getResponseEntity, HTTP.UTF_8);

					BelleRoLog.d("bellero.http.input= " + result);

					return result;
				}
			} else if (getResponse.getStatusLine().getStatusCode() == 500) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			} else {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			} else
				return httpPost(context, nameValuePairs);
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			} else
				return httpPost(context, nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		retry++;
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		} else
			return httpPost(context, nameValuePairs);
	}

	/**
	 * Propagates down the sub-event chain, so a handler set after addSubEvent still reaches every
	 * chained event.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
		if (mSubEvent != null)
			mSubEvent.setHandler(mHandler);
	}

	/**
	 * Replaces any previous sub-event, which inherits the current handler, so setHandler and
	 * addSubEvent may be called in either order.
	 */
	public void addSubEvent(ConnectionEvent subEvent) {
		mSubEvent = subEvent;
		if (mHandler != null)
			mSubEvent.setHandler(mHandler);
	}

	/**
	 * Implementations choose which request method to call and how to report its result.
	 */
	public abstract void post();
	public abstract void exchangePost();

	/**
	 * Fixed time-service endpoint used by the no-argument httpPost; it ignores the LCRMSession
	 * settings.
	 */
	public final String getTimeURL() {
		return "http://www.time-service.example/xml.php?order=get_time";
	}
}
