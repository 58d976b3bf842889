/*
 * Builds a join_member request from individual profile fields: name, email, password, phone,
 * birthday, the four map ids, address and the join type. Every argument is added unconditionally,
 * so null values still appear as pairs.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class JoinMemberEvent extends BaseConnectionEvent {

	private String API_TYPE = "join_member";
	public JoinMemberEvent(Context context,
			String name,
			String email,
			String password,
			String phone,
			String birthday,
			String smcoid,
			String smsid,
			String smcid,
			String smaid,
			String address,
			String type) {
		
		this.mContext = context;
		this.nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		this.nameValuePairs.add(new BasicNameValuePair("name",name));
		this.nameValuePairs.add(new BasicNameValuePair("email",email));
		this.nameValuePairs.add(new BasicNameValuePair("password",password));
		this.nameValuePairs.add(new BasicNameValuePair("phone",phone));
		this.nameValuePairs.add(new BasicNameValuePair("birthday",birthday));
		this.nameValuePairs.add(new BasicNameValuePair("smcoid",smcoid));
		this.nameValuePairs.add(new BasicNameValuePair("smsid",smsid));
		this.nameValuePairs.add(new BasicNameValuePair("smcid",smcid));
		this.nameValuePairs.add(new BasicNameValuePair("smaid",smaid));
		this.nameValuePairs.add(new BasicNameValuePair("address",address));
		// The type argument is sent under the key "join_type", not "type".
		this.nameValuePairs.add(new BasicNameValuePair("join_type",type));
	}

	
	
}
