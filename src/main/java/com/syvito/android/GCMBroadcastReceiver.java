/*
 * Tells the GCM library which service class handles this app's push intents.
 */
package com.syvito.android;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // Must be the fully qualified name of GCMIntentService; renaming or moving that class
        // breaks push delivery.
        return "com.syvito.android.GCMIntentService";
    }

}
