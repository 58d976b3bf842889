/*
 * Sends form-encoded HTTP POST requests to the API host and returns the response body. On failure
 * it returns the string Error, after pushing this event to ConnectionPostService's error list.
 * httpPost appends device details to the URL parameters once, builds the URL with genURL, and
 * retries itself recursively on host, timeout and other I/O failures until retry reaches
 * RETRY_MAX. Subclasses implement post. setHandler and addSubEvent keep a chained sub event on the
 * same handler, whichever of the two is called first.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tw.dorlenor.com.a703.connection.ConnectionPostService;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public abstract class ConnectionTicketPostEvent {
    
    /**
     * Connection and read timeouts in milliseconds, as handed to HttpConnectionParams.
     */
    public static int ConnectionTimeOut = 30000;
    public static int SocketTimeOut = 30000;
    public static String SUCCESSFUL =  "Connection.successful";
    public static String E402 =  "Connection.SocketTimeOut";
    public static String E403 =  "Connection.Unknow.Error";
    public static String E404 =  "Connection.Error";
    public static String E410 =  "ERROR 500";
    public static final int SUCCESS = 10001;
    public static final int PLEASE_LOGIN_FIRST = 10003;
    public static final int ERROR = 10004;
    public static final String CONNECTION_ERROR = "Error";

    public static final int RETRY_MAX = 3;

    protected Handler mHandler;
    
    protected ConnectionTicketPostEvent mSubEvent;

    // device parameters are appended to the URL only once, even across retries
    protected boolean mParamisSet = false;

    /**
     * Failed attempts on this instance. It is never reset here, so once it reaches RETRY_MAX every
     * later httpPost returns Error without sending anything.
     */
    private int retry = 0;

    public abstract void post();

    /**
     * Blocks until a response arrives or the last attempt fails; the device pairs are added to
     * mURLParams in place.
     */
    public String httpPost(List<NameValuePair> mURLParams,List<NameValuePair> mBodyParams , Context mContext) {
   	
        HttpPost httpRequest;
        HttpClient http_client = new DefaultHttpClient();
        HttpParams httpParameters = http_client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimeOut);
        HttpConnectionParams.setSoTimeout(httpParameters, SocketTimeOut);
        
		// Stops an instance whose attempts were all used up by an earlier call.
		if(retry == RETRY_MAX){
			ConnectionPostService.getInstance().pushErrorMsg(this);
			return CONNECTION_ERROR;
		}
		
		try {	
			if(mURLParams!=null && !mParamisSet){
				mParamisSet = true;
				DisplayMetrics dm= new DisplayMetrics();
				
				// If mContext is not an Activity, the cast throws before any pair is added, so the
				// catch adds the same keys with a fixed 480 by 800 size instead of the screen
				// size.
				try {
					((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
					mURLParams.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					mURLParams.add(new BasicNameValuePair("mobile_type", "android"));
					mURLParams.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(mContext)));
					mURLParams.add(new BasicNameValuePair("mobile_width", Integer.toString(dm.widthPixels)));
					mURLParams.add(new BasicNameValuePair("mobile_height", Integer.toString(dm.heightPixels)));
				} catch (Exception e) {
					e.printStackTrace();
					mURLParams.add(new BasicNameValuePair("auth_id", Utility.getAPIKey()));
					mURLParams.add(new BasicNameValuePair("mobile_type", "android"));
					mURLParams.add(new BasicNameValuePair("mobile_imei", Utility.getIMEI(mContext)));
					mURLParams.add(new BasicNameValuePair("mobile_width", "480"));
					mURLParams.add(new BasicNameValuePair("mobile_height", "800"));					
				}

			}
				
			// The full URL, query string included, doubles as the logged text.
			String debug_log = genURL(mURLParams);
			httpRequest = new HttpPost(debug_log);
			BelleRoLog.d("bellero : bellero.http.url = " + debug_log);
			
			// The body pairs go as a UTF-8 form-encoded entity, kept separate from the query
			// string.
			httpRequest.setEntity(new UrlEncodedFormEntity(mBodyParams, "UTF-8"));
			HttpResponse response = http_client.execute(httpRequest);
			// Only status 200 returns the body, decoded as UTF-8.
			if (response.getStatusLine().getStatusCode() == 200 && response != null) {

				String connection_result = EntityUtils.toString(response.getEntity(),"UTF-8");

				BelleRoLog.d("bellero.http.input= " + connection_result);
				return connection_result;
			} else {
				// A 500 and any other non-200 status end the call without a retry; they differ
				// only in the logged text.
				if (response.getStatusLine().getStatusCode() == 500) {
					ConnectionPostService.getInstance().pushErrorMsg(this);
					BelleRoLog.e(E410);
					return CONNECTION_ERROR;
				}else{
					ConnectionPostService.getInstance().pushErrorMsg(this);
					BelleRoLog.e(E404);
					return CONNECTION_ERROR;
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			retry++;
			if(retry == RETRY_MAX){
				ConnectionPostService.getInstance().pushErrorMsg(this);
				BelleRoLog.d(E404);
				return CONNECTION_ERROR;
			}else{
				// mParamisSet is already true, so the retry reuses the URL parameters without
				// adding the device details a second time.
				return httpPost (mURLParams,mBodyParams,mContext);
			}
		} catch (SocketTimeoutException e) {
			retry++;
			if(retry == RETRY_MAX){
				ConnectionPostService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return httpPost (mURLParams,mBodyParams,mContext);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		retry++;
			if(retry == RETRY_MAX){
				ConnectionPostService.getInstance().pushErrorMsg(this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}else{
				return httpPost (mURLParams,mBodyParams,mContext);
		}
    }	

    /**
     * Passes the handler down the chain, so setting it on the head reaches every linked sub event.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
        if (mSubEvent != null) {
            mSubEvent.setHandler(mHandler);
        }
    }
    
    /**
     * If a handler is already set, the new sub event gets it now, so the order of setHandler and
     * addSubEvent does not matter.
     */
    public void addSubEvent(ConnectionTicketPostEvent connectionEvent) {
        mSubEvent = connectionEvent;
        if (mHandler != null) {
        	mSubEvent.setHandler(mHandler);
        }
    }   
    
    /**
     * Builds the API host plus ?key=value pairs joined by &, with values URL-encoded as UTF-8 and
     * keys left as they are. For order=a b and aid=7 it gives ?order=a+b&aid=7. An exception stops
     * the loop, and the URL then keeps only the pairs added before it.
     */
    public final String genURL(List<NameValuePair> query_params) {
        StringBuilder sb = new StringBuilder();
        try {
        	sb.append("?");
            for (int i = 0; i < query_params.size(); i++) {
                String key = query_params.get(i).getName();
                String value = query_params.get(i).getValue();
                sb.append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
                if (i != (query_params.size() - 1)) {
                	sb.append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return Utility.getAPIHost() + sb.toString();
    }
    
    /**
     * Same layout as genURL, but on the PayPal host and with values inserted without encoding.
     */
    public final String genPaypalURL(List<NameValuePair> query_params) {
        StringBuilder sb = new StringBuilder();
        try {
        	sb.append("?");
            for (int i = 0; i < query_params.size(); i++) {
                String key = query_params.get(i).getName();
                String value = query_params.get(i).getValue();
                sb.append(key).append("=").append(value);
                if (i != (query_params.size() - 1)) {
                	sb.append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return Utility.getPaypalHost() + sb.toString();
    }   

}
