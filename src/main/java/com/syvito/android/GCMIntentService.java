/*
 * Receives push messages through the GCM client library and shows them to the user. register asks
 * GCM for a registration id only when none is stored, and hands the id, new or existing, to
 * PostHelper; the registration callbacks clear the waiting flag. onMessage copies the push fields
 * into an Intent for the app's home activity. It then either shows an alert dialog over a visible
 * activity on the main thread, or posts a system notification whose tap opens that activity with
 * the same extras. The static lastPushMessage makes displayPushMessage skip a message it has
 * already shown.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Static so that instances made through the no-arg constructor reuse the id stored by the last
	 * one-arg construction; it stays null until that happens.
	 */
	private static String senderID;

    /**
     * Serves as both the notification id and the PendingIntent request code, then is incremented,
     * so each background push gets its own notification (1, 2, 3, …) instead of replacing the
     * last.
     */
    private static int pushCount = 1;
    /**
     * Text of the last message shown in a dialog; it is never cleared, so sending the same text
     * again later still shows nothing.
     */
    public static String lastPushMessage = null;

    /**
     * true while a GCM registration request is outstanding
     */
    private boolean _isWaitingForAnswer;

	/**
	 * Besides passing the id to the base class, this records it for any later no-arg instances.
	 */
	public GCMIntentService(String _senderId) {
		super(_senderId);
        senderID = _senderId;
        LogHelper.debug(true, this, "Constructed with ID=", senderID);
	}
	/**
	 * The platform creates services through a no-arg constructor, so this path relies on the
	 * static senderID having been set earlier in the process.
	 */
	public GCMIntentService() {
		super(senderID);
        LogHelper.debug(true, this, "Constructed with Global ID=", senderID);
	}

	public void register(Context context) {
        // While a request is outstanding, further calls do nothing; onRegistered, onUnregistered,
        // onError and onDestroy clear the flag.
        if (!_isWaitingForAnswer) {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            String registrationId = GCMRegistrar.getRegistrationId(context);
            // GCMRegistrar reports an empty string when no id is stored for this app, so only then
            // is a new registration requested.
            if (registrationId.equals("")) {
                LogHelper.debug(true, this, "RegID blank - calling register");
                _isWaitingForAnswer = true;
                GCMRegistrar.register(context, senderID);
            } else {
                LogHelper.marker(true);
                LogHelper.debug(true, this, "GCM Registered: existing", registrationId);
                PostHelper.post(context, PostHelper.NOTIFICATION_PUSH_REGISTRATION_ID, registrationId);
            }
        }
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
        LogHelper.marker(true);
        LogHelper.debug(true, this, "GCM Registered: NEW", registrationId);
        PostHelper.post(context, PostHelper.NOTIFICATION_PUSH_REGISTRATION_ID, registrationId);
        // The flag is cleared after the id is posted, so the next register call finds a stored id
        // and reposts it instead of asking GCM again.
        _isWaitingForAnswer = false;
	}

	/**
	 * Method called on device un registered
	 **/
	@Override
	protected void onUnregistered(Context context, String registrationId) {
        LogHelper.debug(true, this, "Unregistered", "registrationId=", registrationId);
		_isWaitingForAnswer = false;
	}

	/**
	 * Method called on Receiving a new message
	 **/
	@Override
	protected void onMessage(Context context, Intent intent) {
        LogHelper.debug(true, this, "onMessage()");
        LogHelper.debug(true, this, "intent=", intent);
        if (intent != null) {
            dumpExtras(intent);
            // Declared final because the delayed Handler below captures it; the target class
            // depends on the app's package name.
            final Intent notificationIntent = new Intent(this, getTopListClass(context));
            String message = intent.getStringExtra("message");
            // A push without a "message" extra falls back to its "default" extra; when both are
            // empty, no IKEY_PUSH extra is added, and displayPushMessage will show nothing for it.
            if (StringHelper.isEmpty(message)) {
                message = intent.getStringExtra("default");
            }
            if (StringHelper.isNotEmpty(message)) {
                notificationIntent.putExtra(AbstractTab.IKEY_PUSH, message);
            }
            String title = intent.getStringExtra("t");
            if (StringHelper.isNotEmpty(title)) {
                notificationIntent.putExtra(AbstractTab.IKEY_TITLE, title);
            }
            String url = intent.getStringExtra("u");
            if (StringHelper.isNotEmpty(url)) {
                notificationIntent.putExtra(AbstractTab.IKEY_URL, url);
            }
            String guid = intent.getStringExtra("g");
            if (StringHelper.isNotEmpty(guid)) {
                notificationIntent.putExtra(AbstractTab.IKEY_GUID, guid);
            }

            // A visible activity gets an in-app dialog; otherwise the push becomes a system
            // notification.
            final Activity visibleActivity = AbstractProviderActivity.getVisibleActivity();
            if (visibleActivity != null) {
                // show the message over the visible activity, on the main thread
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Activity activity = AbstractProviderActivity.getVisibleActivity();
                        // When no activity is visible at run time and the original one is
                        // finishing, activity stays null, and displayPushMessage then returns
                        // without showing anything.
                        if (activity == null && !visibleActivity.isFinishing()) {
                            activity = visibleActivity;
                        }
                        displayPushMessage(activity, notificationIntent);
                    }
                };
                // The one-second delay posts to the main looper, and the dialog is shown over
                // the activity visible then (the one visible on arrival may have finished or been
                // recreated meanwhile), or else over the one visible on arrival, if not finishing.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon57)
                                                                                         .setContentTitle(StringHelper.unnulled(title, "Notification"))
                                                                                         .setContentText(StringHelper.unnulled(message));
                // The notification id as request code keeps each pending intent, with its extras,
                // apart; FLAG_ONE_SHOT lets each one be sent only once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, pushCount, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(contentIntent);
                Notification not = builder.build();
                // Vibration and sound are added to the built notification's defaults, alongside
                // whatever the builder already set.
                not.defaults |= Notification.DEFAULT_VIBRATE;
                not.defaults |= Notification.DEFAULT_SOUND;
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(pushCount++, not);
            }
        }
	}

	/**
	 * Method called on Error
	 **/
	@Override
	protected void onError(Context context, String message) {
		LogHelper.debug(true, this, "GCM registration failed", "message=", message);
		// Clearing the flag lets a later register call retry.
		_isWaitingForAnswer = false;
	}

	@Override
	public void onDestroy() { // the method must be public
        LogHelper.debug(true, this, "CS GCMIntentService: Destroyed");
		super.onDestroy();
		// Cleared after the superclass teardown so a new instance can start a fresh registration.
		_isWaitingForAnswer = false;
	}

    /**
     * The activity must be non-null here, because its intent is read before the other overload's
     * null check; this serves an activity opened from a notification, whose own intent carries the
     * push extras.
     */
    public static void displayPushMessage(Activity activity) {
        displayPushMessage(activity, activity.getIntent());
    }
	public static void displayPushMessage(final Activity activity, Intent intent) {
		if (activity != null) {
            // A null intent falls back to the activity's own intent, and the method returns
            // silently if that is null too.
            if (intent == null) {
                intent = activity.getIntent();
                if (intent == null) {
                    return;
                }
            }
            // display the push message as a modal alert dialog over the activity
            String message = intent.getStringExtra(AbstractTab.IKEY_PUSH);
            // Example: two pushes both saying "Road closed" arriving one after another produce a
            // single dialog.
            if (!StringHelper.isEmpty(message) && !StringHelper.isSame(message, lastPushMessage)) { // skip a message that was already shown
                lastPushMessage = message;
                String title = intent.getStringExtra(AbstractTab.IKEY_TITLE);
                if (StringHelper.isEmpty(title)) {
                    title = "Notification";
                }
				AlertDialog alert = new AlertDialog.Builder(activity).create();
				alert.setTitle(title);
				alert.setMessage(message);
				// OK has an empty listener; the dialog simply dismisses.
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
					}
				} );
                // The view is tracked when the dialog is built, before it is shown, whether or not
                // the user opens the link.
                DAB.analyticsTrackPushSeen(message);
                final String url = intent.getStringExtra(AbstractTab.IKEY_URL);
                // "Show More" is added only when the push carried a URL; it records the open and
                // then starts ActivityExternalWeb with that URL.
                if (StringHelper.isNotEmpty(url) && (activity != null)) {
    				alert.setButton2("Show More", new DialogInterface.OnClickListener() {
    					public void onClick(final DialogInterface dialog, final int which) {
                            DAB.analyticsTrackPushOpen(message);
    						ActivityExternalWeb.startActivityExternalWeb(activity, url);
    					}
    				} );
                }
				alert.show();
			}
		}
	}

    /**
     * Maps the app's package name to its home activity class; any package not listed falls back to
     * ActivityTopList.
     */
    private Class getTopListClass(Context context) {
        final String pkgName = context.getPackageName();
        return StringHelper.isSame(pkgName, "au.com.hamiltonisland.syvito") ? ActivityHIHome2014.class :
               StringHelper.isSame(pkgName, "au.com.hamiltonisland.staff.dam")        ? ActivityHIEHome.class :
               StringHelper.isSame(pkgName, "com.battlefordstourism.syvito") ? ActivityTopList.class :
               StringHelper.isSame(pkgName, "ca.centralcounties.syvito") ? ActivityRTWinterHome.class:
                ActivityTopList.class;
    }

    /**
     * Logs only String-valued extras, between an "EXTRAS" marker and a "-" marker; other value
     * types are skipped.
     */
    public static void dumpExtras(Intent intent) {
        LogHelper.debug(true, null, "EXTRAS");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String bundle_key : extras.keySet()) {
                Object bundle_value = extras.get(bundle_key);
                if (bundle_value instanceof String) {
                    LogHelper.debug(true, null, "EXTRA", bundle_key, bundle_value);
                }
            }
        }
        LogHelper.debug(true, null, "-");
    }
}
