package com.syvito.test.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;
import com.syvito.test.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

/** Steps through the demo's screens as a user does: tap a row, follow the screen it starts. */
final class Nav {
    /**
     * Only static helpers; never made.
     */
    private Nav() {
    }

    /** TestSupport.launch, keeping the top list's controller (to bring the top list back). */
    static ActivityController<? extends Activity> launch() throws Exception {
        TestSupport.reset();
        ActivityController<? extends Activity> c =
            Robolectric.buildActivity(TestSupport.launcherClass(), new Intent(Intent.ACTION_MAIN)).setup();
        // The data loads in the background, so wait for DAB before any tab is used.
        TestSupport.waitFor(() -> DAB.instance != null && DAB.instance.isReady(), 30000);
        // the tabs that need the data join the list on DatabaseReady (under Robolectric a receiver
        // gets the sender's context, not the screen, so the test hands it on)
        ((ActivityTopList) c.get()).onPostDatabaseReady(post(PostHelper.NOTIFICATION_DATABASE_READY));
        return c;
    }

    /** A PostHelper notification as its receiver gets it. */
    static Intent post(String _notification) {
        return new Intent(PostHelper.INTENT_POST).putExtra(PostHelper.IKEY_NOTIFICATION, _notification);
    }

    /** Records the notifications PostHelper broadcasts from now on. */
    static List<String> recordPosts() {
        final List<String> posts = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                posts.add(_intent.getStringExtra(PostHelper.IKEY_NOTIFICATION));
            }
        }, new IntentFilter(PostHelper.INTENT_POST));
        return posts;
    }

    /** The next screen or app the app asked for, or null. */
    static Intent nextIntent() {
        // Each call takes the intent off Robolectric's list of started activities, so a second
        // call returns the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next screen the app asked for; fails when it asked for none. */
    static Activity next() {
        Intent i = nextIntent();
        // An intent without a component (the dialer, mail or a browser) is not a screen of this
        // app.
        if (i == null || i.getComponent() == null) throw new AssertionError("no screen started: " + i);
        return start(i);
    }

    static Activity start(Intent _intent) {
        Class<? extends Activity> c;
        try {
            // The class is found by the name in the intent, so any of the app's screens can be
            // started this way.
            c = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException x) {
            throw new AssertionError(x);
        }
        Activity a = Robolectric.buildActivity(c, _intent).setup().get();
        // A condition that holds at once, so waitFor only lets queued work take its turn.
        TestSupport.waitFor(() -> true, 0);
        return a;
    }


    /** Taps a row of the top list and starts the screen it asks for. */
    static Activity open(Activity _top, String _title) {
        TestSupport.tap((ListView) _top.findViewById(com.syvito.android.R.id.uiListView), _title);
        return next();
    }

    /** The titles of the list's items (none for the no-results row). */
    static List<String> titles(ListView _list) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = _list.getAdapter();
        // Only enabled rows count, so the disabled no-results row adds no title. Every enabled
        // item must be an AbstractItem.
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.isEnabled(i)) out.add(((AbstractItem) ad.getItem(i)).getTitle());
        }
        return out;
    }

    /** The texts each row shows, one string per row, lines joined by "|". */
    static List<String> rows(ListView _list) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = _list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each row is built fresh. Line breaks inside a text also become "|", e.g. "Flickr|Not
            // configured".
            out.add(String.join("|", TestSupport.texts(ad.getView(i, null, _list))).replace('\n', '|'));
        }
        return out;
    }

    /** The items of an options menu, made as the screen makes it. */
    static Menu menu(Activity _activity) {
        // A new RoboMenu each time, filled by the screen's own onCreateOptionsMenu.
        Menu m = new RoboMenu(_activity);
        _activity.onCreateOptionsMenu(m);
        return m;
    }

    static List<String> menuTitles(Activity _activity) {
        List<String> out = new ArrayList<>();
        Menu m = menu(_activity);
        for (int i = 0; i < m.size(); i++) out.add(m.getItem(i).getTitle().toString());
        return out;
    }

    /** Chooses the menu item with this title. */
    static void choose(Activity _activity, String _title) {
        Menu m = menu(_activity);
        for (int i = 0; i < m.size(); i++) {
            if (_title.equals(m.getItem(i).getTitle().toString())) {
                _activity.onOptionsItemSelected(m.getItem(i));
                return;
            }
        }
        // The titles that were there go into the failure message.
        throw new AssertionError("no menu item " + _title + " in " + menuTitles(_activity));
    }

    /** A tab of a tab screen: its label, or null when the screen has no such tab. */
    static String tabLabel(Activity _tabs, String _tag) {
        // The screen must be a TabActivity.
        TabHost.TabSpec spec = shadowOf(((TabActivity) _tabs).getTabHost()).getSpecByTag(_tag);
        return spec == null ? null : shadowOf(spec).getIndicatorLabel();
    }

    /** Opens a tab of a tab screen: the activity its intent names, as the tab host starts it. */
    static Activity tab(Activity _tabs, String _tag) {
        TabHost.TabSpec spec = shadowOf(((TabActivity) _tabs).getTabHost()).getSpecByTag(_tag);
        if (spec == null) throw new AssertionError("no tab " + _tag);
        // The tab's intent is started as an activity of its own, not inside the tab host.
        return start(shadowOf(spec).getContentAsIntent());
    }

    /**
     * Goes from the top list to a location's screen: the top-list row, the themes to tap on the
     * theme lists, then the location to tap in the list.
     */
    static Activity location(Activity _top, String... _path) {
        // The first step is a top-list row, the middle steps are themes tapped on R.id.list, and
        // the last is the location tapped in the list tab. _path needs at least two entries.
        Activity a = open(_top, _path[0]);
        for (int i = 1; i < _path.length - 1; i++) {
            TestSupport.tap((ListView) a.findViewById(com.syvito.android.R.id.list), _path[i]);
            a = next();
        }
        TestSupport.tap(list(a), _path[_path.length - 1]);
        return next();
    }

    /** The list of a locations screen (its list tab). */
    static ListView list(Activity _locationsTab) {
        // The list tab is started afresh on each call.
        return (ListView) tab(_locationsTab, "tab_list").findViewById(com.syvito.android.R.id.uiListView);
    }
}
