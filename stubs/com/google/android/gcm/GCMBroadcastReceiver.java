// Stand-in for the push library's GCMBroadcastReceiver: hands each REGISTRATION or RECEIVE intent to the app's
// GCMBaseIntentService, started with an explicit component named by getGCMIntentServiceClassName.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context _context, Intent _intent) {
        Intent service = new Intent(_intent);
        service.setClassName(_context, getGCMIntentServiceClassName(_context));
        // No wake lock is held, unlike the library's receiver.
        _context.startService(service);
    }

    /**
     * The service that gets the intents; by default GCMIntentService in the app's package.
     */
    protected String getGCMIntentServiceClassName(Context _context) {
        return _context.getPackageName() + ".GCMIntentService";
    }
}
