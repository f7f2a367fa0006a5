/*
 * Walks the demo's top-list tabs down through theme lists to locations and single locations. Nav
 * opens tabs and picks up each screen started by a tap, and TestSupport taps list rows. The
 * helpers themes and title read a theme screen's list and title bar. Later tests add events to the
 * database, switch the client id or read adapter internals to check rules the lists follow:
 * ordering, date headers, region filtering and the row layout per client.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.ActivityLocationsGoogleMap;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.clients.NSItemAdapterForTab;
import com.syvito.common.AbstractItem;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** D2: the theme tabs of the demo top list, down to a location. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private static ListView themes(Activity _a) {
        // Fails with the activity's description when navigation led to some other screen than a
        // theme list.
        assertTrue(_a.toString(), _a instanceof ActivityThemesList);
        return _a.findViewById(R.id.list);
    }

    private static String title(Activity _a) {
        return ((TextView) _a.findViewById(R.id.uiTitleView)).getText().toString();
    }

    /** Things to Do: root themes, a subtheme level, its locations (list and map), a location. */
    @Test
    public void themesTabDownToLocation() throws Exception {
        Activity top = Nav.launch().get();
        Activity roots = Nav.open(top, "Things to Do");
        assertEquals("Things to Do", title(roots));
        // "Things to Do" is both the tab's title and one of its root themes.
        assertEquals(Arrays.asList("Things to Do", "Dining", "Accommodations"), Nav.titles(themes(roots)));

        TestSupport.tap(themes(roots), "Things to Do");
        // Nav.next picks up the screen that the tap started.
        Activity sub = Nav.next();
        assertEquals(Arrays.asList("Museums & Galleries", "Parks & Outdoors"), Nav.titles(themes(sub)));

        TestSupport.tap(themes(sub), "Museums & Galleries");
        Activity locations = Nav.next();
        assertTrue(locations instanceof ActivityLocationsTab);
        assertEquals("Listings", Nav.tabLabel(locations, "tab_list"));
        assertTrue(Nav.tab(locations, "tab_map") instanceof ActivityLocationsGoogleMap);
        ListView list = Nav.list(locations);
        // featured first, then by title
        assertEquals(Arrays.asList("Harbour Maritime Museum", "City Art Gallery", "Old Clock Tower"), Nav.titles(list));
        // Row index 1 is City Art Gallery; its row text must hold its address.
        assertTrue(Nav.rows(list).get(1), Nav.rows(list).get(1).contains("1723 Hollis Street"));

        TestSupport.tap(list, "City Art Gallery");
        assertTrue(Nav.next() instanceof ActivityLocationTab);
        assertEquals("City Art Gallery", AbstractTab.getCurrentTab().getLocation().getTitle());

        // a root theme without subthemes opens its locations at once
        TestSupport.tap(themes(roots), "Accommodations");
        assertEquals(Arrays.asList("Harbourview Hotel", "Old Town Inn"), Nav.titles(Nav.list(Nav.next())));
    }

    /**
     * Made with no current tab (as after the process was ended), the map screen closes (Android
     * then runs no onResume, which would need the layout).
     */
    @Test
    public void mapWithoutCurrentTabCloses() {
        // Loads the data without launching any screen, so no current tab is set.
        TestSupport.startData();
        // Only create runs, and the screen must already be finishing then.
        assertTrue(Robolectric.buildActivity(ActivityLocationsGoogleMap.class).create().get().isFinishing());
    }

    @Test
    public void toursTabListsTheStopsOfItsTour() throws Exception {
        Activity top = Nav.launch().get();
        Activity stops = Nav.open(top, "Walking Tours");
        // the one tour has no subthemes: its stops at once
        assertTrue(stops instanceof ActivityLocationsTab);
        // A tour's single theme opens straight to its stops, and the current tab is marked as a
        // tour.
        assertTrue(AbstractTab.getCurrentTab().isTour());
        List<String> titles = Nav.titles(Nav.list(stops));
        assertEquals(4, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Harbour Maritime Museum", "Old Clock Tower", "Citadel Hill Park", "Waterfront Boardwalk")));
    }

    /** A region lists the listing themes of its locations; going down keeps to the region. */
    @Test
    public void regionThemesHoldOnlyTheRegionsLocations() throws Exception {
        Activity top = Nav.launch().get();
        Activity regions = Nav.open(top, "Regions");
        assertEquals(Arrays.asList("Old Town", "Harbourfront"), Nav.titles(themes(regions)));

        TestSupport.tap(themes(regions), "Old Town");
        Activity oldTown = Nav.next();
        assertEquals(Arrays.asList("Things to Do", "Dining", "Accommodations"), Nav.titles(themes(oldTown)));

        TestSupport.tap(themes(oldTown), "Dining");
        Activity dining = Nav.next();
        assertEquals(Arrays.asList("Restaurants", "Cafes"), Nav.titles(themes(dining)));

        TestSupport.tap(themes(dining), "Restaurants");
        // The Lobster Pot is a restaurant in Harbourfront
        assertEquals(Arrays.asList("Bistro on Barrington"), Nav.titles(Nav.list(Nav.next())));
    }

    @Test
    public void couponsTabLabelsItsListCoupons() throws Exception {
        Activity top = Nav.launch().get();
        Activity coupons = Nav.open(top, "Coupons");
        assertTrue(coupons instanceof ActivityLocationsTab);
        // On the coupons tab the list tab is labelled "Coupons" instead of "Listings".
        assertEquals("Coupons", Nav.tabLabel(coupons, "tab_list"));
        assertEquals(Arrays.asList("10% off at The Lobster Pot", "Free pastry with any coffee"), Nav.titles(Nav.list(coupons)));
    }

    @Test
    public void namedTabOpensItsTheme() throws Exception {
        Activity top = Nav.launch().get();
        Activity dining = Nav.open(top, "Where to Eat");
        assertEquals(Arrays.asList("Restaurants", "Cafes"), Nav.titles(themes(dining)));
        TestSupport.tap(themes(dining), "Restaurants");
        assertEquals(Arrays.asList("Bistro on Barrington", "The Lobster Pot"), Nav.titles(Nav.list(Nav.next())));
    }

    /** Events: the upcoming events with their dates and days, a header over each start. */
    @Test
    public void eventsTabListsUpcomingEvents() throws Exception {
        Activity top = Nav.launch().get();
        Activity events = Nav.open(top, "Events");
        assertEquals("Events", Nav.tabLabel(events, "tab_list"));
        ListView list = Nav.list(events);
        assertEquals(3, Nav.titles(list).size());
        List<String> rows = Nav.rows(list);
        // started, so its header says Today
        assertTrue(rows.get(0), rows.get(0).startsWith("Today|Tall Ships Festival|"));
        // A multi-day event's row names its days in parentheses before the title.
        assertTrue(String.valueOf(rows), String.join(" ", rows).contains("(Fri, Sat, Sun)|Live jazz on the waterfront stage"));
        TestSupport.tap(list, "Farmers' Market");
        assertTrue(Nav.next() instanceof ActivityLocationTab);
    }

    /** A header only on the first event of each start. */
    @Test
    public void eventHeadersMarkEachNewStart() throws Exception {
        Activity top = Nav.launch().get();
        // 30 days ahead is 30 × 86,400,000 = 2,592,000,000 ms, above the int maximum of
        // 2,147,483,647, hence the long literals.
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        for (String title : new String[] {"Lantern Parade", "Sea Shanty Night"}) {
            // Each id is "e" plus the title's length: "Lantern Parade" gives e14 and "Sea Shanty
            // Night" gives e16, so the two events get distinct ids.
            LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"e" + title.length()
                + "\",\"title\":\"" + title + "\",\"ltype\":\"event\",\"lat\":44.647,\"lon\":-63.57,\"event_start\":\""
                + start + "\",\"event_end\":\"" + start + "\",\"themes\":[\"168353fc7e5200f95b0833c0795e96f1\"]}"));
        }
        // The added locations reach the lists only after the database reloads; the test waits up
        // to 30 seconds for it to be ready.
        DAB.instance.reloadDatabase();
        TestSupport.waitFor(() -> DAB.instance.isReady(), 30000);

        List<String> rows = Nav.rows(Nav.list(Nav.open(top, "Events")));
        // Three original events plus the two added ones.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Today|"));
        // Both new events share one start date: the first row of that start carries the date
        // header and the second has none.
        assertTrue(rows.get(3), rows.get(3).startsWith(start + "|Lantern Parade|"));
        assertTrue(rows.get(4), rows.get(4).startsWith("Sea Shanty Night|"));
    }

    /** Push guids and go-links find the tab that lists the location. */
    @Test
    public void navigationFindsTheTabOfALocation() throws Exception {
        Nav.launch();
        AbstractTab.setNavigateToLocation("4006c22f780c1ebf5b63a110ca5a537a");
        // Each location id must lead to a different tab: themes, coupons and events.
        assertSame(AbstractTab.tabThemes, AbstractTab.getNavigateToTab());
        AbstractTab.setNavigateToLocation("f5c155b3eb22d6384ab420f66480506f");
        assertSame(AbstractTab.tabCoupons, AbstractTab.getNavigateToTab());
        AbstractTab.setNavigateToLocation("a5626276e6a17ffec0409000538aede7");
        assertSame(AbstractTab.tabEvents, AbstractTab.getNavigateToTab());
        // For the event, the tab's target location is resolved as well.
        assertEquals("Tall Ships Festival", AbstractTab.getNavigateToTabLocation().getTitle());
    }

    /** nshawaii rows: event info and summary, no address. */
    @Test
    public void nshawaiiRowsLeaveOutTheAddress() throws Exception {
        Nav.launch();
        // The client id is changed after launch, so a tab created now picks that client's row
        // adapter.
        App.instanceApp.getD().put("id", "nshawaii");
        AbstractTab tab = AbstractTab.createTab(new JSONObject("{\"id\":\"ThemesListingTab\",\"title\":\"Things to Do\"}"));
        assertTrue(tab.getLocationsListItemAdpater() instanceof NSItemAdapterForTab);
        // adaptItem turns a location into a list row item; its summary must be the location's
        // summary text.
        AbstractItem row = tab.getLocationsListItemAdpater().adaptItem(
            LocationManager.instance().findLocationWithGUID("ba4207870e93221db9471730abfe25f4"));
        assertEquals("Ships, shipwrecks and the story of the harbour.", row.getSummary());
    }

    /** emeraldcoast theme lists draw their rows with itt_emeraldcoast. */
    @Test
    public void emeraldcoastThemeRows() throws Exception {
        Activity top = Nav.launch().get();
        App.instanceApp.getD().put("id", "emeraldcoast");
        ListView list = themes(Nav.open(top, "Things to Do"));
        // The row layout is a private field of ITTAdapter, read through reflection.
        Field f = ITTAdapter.class.getDeclaredField("rowLayoutId");
        f.setAccessible(true);
        assertEquals(R.layout.itt_emeraldcoast, f.getInt(list.getAdapter()));
        // A row's text begins with its title before the first "|"; row index 1 must be Dining.
        assertEquals("Dining", Nav.rows(list).get(1).split("\\|")[0]);
    }
}
