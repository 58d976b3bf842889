/*
 * Sends read_certification_member with email and phone after the order field, into the inherited
 * pair list; both are added even when null.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class ReadCertificationMemberEvent extends BaseConnectionEvent {
    private String API_TYPE = "read_certification_member";
    
    public ReadCertificationMemberEvent(Context context, String email, String phone) {
		this.mContext = context;
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        this.nameValuePairs.add(new BasicNameValuePair("email", email));
        this.nameValuePairs.add(new BasicNameValuePair("phone", phone));
	}
}
