package com.syvito.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Android hands a registered receiver the context that registered it (e.g. the Activity); Robolectric
 * hands it the sender's ContextImpl, and by default all activities share the application's one.
 * PostHelper calls onPost<Name>(Intent) on the context its receiver gets, so this shadow gives each
 * activity its own ContextImpl (Robolectric's createActivityContexts setting) and gives receivers
 * the registering context, as Android does. Set for every test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowReceiverContext extends ShadowContextImpl {

    static {
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @RealObject
    private Context realContext;

    private final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<>();

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver _receiver, IntentFilter _filter) {
        final BroadcastReceiver receiver = _receiver;
        final Context outer = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
        BroadcastReceiver relay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                receiver.onReceive(outer, _intent);
            }
        };
        registered.put(_receiver, relay);
        return super.registerReceiver(relay, _filter);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver _receiver) {
        BroadcastReceiver relay = registered.remove(_receiver);
        super.unregisterReceiver(relay != null ? relay : _receiver);
    }
}
