/*
 * Base class for server request events: each request method builds a URL from name-value pairs,
 * sends it with a new Apache HttpClient and returns the response body as a string, or the
 * CONNECTION_ERROR marker. The URL builders choose a host by the request kind and by the subclass
 * type, then join the pairs into a query string. genURL(true, ...) keeps body-only fields out of
 * that query string. Unknown hosts, socket timeouts and other I/O errors are retried by the method
 * calling itself again. One private retry counter is shared by every request method, and non-200
 * statuses are never retried. Every path that returns CONNECTION_ERROR first hands this event to
 * the ConnectionService singleton through pushErrorMsg.
 */
package tw.dorlenor.com.a703.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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
import org.apache.http.util.EntityUtils;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * Instances keep mutable retry and parameter state, so a second request on the same instance
 * behaves differently once retry reaches RETRY_MAX or once mParamisSet has been set.
 */
public abstract class ConnectionEvent {
	// 連接錯誤
	public final static String CONNECTION_ERROR = "Error";
	
	/**
	 * These log messages are public and not final, so any code can reassign them. E410 is logged
	 * for HTTP 500. E404 is logged for other non-200 statuses and for unknown hosts. E402 is
	 * logged for socket timeouts and for the remaining I/O failures.
	 */
	public static String SUCCESSFUL = "Connection.successful";
	public static String E404		= "Connection.Error";
	public static String E410		= "ERROR 500";
	public static String E402		= "Connection.SocketTimeOut";
	public static String E403		= "Connection.Unknow.Error";
	
	// Connection Success
	public final static int SUCCESS = 10001;
	//	Please login first
	public final static int PLEASE_LOGIN_FIRST = 10003;
	// Connection error
	public final static int ERROR = 10004;
	
	// Whether the device parameters were already appended
	protected boolean mParamisSet = false;
	
	// 連接逾時
	protected int ConnectionTimeOut = 30000;
	
	// SOCKET 逾時
	protected int SocketTimeOut = 30000;
	
	// retry 次數
	protected int RETRY_MAX = 3;
	/**
	 * Private and never reset by this class, so the count carries across every request method and
	 * every call on this instance. Once it equals RETRY_MAX, each request method returns
	 * CONNECTION_ERROR without sending anything.
	 */
	private int retry = 0;

	/**
	 * Static, so calling setVerify on any instance changes the flag for all instances.
	 */
	private static boolean isVerify = false;
	
	public void setVerify(boolean isTrue){
		isVerify = isTrue;
	}
	
