// Stand-in for the push library's GCMBaseIntentService: an IntentService that hands a REGISTRATION intent to
// onRegistered (after keeping the id for GCMRegistrar.getRegistrationId) or onError, and a RECEIVE intent to
// onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... _senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context _context, String _registrationId);

    protected abstract void onUnregistered(Context _context, String _registrationId);

    protected abstract void onMessage(Context _context, Intent _intent);

    protected abstract void onError(Context _context, String _errorId);

    @Override
    protected final void onHandleIntent(Intent _intent) {
        String action = _intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = _intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            // Never calls onUnregistered; the library calls it when a REGISTRATION intent reports
            // unregistration.
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else {
                onError(this, _intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(this, _intent);
        }
    }
}
