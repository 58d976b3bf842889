/*
 * Base class for every request event. It holds the parameter list, the target Handler and an
 * optional chained sub-event. httpPost appends device fields once, builds a GET URL with genURL
 * and retries failures that throw. A failure is reported through ConnectionService.pushErrorMsg
 * and signalled by returning CONNECTION_ERROR.
 */
package com.bellero.couponmodule.connection.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.couponmodule.tool.BelleRoLog;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public abstract class ConnectionEvent {
	
	/**
	 * httpPost returns this on failure and callers compare the body against it, so a server body
	 * equal to this text also counts as a failure.
	 */
	public static final String CONNECTION_ERROR = "Error"; 

	/**
	 * Both values are in milliseconds: 5 * 1000 allows five seconds to connect and five seconds of
	 * socket silence per attempt.
	 */
	public static int SocketTimeOut = 5 * 1000;
	public static int ConnectionTimeOut = 5 * 1000;
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	public static String SUCCESSFUL = "Connection.successful";
	
	public final static int SUCCESS = 10001;
	public final static int PLEASE_LOGIN_FIRST = 10003;
	public final static int ERROR = 10004;

	
	public static final int RETRY_MAX = 3;
			

	protected Handler mHandler;
	protected Context mContext;
	protected ConnectionEvent mSubEvent;
	
	/**
	 * Ensures the device fields are appended only once, so recursive retries on the same list
	 * don't add them twice.
	 */
	protected boolean mParamisSet = false;
	
	/**
	 * Counts attempts that threw an exception and is never reset. Once it reaches 3, every later
	 * call to httpPost returns CONNECTION_ERROR without sending.
	 */
	private int retry = 0;
	
	public abstract void post();
	
	protected List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	/**
	 * Returns the UTF-8 body on status 200, otherwise CONNECTION_ERROR. A thrown failure raises
	 * retry and calls this method again, so three failed attempts take the count to 1, 2, 3; the
	 * third raises the dialog and returns the error. Status 500, or any other status besides 200,
	 * fails at once with no retry.
	 */
	public String httpPost(List<NameValuePair> nameValuePairs, Context mContext) 
	{
		HttpClient httpClient = new DefaultHttpClient();	 
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, ConnectionTimeOut);			
		HttpConnectionParams.setSoTimeout(httpParams,SocketTimeOut);	

		// This check covers an event re-submitted from the dialog: if its count is already 3, the
		// dialog shows again and nothing is sent.
		if(retry == 3 )
		{
			ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
			return CONNECTION_ERROR;
		}
		
		try{
		
			if( nameValuePairs != null && !mParamisSet )
			{			
				mParamisSet = true;
				DisplayMetrics displaymetrics = new DisplayMetrics();
		        try{
		        	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		    		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getAPIKey()));	
		    		nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_imei",Utility.getIMEI(mContext)));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_width",Integer.toString(displaymetrics.widthPixels)));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_height",Integer.toString(displaymetrics.heightPixels)));	
		        }
		        catch(java.lang.Exception ex){
		            ex.printStackTrace();
		    		nameValuePairs.add(new BasicNameValuePair("auth_id",Utility.getAPIKey()));	
		    		nameValuePairs.add(new BasicNameValuePair("mobile_type","android"));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_imei",Utility.getIMEI(mContext)));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_width",Integer.toString(480)));
		    		nameValuePairs.add(new BasicNameValuePair("mobile_height",Integer.toString(800)));	
		        }	
	    			
	    		
			}

			String queryString = genURL(nameValuePairs);
			HttpGet request = new HttpGet(queryString);
		
			BelleRoLog.d("bellero : bellero.http.url = " + queryString);
			
			// This call blocks, which is why events run on pool threads through
			// ConnectionService.addAction.
			HttpResponse response = httpClient.execute(request);
				
			if (response.getStatusLine().getStatusCode() == 200) 
			{
				if (response != null) 
				{
					String input = EntityUtils.toString(response.getEntity(),"UTF-8");
														
					BelleRoLog.d("bellero.http.input= " + input);
											
					return input;  
				}
			} 
			else if (response.getStatusLine().getStatusCode() == 500) {
				
				ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
				BelleRoLog.e(E410);
				return CONNECTION_ERROR;
			}
			else 
			{
				ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
				BelleRoLog.e(E404);
				return CONNECTION_ERROR;
			}
		} 
		catch (UnknownHostException e) {
			
			e.printStackTrace();
			// UnknownHostException and SocketTimeoutException are subclasses of IOException, so
			// they must be caught first. Every catch path, including the fall-through below,
			// counts the attempt under the same limit of three.
			retry++;
			
			if(retry == 3)
			{
				
				ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
				BelleRoLog.d(E404);				
				return CONNECTION_ERROR;
			}

			return httpPost(nameValuePairs,mContext);
		
		} 
		catch (SocketTimeoutException e) {			
			retry++;
			
			if(retry == 3)
			{
				ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
				BelleRoLog.e(E402);
				return CONNECTION_ERROR;
			}
			
			return httpPost(nameValuePairs,mContext);

		}
		catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		} 
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}

		retry++;		
		if(retry == 3)
		{
			ConnectionService.getInstance().pushErrorMsg(ConnectionEvent.this);
			BelleRoLog.e(E402);
			return CONNECTION_ERROR;
		}
		
		return httpPost(nameValuePairs,mContext);
				
	}
	
	/**
	 * Passes the handler down the chain, so every chained event reports to the same handler
	 * whichever of this method and addSubEvent is called first.
	 */
	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
		
		if(mSubEvent != null)
			this.mSubEvent.setHandler(mHandler);
		
	}
	
	public void addSubEvent(ConnectionEvent mSubEvent)
	{
		this.mSubEvent = mSubEvent;
		
		if(mHandler!=null)
			this.mSubEvent.setHandler(mHandler);
	}
	
	
	/**
	 * Builds the host, then "?", then name=value pairs joined by "&" in list order, URL-encoding
	 * the values but not the names. For example, pairs order=get_time and aid=7 give getAPIHost()
	 * + "?order=get_time&aid=7". An empty list gives the host followed by "?" alone.
	 */
	public final String genURL(List<NameValuePair> nameValuePairs){
		
		StringBuilder params = new StringBuilder();
		try{
		params.append("?");
		for(int i = 0 ; i < nameValuePairs.size() ; i++){ 
		String name = nameValuePairs.get(i).getName();
		String value = nameValuePairs.get(i).getValue();		
		params.append(name);
		params.append("=");
		params.append(URLEncoder.encode(value, "utf-8"));
	
	if(i != nameValuePairs.size()-1)
	{
		params.append("&");
	}
	
	}
	}
	catch(java.lang.Exception ex){
		// If encoding throws, the URL built up to that point is still returned.
		ex.printStackTrace();
	}
		return Utility.getAPIHost()  + params.toString();
	}
	
}
