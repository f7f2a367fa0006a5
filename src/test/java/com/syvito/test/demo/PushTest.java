package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityTopList;
import com.syvito.android.GCMBroadcastReceiver;
import com.syvito.android.GCMIntentService;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * D15: the push registration reaches the guide service; a message shows as a dialog over the
 * visible screen, or as a notification that opens the launcher with the message; "Show More"
 * opens the message's page in ActivityExternalWeb.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The guide service's host on the local server; the registration is posted there under /user/.
     */
    static final String SERVICE = "demo.guide-service.example";
    /**
     * Set as the device's ANDROID_ID and expected back as device_udid.
     */
    static final String DEVICE_ID = "9774d56d682e549c";
    static final String URL = "http://demo.cityguide.example/events/fireworks/";

    @Before
    public void setUp() {
        TestSupport.reset(); // holds the test lock before the server takes its ports
        LocalServer.start();
        // Clears the recorded posts so each test counts only its own.
        LocalServer.reset();
    }

    @After
    public void tearDown() {
        UpdateTest.settle();
        LocalServer.reset();
    }

    @Test
    public void registrationPostsTheDeviceToTheGuideService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launch so the registration reads this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        TestSupport.launch();
        // DAB.pushSetup registers through the push stand-in, which hands the new id to the app's
        // receiver; the receiver starts GCMIntentService with it
        Intent registration = nextService("com.google.android.c2dm.intent.REGISTRATION");
        // The same id must come back as pushToken and be kept by GCMRegistrar.
        String id = registration.getStringExtra("registration_id");
        assertNotNull(id);
        // Robolectric only records a started service, so the test runs it.
        runService(registration);
        TestSupport.waitFor(() -> !LocalServer.posts(SERVICE, "/user/").isEmpty(), 20000);

        List<LocalServer.Post> posts = LocalServer.posts(SERVICE, "/user/");
        // Exactly one post: the device registers once.
        assertEquals(1, posts.size());
        JSONObject info = new JSONObject(posts.get(0).body);
        assertEquals(id, info.getString("pushToken"));
        assertEquals("demo", info.getString("destination_id"));
        assertEquals("android", info.getString("device_platform"));
        assertEquals(DEVICE_ID, info.getString("device_udid"));
        assertEquals(Build.MODEL, info.getString("device_model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("device_systemVersion"));
        assertEquals(id, GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void messageShowsAsDialogOverTheVisibleScreen() throws Exception {
        Activity top = TestSupport.launch();
        deliver("Fireworks over the harbour tonight at 9", "Tonight", URL);

        // The dialog is posted to the main thread, so its time has to run before the dialog shows.
        AlertDialog dialog = waitForDialog();
        assertEquals("Tonight", shadowOf(dialog).getTitle().toString());
        assertEquals("Fireworks over the harbour tonight at 9", shadowOf(dialog).getMessage().toString());

        // "Show More" opens the message's page in the app
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityExternalWeb.class.getName(), next.getComponent().getClassName());
        assertEquals(URL, next.getStringExtra(AbstractTab.IKEY_URL));
        ActivityExternalWeb web = Robolectric.buildActivity(ActivityExternalWeb.class, next).setup().get();
        assertEquals(URL, shadowOf(web.uiWebView).getLastLoadedUrl());
        // in the page, phone and e-mail links go to the dialer and the mail app; others stay
        WebViewClient client = shadowOf(web.uiWebView).getWebViewClient();
        // True means the app handled the link itself (here with the dialer) instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web.uiWebView, "tel:+19025550110"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web.uiWebView, "mailto:events@demo.cityguide.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // False means the web view loads an ordinary page itself.
        assertFalse(client.shouldOverrideUrlLoading(web.uiWebView, "http://demo.cityguide.example/events/"));
    }

    /** The screen is turned before the dialog shows: the dialog goes over the new screen. */
    @Test
    public void messageShowsOverTheScreenRecreatedMeanwhile() throws Exception {
        ActivityController<? extends Activity> c = Nav.launch();
        deliver("Fireworks over the harbour tonight at 9", "Tonight", URL);
        // Recreated after the message is delivered but before the dialog shows.
        Activity now = c.recreate().get();
        AlertDialog dialog = waitForDialog();
        // The dialog's context wraps the activity; its base must be the new screen, not the one
        // destroyed.
        assertSame(now, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void messageWithoutVisibleScreenIsANotificationThatOpensTheLauncher() throws Exception {
        TestSupport.reset();
        // Built here, not through TestSupport.launch, so the test keeps the controller to pause
        // and stop.
        ActivityController<? extends Activity> c =
            Robolectric.buildActivity(TestSupport.launcherClass(), new Intent(Intent.ACTION_MAIN)).setup();
        TestSupport.waitFor(() -> com.syvito.android.DAB.instance.isReady(), 30000);
        c.pause().stop(); // the user has left the app
        deliver("Fireworks over the harbour tonight at 9", "Tonight", URL);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 20000);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tonight", shadowOf(n).getContentTitle().toString());
        assertEquals("Fireworks over the harbour tonight at 9", shadowOf(n).getContentText().toString());
        // No dialog shows while no screen is visible.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // a second message has a notification of its own, which opens that message
        deliver("Harbour market opens at 8", "Tomorrow", URL);
        TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2, 20000);
        Notification second = shadowOf(nm).getAllNotifications().get(1);
        assertEquals("Harbour market opens at 8", shadowOf(second).getContentText().toString());
        // Each notification's intent carries its own message under "AbstractTab.push", so the
        // second opens the second message.
        assertEquals("Harbour market opens at 8", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("AbstractTab.push"));

        // a tap opens the launcher screen with the message
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityTopList.class.getName(), open.getComponent().getClassName());
        // Starting the launcher with that intent stands in for the tap; the message then shows as
        // a dialog.
        Robolectric.buildActivity(ActivityTopList.class, open).setup();
        AlertDialog dialog = waitForDialog();
        assertEquals("Fireworks over the harbour tonight at 9", shadowOf(dialog).getMessage().toString());
        // The message came with a URL, so the dialog has its "Show More" button.
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    // -------------------------------------------------------------------------------

    /** hands a push message to the app's receiver, as the push service does, and runs the service it starts */
    static void deliver(String _message, String _title, String _url) {
        Application app = RuntimeEnvironment.getApplication();
        // Action, package and category as the push service sends them; the category is the package
        // name.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra("message", _message);
        // "t" carries the title and "u" the URL, next to "message".
        intent.putExtra("t", _title);
        intent.putExtra("u", _url);
        // The receiver is called directly instead of through a broadcast.
        new GCMBroadcastReceiver().onReceive(app, intent);
        GCMIntentService service = runService(nextService("com.google.android.c2dm.intent.RECEIVE"));
        // The service stops itself once the message is handled, so deliver returns only after
        // that.
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000); // the message is handled
    }

    /** the next service start the app asked for with this action (others are passed over) */
    static Intent nextService(String _action) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // getNextStartedService takes each start off the list, so starts with other actions
            // are passed over and lost.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (_action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 30000);
        // The start asked for must be for GCMIntentService.
        assertEquals(GCMIntentService.class.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** what Android does with a service start: GCMIntentService handles the intent on its own thread */
    static GCMIntentService runService(Intent _intent) {
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(GCMIntentService.class, _intent).create().startCommand(0, 1).get();
    }

    /** lets the main thread's time run until a dialog shows */
    static AlertDialog waitForDialog() {
        TestSupport.waitFor(() -> {
            // Moves the main looper's clock on 100 ms per check, so delayed posts run. Without it
            // the dialog would never show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The latest dialog may be an earlier one already closed, so it must also be showing.
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        }, 20000);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
