/*
 * Registers a member through join_member, with the profile packed into two strings, field_id_clump
 * and value_clump, plus the join type. fb_id and the four map ids are optional and sent only when
 * non-null. The session aid is always appended last.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;

import com.bellero.lcrm.LCRMSession;

import org.apache.http.message.BasicNameValuePair;

public class RegisterEvent extends BaseConnectionEvent {
    private String API_TYPE = "join_member";

    public RegisterEvent(Context context, String field_id_clump, String value_clump, String join_type, String fb_id, String smcoid, String smsid, String smcid, String smaid) {
        this.mContext = context;
        this.nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
        this.nameValuePairs.add(new BasicNameValuePair("field_id_clump", field_id_clump));
        this.nameValuePairs.add(new BasicNameValuePair("value_clump", value_clump));
        this.nameValuePairs.add(new BasicNameValuePair("join_type", join_type));

        // A null fb_id leaves the key out entirely instead of sending an empty value; the map ids
        // below follow the same rule.
        if (fb_id != null)
            this.nameValuePairs.add(new BasicNameValuePair("fb_id", fb_id));

        if (smcoid != null)
            this.nameValuePairs.add(new BasicNameValuePair("smcoid", smcoid));

        if (smsid != null)
            this.nameValuePairs.add(new BasicNameValuePair("smsid", smsid));

        if (smcid != null)
            this.nameValuePairs.add(new BasicNameValuePair("smcid", smcid));

        if (smaid != null)
            this.nameValuePairs.add(new BasicNameValuePair("smaid", smaid));

        this.nameValuePairs.add(new BasicNameValuePair("aid", LCRMSession.getAID()));
    }
}
