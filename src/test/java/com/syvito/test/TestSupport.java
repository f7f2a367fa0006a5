package com.syvito.test;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's data as a launch does, after forgetting what an earlier test left in the
 * app's singletons (Robolectric keeps static state between tests of one run).
 */
public final class TestSupport {

    /**
     * Each row is a class name followed by its static fields to forget. A new singleton that
     * outlives a test needs a row here.
     */
    private static final String[][] STATICS = {
        {"com.syvito.common.AbstractDAB", "instance"},
        {"com.syvito.android.DAB", "context", "tracker", "_localeLanguage", "_localeLocale", "gUsingAnalytics", "gSentLL"},
        {"com.syvito.common.AbstractApp", "instance"},
        {"com.syvito.android.App", "instanceApp"},
        {"com.syvito.common.DB", "singleton"},
        {"com.syvito.common.LocationManagerDB", "singleton"},
        {"com.syvito.common.ThemeManagerDB", "singleton"},
        {"com.syvito.common.AnnotationManager", "singleton"},
        {"com.syvito.common.ItemUser", "singleton"},
        {"com.syvito.common.LL", "userLocation"},
        {"com.syvito.common.ImageManager", "imaged", "urls", "downloader", "precached", "precache_data"},
        {"com.syvito.android.DABLL", "instance"},
        {"com.syvito.android.T", "instance"},
        {"com.syvito.android.Session", "session"},
        {"com.syvito.android.ActivityTopList", "appTabs"},
        {"com.syvito.android.AbstractTab", "currentTab", "navigateToTab", "navigateToTabLocation", "headerd",
            "tabWelcome", "tabThemes", "tabRegions", "tabCoupons", "tabEvents", "tabNearbyLocation", "tabNearby",
            "tabShare", "tabSettings", "tabSearch", "tabFavorites", "allTabs"},
        {"com.syvito.android.TabSettings", "items"},
        {"com.syvito.android.GCMIntentService", "lastPushMessage"},
        {"com.syvito.provider.AbstractProviderActivity", "visibleActivity"},
        {"com.syvito.ui.UIAppRateProvider", "instance"},
        {"com.syvito.clients.HIHelper", "icond"},
        {"com.syvito.clients.HIDownloadProvider", "instance"},
        {"com.syvito.clients.CCFeedProvider", "instance", "started"},
        {"com.syvito.clients.CCBreakingProvider", "instance", "started"},
        {"com.syvito.clients.CCLoginProvider", "instance"},
    };

    private TestSupport() {
    }

    /** Forgets the singletons, removes the DB copy, starts DAB and waits until the data is loaded. */
    public static Application startData() {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // Created after reset(), so DAB starts with none of an earlier test's state.
        DAB.createIfNeeded(app);
        waitFor(() -> DAB.instance.isReady(), 30000);
        return app;
    }

    /**
     * Test runs share the DB path under /data/data and the local server's ports, so one test JVM
     * at a time holds this lock until it exits.
     */
    private static FileLock runLock;
    private static RandomAccessFile runLockFile;

    public static void reset() {
        try {
            // Taken once per copy of this class. Both are held until the JVM exits.
            if (runLock == null && runLockFile == null) {
                runLockFile = new RandomAccessFile("/tmp/syvito-tests.lock", "rw"); // kept open: closing it would drop the JVM's lock
                try {
                    // Blocks until another JVM running the tests releases the lock.
                    runLock = runLockFile.getChannel().lock();
                    // Only the lock holder starts the local server, so the ports are bound once
                    // per JVM.
                    LocalServer.start();
                }
                catch (OverlappingFileLockException x) {
                    // this JVM holds it already, through another sandbox's copy of this class (e.g. @GraphicsMode
                    // NATIVE), whose copy of the local server has the ports
                }
            }
            for (String[] s : STATICS) {
                Class<?> c = Class.forName(s[0]);
                for (int i = 1; i < s.length; i++) {
                    Field f = c.getDeclaredField(s[i]);
                    f.setAccessible(true);
                    Object v = f.get(null);
                    // Final fields and allTabs are emptied in place instead of nulled. Final
                    // fields holding neither a Collection nor a Map are left as they are.
                    if (Modifier.isFinal(f.getModifiers()) || s[i].equals("allTabs")) {
                        if (v instanceof Collection) ((Collection<?>) v).clear();
                        else if (v instanceof Map) ((Map<?, ?>) v).clear();
                    }
                    else if (f.getType() == boolean.class) f.setBoolean(null, false);
                    else if (!f.getType().isPrimitive()) f.set(null, null);
                }
            }
            Field cleanup = DAB.class.getDeclaredField("cleanup_once");
            cleanup.setAccessible(true);
            cleanup.setBoolean(null, true);
        }
        catch (ReflectiveOperationException | IOException x) {
            throw new IllegalStateException(x);
        }
        // Runs after the statics are forgotten, removing the data directory with the DB copy.
        deleteTree(new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()));
    }

    public static void deleteTree(File f) {
        // listFiles gives null for a plain file or a missing directory. Failed deletes are
        // ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout is checked only between checks, so one slow condition can overrun it.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Runs the tasks posted to the main looper so far; callbacks the condition waits for
            // run here.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException x) {
                throw new AssertionError(x);
            }
        }
        // Delivers what was posted during the last check.
        ShadowLooper.idleMainLooper();
    }

    /** The activity the manifest's LAUNCHER entry names (an activity-alias's target). */
    public static Class<? extends Activity> launcherClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match and throws when the manifest has no LAUNCHER entry.
        ActivityInfo ai = app.getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL).get(0).activityInfo;
        // For an activity-alias, ai.name is the alias, which is not a class.
        String name = ai.targetActivity != null ? ai.targetActivity : ai.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    /** Launches the destination's start screen as a tap on its icon does, then waits for its data. */
    public static Activity launch() throws Exception {
        reset();
        // setup() runs the activity through create, start and resume.
        Activity a = Robolectric.buildActivity(launcherClass(), new Intent(Intent.ACTION_MAIN)).setup().get();
        // DAB.instance is checked for null because here the activity creates it, unlike in
        // startData().
        waitFor(() -> DAB.instance != null && DAB.instance.isReady(), 30000);
        return a;
    }

    /** Taps the row whose item has this title; fails when there is none. */
    public static void tap(ListView _list, String _title) {
        ListAdapter ad = _list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            // Rows whose item is not an AbstractItem have a null title and never match.
            String t = ad.getItem(i) instanceof AbstractItem ? ((AbstractItem) ad.getItem(i)).getTitle() : null;
            // Disabled rows are never tapped, even when the title matches.
            if (ad.isEnabled(i) && _title.equals(t)) {
                _list.performItemClick(null, i, ad.getItemId(i));
                return;
            }
            titles.add(t);
        }
        throw new AssertionError("no row " + _title + " in " + titles);
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static void savePng(View v, File file) throws Exception {
        // createBitmap rejects a zero size, so a view not laid out yet gives a 1x1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 is ignored.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