	/**
	 * Sends the given URL unchanged as a GET request and returns the body. On failure it retries
	 * by calling itself, so the call depth grows by one per attempt, bounded by RETRY_MAX.
	 */
	public String httpPost(String url){
		// A new client is built on every attempt, including each recursive retry, using the
		// current timeout fields.
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		// Checked before sending, so an instance whose count already reached the limit fails at
		// once; the timeouts set above then go unused.
		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		try {
			HttpGet httpget = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			response = httpclient.execute(httpget);

			// Only status 200 returns the body. The body is decoded as UTF-8 unless the response
			// declares its own charset.
			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				return responseString;
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return httpPost(url);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return httpPost(url);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only from the three clauses above, since every path inside the try returns. It
		// logs the timeout message E402 even for I/O errors that are not timeouts.
		retry++;
		if (retry == RETRY_MAX) {
			ConnectionService.getInstance().pushErrorMsg(this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}
		else{
			return httpPost(url);
		}
	}
	
	/**
	 * Builds a PayPal-host URL from the pairs with unencoded values and sends it as a GET,
	 * retrying the same way as httpPost(String); context is only passed along to the retry calls.
	 */
	public String httpPaypalGet(List<NameValuePair> nameValuePairs, Context context){
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		String url = "";
		try {
			// With a null list, the URL stays the empty string.
			if(nameValuePairs!= null){
				url = genPaypalURL(nameValuePairs);
			}

			HttpGet httpget = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			response = httpclient.execute(httpget);

			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				return responseString;
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return httpPaypalGet(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return httpPaypalGet(nameValuePairs, context);
			}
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
		}
		else{
			return httpPaypalGet(nameValuePairs, context);
		}
	}
	
	// Retries as well when the response reports a verification failure
	public String carHttpPost(List<NameValuePair> nameValuePairs, Context context){
		// Sends the pairs as a GET to the car API host, or to the verify host for verify events,
		// with raw values. No device fields are added here, and mParamisSet is neither read nor
		// set.
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		String url = "";
		try {
			if(nameValuePairs!= null){
				DisplayMetrics metrics = new DisplayMetrics();
				try{
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				}catch(Exception e){
					e.printStackTrace();
				}

				url = genCarURL(nameValuePairs);
			}

			// HttpGet parses the URL as a URI, which does not accept spaces. Removing them also
			// strips spaces inside values, so a value A B is sent as AB.
			url = url.replace(" ", "");
			
			HttpGet httpget = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			response = httpclient.execute(httpget);

			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				// The body is checked for the server's verification-failed text. Such a 200 reply
				// uses up an attempt and is sent again; on the last attempt it is reported with
				// the timeout message E402.
				if(responseString.contains("驗證失敗")){
					retry++;
					if (retry == RETRY_MAX) {
						ConnectionService.getInstance().pushErrorMsg(this);
						BelleRoLog.e(E402);
						return CONNECTION_ERROR;
					}
					else{
						return carHttpPost(nameValuePairs, context);
					}
				}
				else{
					return responseString;
				}
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return carHttpPost(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return carHttpPost(nameValuePairs, context);
			}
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
		}
		else{
			return carHttpPost(nameValuePairs, context);
		}
	}

	/**
	 * Appends auth and device fields to the caller's list on first use, builds an encoded query
	 * URL with genURL and sends it as a GET. The list is changed in place and keeps the extra
	 * pairs after the call returns.
	 */
	public String httpPost(List<NameValuePair> nameValuePairs, Context context){
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		try {
			// Example: a list of two pairs grows to seven here, because auth_id, mobile_type,
			// mobile_imei, mobile_width and mobile_height are added once.
			if(nameValuePairs!= null && !mParamisSet){
				mParamisSet = true;
				DisplayMetrics metrics = new DisplayMetrics();
				// If the context is not an Activity, the cast fails before anything is added, and
				// the catch appends the same fields with a fixed 480 by 800 size instead of the
				// real display size.
				try{
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width",Integer.toString(metrics.widthPixels)));
					nameValuePairs.add(new BasicNameValuePair("mobile_height",Integer.toString(metrics.heightPixels)));
				}catch(Exception e){
					e.printStackTrace();
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width","480"));
					nameValuePairs.add(new BasicNameValuePair("mobile_height","800"));
				}
			}
			// Called with the full list, so every pair, including any content or card fields, goes
			// into the query string.
			String url = genURL(nameValuePairs);
			
			HttpGet httpget = new HttpGet(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			response = httpclient.execute(httpget);

			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				return responseString;
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return httpPost(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return httpPost(nameValuePairs, context);
			}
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
		}
		else{
			return httpPost(nameValuePairs, context);
		}
	}
	
	

	/**
	 * Sends the pairs as a POST. The URL carries every pair except content and the card fields,
	 * and the form body carries only the content value.
	 */
	public String httpRequestPost(List<NameValuePair> nameValuePairs, Context context){
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		try {
			if(nameValuePairs!= null && !mParamisSet){
				mParamisSet = true;
				DisplayMetrics metrics = new DisplayMetrics();
				try{
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width",Integer.toString(metrics.widthPixels)));
					nameValuePairs.add(new BasicNameValuePair("mobile_height",Integer.toString(metrics.heightPixels)));
				}catch(Exception e){
					e.printStackTrace();
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width","480"));
					nameValuePairs.add(new BasicNameValuePair("mobile_height","800"));
				}
			}

			// Takes the first pair named content. If no such pair exists, the body still sends
			// content with an empty value.
			String test = "";
			for(int i = 0 ; i < nameValuePairs.size() ; i++){
				if(nameValuePairs.get(i).getName().equals("content")){
					test = nameValuePairs.get(i).getValue();
					break;
				}
			}
			
			// genURL(true, ...) filters into a new list, so the caller's list keeps content and
			// the next retry can find it again.
			String url = genURL(true,nameValuePairs);
			HttpPost httppost = new HttpPost(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			
			List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
			nameValuePairs2.add(new BasicNameValuePair("content", test));
			// The body is form-encoded as UTF-8; for example, content with the value a b is sent
			// as content=a+b.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs2, "UTF-8"));
			
			response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				return responseString;
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return httpRequestPost(nameValuePairs, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return httpRequestPost(nameValuePairs, context);
			}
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
		}
		else{
			return httpRequestPost(nameValuePairs, context);
		}
	}

	/**
	 * Works like httpRequestPost, but the form body is a copy of every pair in paramData, in
	 * order, and the query comes from nameValuePairs without content and the card fields.
	 */
	public String httpCreditCardRequestPost(List<NameValuePair> nameValuePairs, List<NameValuePair> paramData, Context context){
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpParams httpParameters = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);

		if(retry == RETRY_MAX){
			ConnectionService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		try {
			if(nameValuePairs!= null && !mParamisSet){
				mParamisSet = true;
				DisplayMetrics metrics = new DisplayMetrics();
				try{
					((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width",Integer.toString(metrics.widthPixels)));
					nameValuePairs.add(new BasicNameValuePair("mobile_height",Integer.toString(metrics.heightPixels)));
				}catch(Exception e){
					e.printStackTrace();
					nameValuePairs.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
					nameValuePairs.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(context)));
					nameValuePairs.add(new BasicNameValuePair("mobile_width","480"));
					nameValuePairs.add(new BasicNameValuePair("mobile_height","800"));
				}
			}
			
			List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
			// Copied again on each attempt, so a retry re-reads paramData; an empty paramData
			// sends an empty form body.
			for(int i = 0 ; i < paramData.size() ; i++){
				nameValuePairs2.add(new BasicNameValuePair(paramData.get(i).getName(), paramData.get(i).getValue()));
			}

			String url = genURL(true,nameValuePairs);
			HttpPost httppost = new HttpPost(url);
			BelleRoLog.d("bellero : bellero.http.url = "+url);
			HttpResponse response = null;
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs2, "UTF-8"));
			
			response = httpclient.execute(httppost);

			if (response.getStatusLine().getStatusCode() == 200 && response!=null) {

				String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

				BelleRoLog.d("bellero.http.input= "+responseString);
				return responseString;
			}  else if (response.getStatusLine().getStatusCode() == 500) {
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
			}
			else{
				return httpCreditCardRequestPost(nameValuePairs, paramData, context);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if (retry == RETRY_MAX) {
				ConnectionService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			else{
				return httpCreditCardRequestPost(nameValuePairs, paramData, context);
			}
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
		}
		else{
			return httpCreditCardRequestPost(nameValuePairs, paramData, context);
		}
	}
	
	/**
	 * Optional chained event. The handler reaches it whether setHandler or addSubEvent is called
	 * first.
	 */
	protected ConnectionEvent mSubEvent = null;
	protected Handler mHandler = null;
	
	/**
	 * Recurses down the chain, so every event linked through mSubEvent gets this same handler.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
		if(mSubEvent!=null)
			mSubEvent.setHandler(mHandler);
	}
	
	/**
	 * Replaces any earlier sub-event. If a handler is already set, it is passed on now; otherwise
	 * a later setHandler call passes it on.
	 */
	public void addSubEvent(ConnectionEvent event){
		this.mSubEvent = event;
		if(mHandler!=null)
			mSubEvent.setHandler(this.mHandler);
	}
	
	
	public abstract void post();
	
	/**
	 * With true, drops content, card_name, card_number, card_check_code and card_expire before
	 * building the query; with false, it is plain genURL(list). Example: the pairs a=1, content=x
	 * and card_number=y give the query ?a=1.
	 */
	public final String genURL(boolean isAppraiseEvent, List<NameValuePair> nameValues){
		if(isAppraiseEvent){
			// Body-only fields stay out of the query string; the caller's list is left untouched for retries
			List<NameValuePair> queryValues = new ArrayList<NameValuePair>();
			for(int i = 0 ; i < nameValues.size() ; i++){
				String key = nameValues.get(i).getName();
				if(!"content".equals(key) && !"card_name".equals(key) && !"card_number".equals(key)
						&& !"card_check_code".equals(key) && !"card_expire".equals(key))
					queryValues.add(nameValues.get(i));
			}
			return genURL(queryValues);
		}
		
		return genURL(nameValues);
	}
		
	/**
	 * Joins the pairs as ?key=value&key=value in list order. It puts a host in front, chosen by
	 * subclass: the verify host for VerifyEvent and GetVerifyDataEvent, otherwise the API host.
	 */
	public final String genURL(List<NameValuePair> nameValues){
		String queryString = null;
		StringBuilder test =  new StringBuilder();
		try {

			// An empty list produces the host followed by a lone question mark.
			test.append("?");
			
			for(int i = 0 ; i < nameValues.size() ;i++){
				String key = nameValues.get(i).getName();
				String value = nameValues.get(i).getValue();
				test.append(key);
				test.append("=");
				
				// HouseQueryEvent values are appended raw, so any encoding they need is left to
				// the caller.
				if(this instanceof HouseQueryEvent){
					test.append(value);
				}
				else{
					// Other values are URL-encoded as UTF-8, so b c becomes b+c and & becomes %26.
					// A null value is appended as the text null, because StringBuilder writes null
					// that way.
					if(value != null)
						test.append(URLEncoder.encode(value, "utf-8"));
					else
						test.append(value);
				}
					
				// The separator is skipped after the last pair, so the query never ends with an
				// ampersand.
				if(i != nameValues.size()-1)
					test.append("&");
			}

		} catch (Exception e) {
			// If encoding throws, the loop stops there and the partial query built so far is still
			// returned with the host in front.
			e.printStackTrace();
		}


		if(this instanceof VerifyEvent || this instanceof GetVerifyDataEvent){
			queryString = Utility.getVerifyHost() + test.toString();
		}
		else{
			queryString = Utility.getAPIHost() + test.toString();
		}
	
		return queryString;
	}
	
	/**
	 * Joins the pairs the same way as genURL, but every value is appended raw, and events that are
	 * not verify events use the car API host.
	 */
	public final String genCarURL(List<NameValuePair> nameValues){
		String queryString = null;
		StringBuilder test =  new StringBuilder();
		try {

			test.append("?");
			
			for(int i = 0 ; i < nameValues.size() ;i++){
				String key = nameValues.get(i).getName();
				String value = nameValues.get(i).getValue();
				test.append(key);
				test.append("=");
				test.append(value);
					
				if(i != nameValues.size()-1)
					test.append("&");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		if(this instanceof VerifyEvent || this instanceof GetVerifyDataEvent){
			queryString = Utility.getVerifyHost() + test.toString();
		}
		else{
			queryString = Utility.getCarAPIHost() + test.toString();
		}
	
		return queryString;
	}
	
	/**
	 * Joins the pairs the same raw way but always uses the PayPal host, because this builder has
	 * no verify-host branch.
	 */
	public final String genPaypalURL(List<NameValuePair> nameValues){
		String queryString = null;
		StringBuilder test =  new StringBuilder();
		try {

			test.append("?");
			
			for(int i = 0 ; i < nameValues.size() ;i++){
				String key = nameValues.get(i).getName();
				String value = nameValues.get(i).getValue();
				test.append(key);
				test.append("=");
				test.append(value);
					
				if(i != nameValues.size()-1)
					test.append("&");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		queryString =  Utility.getPaypalHost() + test.toString();
	
		return queryString;
	}
}
