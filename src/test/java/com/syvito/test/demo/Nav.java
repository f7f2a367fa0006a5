package com.syvito.test.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvito.common.AbstractItem;
import com.syvito.test.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps through the demo's screens as a user does: tap a row, follow the screen it starts. */
final class Nav {
    private Nav() {
    }

    /** Starts the screen the last tap asked for (null when none was asked for). */
    static Activity next() throws Exception {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || i.getComponent() == null) return null;
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.waitFor(() -> true, 0);
        return a;
    }

    /** Taps the row whose item has this title; fails when there is none. */
    static void tap(ListView _list, String _title) {
        Adapter ad = _list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof AbstractItem && _title.equals(((AbstractItem) o).getTitle())) {
                _list.performItemClick(null, i, ad.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + _title + " in " + titles(_list));
    }

    static java.util.List<String> titles(ListView _list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        Adapter ad = _list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            out.add(o instanceof AbstractItem ? ((AbstractItem) o).getTitle() : String.valueOf(o));
        }
        return out;
    }

    /** A tab of a tab screen: its label, or null when the screen has no such tab. */
    static String tabLabel(Activity _tabs, String _tag) {
        TabHost.TabSpec spec = shadowOf(((TabActivity) _tabs).getTabHost()).getSpecByTag(_tag);
        return spec == null ? null : shadowOf(spec).getIndicatorLabel();
    }

    /** Opens a tab of a tab screen: the activity its intent names, as the tab host starts it. */
    static Activity tab(Activity _tabs, String _tag) {
        TabHost.TabSpec spec = shadowOf(((TabActivity) _tabs).getTabHost()).getSpecByTag(_tag);
        if (spec == null) throw new AssertionError("no tab " + _tag);
        Intent i = shadowOf(spec).getContentAsIntent();
        Class<? extends Activity> c;
        try {
            c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException x) {
            throw new AssertionError(x);
        }
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.waitFor(() -> true, 0);
        return a;
    }
}
