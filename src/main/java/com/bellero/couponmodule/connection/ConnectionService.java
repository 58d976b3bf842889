/*
 * Runs connection events on a shared pool of worker threads. When an event fails and an Activity
 * has been registered with setErrorMsg, it shows a reconnect dialog on that Activity's UI thread.
 * A single instance is reached through getInstance, and the dialog's reconnect button submits
 * through that same instance, so first attempts and re-submissions share one pool. If no Activity
 * is registered, a failure shows no dialog.
 */
package com.bellero.couponmodule.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bellero.couponmodule.R;
import com.bellero.couponmodule.connection.event.ConnectionEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConnectionService {
	private static final int MAX_CONNECTION = 5;
	/**
	 * A fixed pool of five threads, so at most five events run at once and later ones wait in the
	 * pool's queue.
	 */
	private Executor mConnectionPool = Executors.newFixedThreadPool(MAX_CONNECTION);
	/**
	 * The constructor assigns this field, so getInstance can create the instance without keeping
	 * the result of the new expression.
	 */
	private static ConnectionService mConnectionService = null; 
	Activity mActivity;	
	
	public ConnectionService()
	{
		mConnectionService = this;
	}
	
	public static ConnectionService getInstance()
	{
		if(mConnectionService == null)
			new ConnectionService();
		
		return mConnectionService;
	}
	
	public void addAction( final ConnectionEvent event )
	{
		// The Thread object only serves as a Runnable here. A pool thread calls its run method,
		// which calls post, so the blocking HTTP request stays off the caller's thread.
		mConnectionPool.execute(new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				event.post();
			}
		}));
	}
	
	public void setErrorMsg(Activity mActivity)
	{
		this.mActivity = mActivity;
	}
	
	public void pushErrorMsg( final ConnectionEvent event )
	{
		if( this.mActivity != null ){
			// Dialogs must be built on the UI thread, but this method is called from pool threads
			// inside httpPost.
			this.mActivity.runOnUiThread(new Runnable() {
				
			      @Override
			      public void run() {
			   	      new AlertDialog.Builder(mActivity)  
			   	      .setTitle(mActivity.getResources().getString(R.string.dialog_title))  
			   	      .setMessage(mActivity.getResources().getString(R.string.dialog_connect_err))  
			   	      .setPositiveButton(mActivity.getResources().getString(R.string.dialog_reconnect), new DialogInterface.OnClickListener() {    
			             public void onClick(DialogInterface dialog, int i){
			            	 // Re-submits the same event object, with its parameter list and retry
			            	 // count as they now stand.
			            	 ConnectionService.getInstance().addAction(event);
			             }  
			         })        
			         .setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {           
			             public void onClick(DialogInterface dialog, int i){
			            	 
			             }
			         }).show(); 			    
			
			      }
			});				
		}		
	}
	
}
