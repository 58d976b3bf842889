/*
 * Uploads one file through FileUploadModule with three form values (order upload_photo, the member
 * id and the session AID) and reports the outcome to an UploadCallback. The constructor builds the
 * File and the values once, and post() hands them to the module.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.tool.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadPicEvent extends UploadEvent {
	private Context mContext;
	private List<NameValuePair> nameValuePairs;

	private String API_TYPE = "upload_photo";
	private String mMid;
	private File mOutFile;
	
	public UploadPicEvent(Context context, String mid, String uri, UploadCallback callback){
		mContext = context;
		mCallback = callback;
		mMid = mid;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("m_id", mMid));
		nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
		
		// The string is used as a plain file path, since File(String) does not resolve URI
		// schemes.
		mOutFile = new File(uri);
	}
	
	@Override
	public void post() {
		// new Handler() binds to the Looper of the thread calling post(), so post() must run on a
		// Looper thread, and the callbacks run there too.
		FileUploadModule.getInstance().uploadFile(mOutFile, nameValuePairs, new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// 1000: upload finished, 1405: upload failed
				if(msg.what == 1000){
					// Messages with any other code reach neither callback method.
					mCallback.onFinish((String)msg.obj);
				}else if(msg.what == 1405){
					mCallback.onFaild("fail");
				}
			}
		});
	}

}
