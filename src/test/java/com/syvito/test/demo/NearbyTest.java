package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.LocationManagerDB;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D6: the user's position, the nearby list, and What's Nearby from a location. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /** Android's location service, as the app's screens reach it (LLProvider, DABLL). */
    static android.location.LocationManager locationManager() {
        // DAB.context reaches the same location service the screens listen to.
        return (android.location.LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at this position, as the device reports it to the running screens. */
    static void moveUser(double _lat, double _lon) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(_lat);
        fix.setLongitude(_lon);
        // Stamped with the current time so the fix is current.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        // Waits until the app has taken this fix. Comparing the latitude exactly works because the
        // same double is passed through.
        TestSupport.waitFor(() -> LL.hasUserLL() && LL.getUserLocation().latitude == _lat, 5000);
    }

    private static List<Location> locations(List<String> _titles) {
        List<Location> out = new ArrayList<>();
        // A title not in the data gives null.
        for (String t : _titles) out.add(LocationManager.instance().findLocationWithTitle(t));
        return out;
    }

    @Test
    public void nearbyListsByDistanceFromTheUser() throws Exception {
        Activity top = Nav.launch().get();
        moveUser(44.6449, -63.5703);
        ListView list = Nav.list(Nav.open(top, "What's Nearby"));
        List<String> titles = Nav.titles(list);
        assertEquals("Harbourview Hotel", titles.get(0));
        String row = Nav.rows(list).get(0);
        // The first row ends in a whole number of metres, possibly followed by more lines.
        assertTrue(row, row.matches(".*\\|\\d+ m(\\|.*)?"));

        // ordered by distance
        double last = -1;
        for (Location l : locations(titles)) {
            double d = LL.computeDistanceBetween(l.getLL(), LL.getUserLocation());
            assertTrue(l.getTitle(), d >= last);
            last = d;
        }
        TestSupport.tap(list, "Harbourview Hotel");
        // Tapping a row makes it the current tab's location.
        assertEquals("Harbourview Hotel", AbstractTab.getCurrentTab().getLocation().getTitle());
    }

    /** Less than a metre nearer still comes first: in the nearby list, and after the featured in a tour's list. */
    @Test
    public void aFractionOfAMetreStillCounts() throws Exception {
        Activity top = Nav.launch().get();
        // between Citadel Hill Park and the Old Clock Tower, 0.7 m nearer the tower
        moveUser(44.647405, -63.5802);
        assertEquals(Arrays.asList("Old Clock Tower", "Citadel Hill Park"), Nav.titles(Nav.list(Nav.open(top, "What's Nearby"))).subList(0, 2));
        assertEquals(Arrays.asList("Harbour Maritime Museum", "Waterfront Boardwalk", "Old Clock Tower", "Citadel Hill Park"),
            Nav.titles(Nav.list(Nav.open(top, "Walking Tours"))));
    }

    /** Locations marked ignore_in_nearby (the region pages) are left out. */
    @Test
    public void ignoredLocationsAreLeftOut() throws Exception {
        Activity top = Nav.launch().get();
        moveUser(44.6480, -63.5760);
        List<String> titles = Nav.titles(Nav.list(Nav.open(top, "What's Nearby")));
        // The count depends on the demo data at this position.
        assertEquals(15, titles.size());
        assertFalse(titles.contains("Old Town"));
        assertFalse(titles.contains("Harbourfront"));
        assertTrue(LocationManager.instance().findLocationWithTitle("Old Town").isIgnoreInNearby());
    }

    /** What's Nearby on a location's screen lists the others by distance to that location. */
    @Test
    public void whatsNearbyFromALocation() throws Exception {
        ActivityController<? extends Activity> c = Nav.launch();
        Activity loc = Nav.location(c.get(), "Where to Eat", "Restaurants", "The Lobster Pot");
        Location pot = AbstractTab.getCurrentTab().getLocation();
        Nav.choose(loc, "What's Nearby");
        // Choosing the item finishes the location screen. Pausing and resuming the top list stands
        // in for coming back to it, and the top list then starts the nearby screen.
        assertTrue(loc.isFinishing());
        c.pause().resume();
        assertSame(AbstractTab.tabNearbyLocation, AbstractTab.getCurrentTab());
        List<String> titles = Nav.titles(Nav.list(Nav.next()));
        // The location itself is left out of its own nearby list.
        assertFalse(titles.contains("The Lobster Pot"));
        // the coupon is at the same address
        assertEquals("10% off at The Lobster Pot", titles.get(0));
        double last = -1;
        for (Location l : locations(titles)) {
            double d = LL.computeDistanceBetween(l.getLL(), pot.getLL());
            assertTrue(l.getTitle(), d >= last);
            last = d;
        }

        // from the Old Clock Tower, Old Town Inn is half a metre nearer than the cafe and its coupon
        Nav.choose(Nav.location(c.get(), "Things to Do", "Things to Do", "Museums & Galleries", "Old Clock Tower"), "What's Nearby");
        c.pause().resume();
        assertEquals(Arrays.asList("Citadel Hill Park", "Old Town Inn", "Free pastry with any coffee", "Morning Bean Cafe"),
            Nav.titles(Nav.list(Nav.next())).subList(0, 4));
    }

    /** Distances in feet and miles when the app is not metric. */
    @Test
    public void imperialDistances() throws Exception {
        Activity top = Nav.launch().get();
        // Locations take their units when they are made, so the database is reloaded to make them
        // again as imperial.
        LocationManagerDB.instance().setMetric(false);
        DAB.instance.reloadDatabase();
        TestSupport.waitFor(() -> DAB.instance.isReady(), 30000);
        moveUser(44.6449, -63.5703);
        List<String> rows = Nav.rows(Nav.list(Nav.open(top, "What's Nearby")));
        assertTrue(rows.get(0), rows.get(0).matches(".*\\|\\d+ ft(\\|.*)?"));
        // A far row is shown in miles with one decimal.
        assertTrue(rows.get(14), rows.get(14).matches(".*\\|\\d+\\.\\d mi(\\|.*)?"));
    }
}
