// Stand-in for the GCM client library's GCMRegistrar (Google Cloud Messaging cannot be had here).
// register() does the push service's part: it gives this device a registration id and hands it to
// the app's GCMIntentService as the service's REGISTRATION answer.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        answer.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // senderIds are ignored; the id is random rather than issued by GCM.
        answer.putExtra("registration_id", "stub-" + UUID.randomUUID());
        context.startService(answer);
    }
}
