/*
 * Sends a get_module_content request that updates a member profile. The order, moid, apid, email,
 * m_id and type pairs are always added, even when null. The packed field_id_clump and value_clump
 * and the four map ids are added only when non-null, so a caller can send a partial update.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class UpdateMemberInfoEvent extends BaseConnectionEvent{
	private String API_TYPE = "get_module_content";
	
	public UpdateMemberInfoEvent(Context context, String field_id_clump, String value_clump, String moid,  String apid, String email, String m_id, String type, String smcoid, String smsid, String smcid, String smaid) {
		this.mContext =context;
		
		this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		this.nameValuePairs.add(new BasicNameValuePair("moid", moid));
		this.nameValuePairs.add(new BasicNameValuePair("apid", apid));
		this.nameValuePairs.add(new BasicNameValuePair("email", email));
		this.nameValuePairs.add(new BasicNameValuePair("m_id", m_id));
		this.nameValuePairs.add(new BasicNameValuePair("type", type));
		
		
		// For example, null for both clumps with only smcoid given yields seven pairs: the six
		// fixed ones plus smcoid.
		if (field_id_clump != null) {
			this.nameValuePairs.add(new BasicNameValuePair("field_id_clump", field_id_clump));
		}
		
		if (value_clump != null) {
			this.nameValuePairs.add(new BasicNameValuePair("value_clump", value_clump));
		}
		
		
		if (smcoid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));
		}
        
        if (smsid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smsid", smsid));
		}
        
        if (smcid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smcid", smcid));
		}
        
        if (smaid != null) {
        	this.nameValuePairs.add(new BasicNameValuePair("smaid", smaid));
		}
	}
}
