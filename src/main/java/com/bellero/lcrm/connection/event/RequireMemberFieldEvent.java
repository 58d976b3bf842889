/*
 * Its only field is order="require_member_field", added to the inherited pair list.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import org.apache.http.message.BasicNameValuePair;

public class RequireMemberFieldEvent extends BaseConnectionEvent {
    private String API_TYPE = "require_member_field";
    
    public RequireMemberFieldEvent(Context context) {
        this.mContext = context;
        this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
    }
}
