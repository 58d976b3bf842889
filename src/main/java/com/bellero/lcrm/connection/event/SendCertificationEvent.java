/*
 * Requests send_certification_member for member m_id through one channel only.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SendCertificationEvent extends BaseConnectionEvent{
	private String API_TYPE = "send_certification_member";
	
	public SendCertificationEvent(Context context, String email, String phone, String m_id) {
		this.mContext = context;

        nameValuePairs 	= new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
        nameValuePairs.add(new BasicNameValuePair("m_id",m_id));
        
        // Email is used when it is given. Phone is sent only if email is null, and is added even
        // if it is null too, so exactly one of the two keys appears.
        if(email!=null){
        	nameValuePairs.add(new BasicNameValuePair("email",email));
        }else{
        	nameValuePairs.add(new BasicNameValuePair("phone",phone));
        }
	}

}
