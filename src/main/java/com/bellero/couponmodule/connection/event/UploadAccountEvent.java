/*
 * Builds the request parameters for an account-upload call whose "order" value is "set_fb_info".
 * The constructor fills the inherited mContext and nameValuePairs fields and always sends aid,
 * wmid, fb_id, fb_name and a fixed login_type of "2".
 */
package com.bellero.couponmodule.connection.event;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadAccountEvent extends BaseConnectionEvent {
	
	private String API_TYPE = "set_fb_info";

	public UploadAccountEvent(Context context,
			String aid, String wmid, String fbId, String fbName, String fbSex, String fbEmail, String profileImageUrl) {
		mContext = context;
		nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		nameValuePairs.add(new BasicNameValuePair("fb_id", fbId));
		nameValuePairs.add(new BasicNameValuePair("fb_name", fbName));
		nameValuePairs.add(new BasicNameValuePair("login_type", "2"));
		
		// The three optional fields are added only when non-null, so a null value leaves its key
		// out of the request entirely.
		if(fbSex != null)
			nameValuePairs.add(new BasicNameValuePair("fb_sex", fbSex));
		if(fbEmail != null)
			nameValuePairs.add(new BasicNameValuePair("fb_email", fbEmail));
		
		if(profileImageUrl != null)
			nameValuePairs.add(new BasicNameValuePair("profile_imageurl", profileImageUrl));
	}

}
