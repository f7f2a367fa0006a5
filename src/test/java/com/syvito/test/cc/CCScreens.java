package com.syvito.test.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the CC screens as a user does, from the cc start (the top list with the CC tabs) with the
 * local server stand-in as the paper's server: the screen a tap starts is created on top (the one
 * below pauses); a screen that finishes is destroyed and the one below resumes.
 */
final class CCScreens {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();
    private static final List<Activity> stack = new ArrayList<>();

    private CCScreens() {
    }

    /** The cc start: the server, then the top list with its data. */
    static Activity launch() throws Exception {
        TestSupport.reset(); // takes the test lock before the server takes ports 80/443
        LocalServer.start();
        LocalServer.reset();
        controllers.clear();
        stack.clear();
        TestSupport.reset();
        ActivityController<? extends Activity> c =
            Robolectric.buildActivity(TestSupport.launcherClass(), new Intent(Intent.ACTION_MAIN)).setup();
        TestSupport.waitFor(() -> com.syvito.android.DAB.instance != null && com.syvito.android.DAB.instance.isReady(), 30000);
        controllers.put(c.get(), c);
        stack.add(c.get());
        return c.get();
    }

    /** Taps the top list's row with this title and starts the screen it asks for. */
    static Activity open(Activity _top, String _title) {
        tap((ListView) _top.findViewById(R.id.uiListView), _title);
        return next();
    }

    /** Taps the row whose item has this title; fails when there is none. */
    static void tap(ListView _list, String _title) {
        ListAdapter ad = _list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            String t = ((AbstractItem) ad.getItem(i)).getTitle();
            if (_title.equals(t)) {
                _list.performItemClick(null, i, ad.getItemId(i));
                return;
            }
            titles.add(t);
        }
        throw new AssertionError("no row " + _title + " in " + titles);
    }

    /** The next screen or app the app asked for, or null. */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen the app asked for on top of the current one; fails when it asked for none. */
    static Activity next() {
        Intent i = nextIntent();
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
        if (!stack.isEmpty()) controllers.get(top()).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, _intent).setup();
        controllers.put(controller.get(), controller);
        stack.add(controller.get());
        idle();
        return controller.get();
    }

    static Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** The top screen has finished: it goes and the one below resumes. */
    static Activity back() {
        Activity gone = stack.remove(stack.size() - 1);
        ActivityController<? extends Activity> c = controllers.remove(gone);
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
        ShadowLooper.idleMainLooper(Duration.ofSeconds(_seconds).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The HTML the web view was last given (loadDataWithBaseURL), or "". */
    static String page(WebView _view) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf(_view).getLastLoadDataWithBaseURL();
        return d == null ? "" : d.data;
    }

    /** Waits until the web view's page contains the text. */
    static String waitForPage(WebView _view, String _text) {
        TestSupport.waitFor(() -> page(_view).contains(_text), 15000);
        return page(_view);
    }
}
