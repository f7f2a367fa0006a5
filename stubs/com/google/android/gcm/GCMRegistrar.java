// Stand-in for the push library's GCMRegistrar: no push server is asked; register makes a local registration
// id and hands it, as a REGISTRATION intent, to the app's GCMBroadcastReceiver, which starts the app's
// GCMBaseIntentService (onRegistered). The id is kept in SharedPreferences once the service has it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Checks nothing; the library throws UnsupportedOperationException on a device without GCM
     * support.
     */
    public static void checkDevice(Context _context) {
    }

    /**
     * Checks nothing; the library throws IllegalStateException for missing manifest declarations.
     */
    public static void checkManifest(Context _context) {
    }

    /**
     * Returns "" until the device is registered.
     */
    public static String getRegistrationId(Context _context) {
        return preferences(_context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context _context, String _registrationId) {
        preferences(_context).edit().putString(PROPERTY_REG_ID, _registrationId).commit();
    }

    /**
     * Hands a new registration id straight to the app's receiver declared for REGISTRATION (the base
     * receiver, with its default service name, if none is declared).
     */
    public static void register(Context _context, String... _senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(_context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        GCMBroadcastReceiver receiver = new GCMBroadcastReceiver();
        List<ResolveInfo> receivers = _context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers != null && !receivers.isEmpty()) {
            try {
                receiver = (GCMBroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
            } catch (Exception x) {
                // keep the base receiver
            }
        }
        receiver.onReceive(_context, intent);
    }

    private static SharedPreferences preferences(Context _context) {
        return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
