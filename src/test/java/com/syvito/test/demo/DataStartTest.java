/*
 * Robolectric tests for the data start and the theme rules it rests on. One test listens for the
 * "Database" broadcasts while DAB unpacks the bundled sample data, then checks the database file,
 * the unpacked paths and the location and theme counts. The others start the data through
 * TestSupport and add rows with addOrUpdateTheme and addOrUpdateLocation. Locations are always
 * reloaded before themes, because whether a theme is kept depends on the locations that carry it.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syvito.android.DAB;
import com.syvito.common.AbstractDAB;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * D1, first half: the data start (DB asset, bundle, locations, themes, notifications) and the
 * theme rules it rests on. The demo sample data has 17 locations and 12 themes.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStartTest {

    @Test
    public void dataStartLoadsLocationsAndThemes() throws Exception {
        // Starts from a cleared state, so the loading notification can be observed from the
        // beginning.
        TestSupport.reset();
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        // the data notifications PostHelper broadcasts, in order
        final List<String> posts = new ArrayList<>();
        // The receiver is registered before createIfNeeded runs; registering it later could miss
        // the loading broadcast.
        screen.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                String notification = _intent.getStringExtra(PostHelper.IKEY_NOTIFICATION);
                // String.valueOf guards against a broadcast without the notification extra; only
                // database notifications are recorded.
                if (String.valueOf(notification).startsWith("Database"))
                    posts.add(notification);
            }
        }, new IntentFilter(PostHelper.INTENT_POST));
        DAB.createIfNeeded(screen);
        TestSupport.waitFor(() -> posts.contains(PostHelper.NOTIFICATION_DATABASE_READY), 30000);

        // Exactly two notifications, loading first and then ready, with no repeats or others in
        // between.
        assertEquals(Arrays.asList(PostHelper.NOTIFICATION_DATABASE_LOADING, PostHelper.NOTIFICATION_DATABASE_READY), posts);
        assertTrue(DAB.instance.isReady());
        assertTrue(new File("/data/data/" + screen.getPackageName() + "/databases/database.db").isFile());
        assertTrue(DAB.instance.isUnpacked());
        assertTrue(AbstractDAB.ORIGINAL_PATH.endsWith("/bundle/D/demo"));
        assertNotNull(DAB.instance.getPath("top", "slides.json"));
        assertNotNull(DAB.instance.getPath("data", "content.html.djolt"));

        assertEquals(17, LocationManager.instance().nlocations());
        assertNotNull(LocationManager.instance().findLocationWithTitle("Harbour Maritime Museum"));
        // 12 themes, each indexed by its title and by its GUID
        assertEquals(24, ThemeManagerDB.instance().nthemes());
        int themes = 0;
        // Counting each ltype's themes once gives 12, while nthemes gives 24 because every theme
        // is indexed twice.
        for (String ltype : new String[] {"listing", "tour", "region", "coupon", "event"})
            themes += ThemeManagerDB.instance().themes_for_ltype(ltype, true).size();
        assertEquals(12, themes);
        assertEquals(5, ThemeManagerDB.instance().getThemeByTitle("Things to Do").getLocations().size());
    }

    @Test
    public void themeIsKeptOnlyWhenSomeLocationCarriesIt() throws Exception {
        TestSupport.startData();
        ThemeManagerDB themes = ThemeManagerDB.instance();
        // The theme row is stored, but no location refers to its GUID yet.
        themes.addOrUpdateTheme(new JSONObject("{\"guid\":\"0ghost000000000000000000000000001\",\"title\":\"Ghost Tours\",\"ltype\":\"tour\"}"));
        themes.loadThemes();
        // After a reload, the theme is absent under both its title and its GUID, and the count
        // stays at 24.
        assertNull(themes.getThemeByTitle("Ghost Tours"));
        assertNull(themes.getThemeByGUID("0ghost000000000000000000000000001"));
        assertEquals(24, themes.nthemes());

        LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"0haunt000000000000000000000000001\","
            + "\"title\":\"Haunted Lane\",\"ltype\":\"listing\",\"lat\":44.647,\"lon\":-63.575,"
            + "\"themes\":[\"0ghost000000000000000000000000001\"]}"));
        // The new location must be loaded before the themes are reloaded, so the theme can find a
        // location that carries it.
        LocationManager.instance().loadLocations();
        themes.loadThemes();
        Theme ghost = themes.getThemeByTitle("Ghost Tours");
        assertNotNull(ghost);
        // Both indexes return the same Theme object, and the count rises by two, from 24 to 26.
        assertSame(ghost, themes.getThemeByGUID("0ghost000000000000000000000000001"));
        assertEquals(26, themes.nthemes());
        List<Location> carried = ghost.getLocations();
        assertEquals(1, carried.size());
        assertEquals("Haunted Lane", carried.get(0).getTitle());
    }

    @Test
    public void themeForLtypePicksEventsForEvents() throws Exception {
        TestSupport.startData();
        ThemeManagerDB themes = ThemeManagerDB.instance();
        // another event theme, loaded before "Events" (a rewritten row goes last)
        themes.addOrUpdateTheme(new JSONObject("{\"guid\":\"0fest0000000000000000000000000001\",\"title\":\"Festivals\",\"ltype\":\"event\"}"));
        // A dated event location carries the new theme, so Festivals is kept when themes are
        // reloaded.
        LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"0fest0000000000000000000000000002\","
            + "\"title\":\"Lantern Festival\",\"ltype\":\"event\",\"lat\":44.647,\"lon\":-63.575,"
            + "\"event_start\":\"2026-01-01\",\"event_end\":\"2027-12-31\",\"themes\":[\"0fest0000000000000000000000000001\"]}"));
        // Writes the Events theme again from its own data, so its row is rewritten and loads after
        // Festivals.
        themes.addOrUpdateTheme(new JSONObject(themes.getThemeByTitle("Events").getD().toString()));
        LocationManager.instance().loadLocations();
        themes.loadThemes();

        // Festivals comes first in the list order, but theme_for_ltype still picks Events for the
        // event ltype.
        assertEquals("Festivals", themes.themes_for_ltype("event", true).get(0).getTitle());
        assertEquals("Events", themes.theme_for_ltype("event").getTitle());
        // other ltypes: the first theme without a supertheme
        assertEquals("Things to Do", themes.theme_for_ltype("listing").getTitle());
        // No theme has the page ltype, so the lookup gives null.
        assertNull(themes.theme_for_ltype("page"));
    }
}
