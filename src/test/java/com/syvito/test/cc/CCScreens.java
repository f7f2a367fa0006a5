package com.syvito.test.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvito.android.R;
import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the CC screens as a user does, from the cc start (the top list with the CC tabs) with the
 * local server stand-in as the paper's server: the screen a tap starts is created on top (the one
 * below pauses); a screen that finishes is destroyed and the one below resumes. PostHelper's
 * notifications reach the open screens' onPost<Name> methods as on a device (under Robolectric a
 * receiver gets the sender's context, not the screen that registered, so this hands them on).
 */
final class CCScreens {

    /**
     * Keyed by identity, so an activity's own equals cannot merge two screens.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    /**
     * Open screens in start order; the last one is the top.
     */
    private static final List<Activity> stack = new ArrayList<>();
    /** notifications sent while a screen starts: on a device its onCreate to onResume run as one step */
    private static final List<Intent> pending = new ArrayList<>();
    /**
     * True only while a screen is being built; handOn queues posts meanwhile instead of delivering
     * them.
     */
    private static boolean starting = false;

    private CCScreens() {
    }

    /** The cc start: the server stand-in, then the launcher (the top list) with its data. */
    static Activity launch() throws Exception {
        TestSupport.reset(); // takes the test lock before the server takes ports 80/443
        controllers.clear();
        stack.clear();
        pending.clear();
        LocalServer.start();
        LocalServer.reset();
        // Under Robolectric the receiver gets the application, so every PostHelper post is handed
        // to the open screens from here.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                handOn(_intent);
            }
        }, new IntentFilter(PostHelper.INTENT_POST));
        Activity top = start(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), TestSupport.launcherClass()));
        // The app's data bundle loads in the background; wait up to 30 s for it.
        TestSupport.waitFor(() -> com.syvito.android.DAB.instance != null && com.syvito.android.DAB.instance.isReady(), 30000);
        return top;
    }

    /** Calls onPost<Name>(Intent) of each open screen that has it. */
    private static void handOn(Intent _intent) {
        // The screen being built is not on the stack yet; start() redelivers the post once it is,
        // so that screen receives it too.
        if (starting) {
            pending.add(_intent);
            return;
        }
        String name = _intent.getStringExtra(PostHelper.IKEY_NOTIFICATION);
        // Iterates over a copy, so a callback that changes the stack does not break the loop.
        for (Activity screen : new ArrayList<>(stack)) {
            Method callback;
            try {
                // getMethod sees only public methods, inherited ones included; screens without a
                // matching method are skipped.
                callback = screen.getClass().getMethod("onPost" + name, Intent.class);
            }
            catch (NoSuchMethodException x) {
                continue;
            }
            try {
                callback.invoke(screen, _intent);
            }
            catch (ReflectiveOperationException x) {
                // An exception inside a callback fails the test instead of being swallowed.
                throw new AssertionError(x);
            }
        }
    }

    /** Taps the top list's row with this title and starts the screen it asks for. */
    static Activity open(Activity _top, String _title) {
        TestSupport.tap((ListView) _top.findViewById(R.id.uiListView), _title);
        return next();
    }


    /** The next screen or app the app asked for, or null. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen the app asked for on top of the current one; fails when it asked for none. */
    static Activity next() {
        Intent i = nextIntent();
        // A null component is an intent for another app (dial, mail), which cannot be started as a
        // screen here.
        if (i == null || i.getComponent() == null) throw new AssertionError("no screen started: " + i);
        return start(i);
    }

    static Activity start(Intent _intent) {
        Class<? extends Activity> c;
        try {
            c = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException x) {
            throw new AssertionError(x);
        }
        // As on a device, the screen below pauses before the new one is created.
        if (!stack.isEmpty()) controllers.get(top()).pause();
        starting = true;
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(c, _intent).setup();
        }
        finally {
            starting = false;
        }
        controllers.put(controller.get(), controller);
        stack.add(controller.get());
        // The new screen is now on the stack and starting is false, so each post is delivered
        // once, to every open screen.
        for (Intent posted : new ArrayList<>(pending)) handOn(posted);
        pending.clear();
        idle();
        return controller.get();
    }

    static Activity top() {
        // Fails on an empty stack, as before launch().
        return stack.get(stack.size() - 1);
    }

    /** The top screen has finished: it goes and the one below resumes. */
    static Activity back() {
        // Needs at least two screens, because the one below must resume.
        Activity gone = stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> c = controllers.remove(gone);
        // Same order as a device: pause, stop, then destroy.
        c.pause().stop().destroy();
        controllers.get(top()).resume();
        idle();
        return top();
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        TestSupport.waitFor(() -> true, 0);
    }

    /** Time passes on the main looper (the pollers' Handler messages). */
    static void later(int _seconds) {
        // Advances the looper's clock only; for example, 15 s runs messages due within 15000 ms.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(_seconds).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * A minute passes for the pollers: they fetch at most once in 55 s by the wall clock
     * (System.currentTimeMillis, which the looper does not move), so their last check moves a
     * minute back; then their 15 s Handler message runs on the main looper.
     */
    static void aMinutePasses() {
        try {
            for (Class<?> c : new Class<?>[] { CCFeedProvider.class, CCBreakingProvider.class }) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                Object provider = instance.get(null);
                // That provider has not been created yet, so there is nothing to move back.
                if (provider == null) continue;
                Field lastCheck = c.getDeclaredField("lastCheck");
                lastCheck.setAccessible(true);
                // A check made at time T now reads as T − 60000 ms, which is beyond the 55 s
                // limit, so the next message fetches.
                lastCheck.setLong(provider, lastCheck.getLong(provider) - 60000);
            }
        }
        catch (ReflectiveOperationException x) {
            throw new AssertionError(x);
        }
        // Runs the pollers' 15 s Handler message, which now fetches.
        later(15);
    }

    /** How many dialogs have shown so far. */
    static int dialogCount() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Waits for alert dialogs after the first _before ones, letting a minute pass for the pollers
     * up to _minutes times; each fetch gets a moment to come back. Returns those dialogs.
     */
    static List<AlertDialog> waitForDialogs(int _before, int _minutes) throws InterruptedException {
        // Pass 0 only waits; each later pass first lets a minute pass, so there are at most
        // _minutes + 1 windows of 2 s each.
        for (int m = 0; ; m++) {
            // Wall-clock window for the fetch thread to answer, checked every 20 ms.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (ShadowDialog.getShownDialogs().size() > _before) {
                    // Lets further dialogs from the same poll show before they are collected.
                    Thread.sleep(200);
                    ShadowLooper.idleMainLooper();
                    List<AlertDialog> shown = new ArrayList<>();
                    for (Dialog d : ShadowDialog.getShownDialogs().subList(_before, ShadowDialog.getShownDialogs().size())) {
                        // Non-alert dialogs are skipped, so this can return an empty list even
                        // though a dialog showed.
                        if (d instanceof AlertDialog) shown.add((AlertDialog) d);
                    }
                    return shown;
                }
                Thread.sleep(20);
            }
            if (m >= _minutes) return new ArrayList<>();
            aMinutePasses();
        }
    }

    /** The first alert dialog after the first _before ones, within _minutes; fails when none shows. */
    static AlertDialog waitForDialog(int _before, int _minutes) throws InterruptedException {
        List<AlertDialog> shown = waitForDialogs(_before, _minutes);
        // Fails rather than returning null.
        if (shown.isEmpty()) throw new AssertionError("no dialog within " + _minutes + " minutes");
        return shown.get(0);
    }

    /** A breaking-news feed of the given entries. */
    static String breakingFeed(String... _entries) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"
            + "<title>Breaking News</title>\n" + String.join("", _entries) + "</feed>\n";
    }

    /** A breaking-news entry, its content feed being the first item's. */
    static String breakingEntry(String _id, String _title, String _updated) {
        // Every entry links to the same content feed, so any item opens the first item's text.
        return "<entry><id>" + _id + "</id><title>" + _title + "</title><updated>" + _updated + "</updated>"
            + "<link rel=\"content\" href=\"http://www.newspaper-one.example/app/content/bn1.atom\"/>"
            + "<author>Jane Doe</author></entry>\n";
    }

    /** The HTML the web view was last given (loadDataWithBaseURL), or "". */
    static String page(WebView _view) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf(_view).getLastLoadDataWithBaseURL();
        // Empty when the view has had no loadDataWithBaseURL, so contains() simply stays false.
        return d == null ? "" : d.data;
    }

    /** Waits until the web view's page contains the text. */
    static String waitForPage(WebView _view, String _text) {
        // Up to 15 s, since the page comes after a feed fetch.
        TestSupport.waitFor(() -> page(_view).contains(_text), 15000);
        return page(_view);
    }
}
