// Stand-in for the GCM client library's GCMBaseIntentService (Google Cloud Messaging cannot be had
// here). An IntentService that hands each push-service intent to the subclass: a registration
// answer ("registration_id", "unregistered" or "error" extra) to onRegistered / onUnregistered /
// onError, anything else (a received push) to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            // Every error goes straight to onError here; the library first offers
            // SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
            if (registrationId != null)
                onRegistered(context, registrationId);
            else if (unregistered != null)
                onUnregistered(context, unregistered);
            else if (error != null)
                onError(context, error);
        } else {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
