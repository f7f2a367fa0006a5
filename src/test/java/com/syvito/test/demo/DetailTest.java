/*
 * Robolectric tests for a location's screen. They reach a location through the menus with Nav,
 * then read its tabs (About, Details, Photos, Map) and choose its menu entries. The helpers read
 * the HTML handed to a tab's web view, join a tab's visible texts, and take the next started
 * intent when it targets ActivityExternalWeb. Other tests change the app config, the user's
 * position, the GPS provider or the files on disk before opening a location, and check how the
 * screen reacts.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationGoogleMap;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** D3: a location's screen, its tabs and its menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The About page is passed to loadDataWithBaseURL rather than loaded from a URL, so its HTML
     * is read from that call.
     */
    private static String page(Activity _tab) {
        WebView web = _tab.findViewById(R.id.uiWebView);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Joins every text in the view tree with "|" and turns newlines into "|" as well, so a label
     * and its values can be matched as one "Label|value" substring.
     */
    private static String text(Activity _tab) {
        return String.join("|", TestSupport.texts(_tab.getWindow().getDecorView())).replace('\n', '|');
    }

    /** The page ActivityExternalWeb was asked to show. */
    private static String webPage() {
        // Takes the next started intent, fails unless it targets ActivityExternalWeb, and returns
        // the URL it carries.
        Intent i = Nav.nextIntent();
        assertEquals(ActivityExternalWeb.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(AbstractTab.IKEY_URL);
    }

    /** The Lobster Pot: About, Details, Photos, Map, and each menu entry it offers. */
    @Test
    public void locationTabsAndMenu() throws Exception {
        Activity top = Nav.launch().get();
        Activity loc = Nav.location(top, "Where to Eat", "Restaurants", "The Lobster Pot");
        assertEquals("About", Nav.tabLabel(loc, "tab_about"));
        assertTrue(page(Nav.tab(loc, "tab_about")).contains("<p>Fresh lobster, chowder and oysters.</p>"));
        String details = text(Nav.tab(loc, "tab_attr"));
        // Each label must be followed directly by its values; Web lists its three links in this
        // order.
        for (String s : new String[] {"Address|1869 Upper Water Street|Demo City", "Phone|+1 902 555 0115",
                "E-Mail|thelobsterpot@demo.cityguide.example", "Web|http://demo.cityguide.example/places/the-lobster-pot/"
                + "|http://demo.cityguide.example/menus/the-lobster-pot.pdf|http://demo.cityguide.example/book/the-lobster-pot/"}) {
            assertTrue(details, details.contains(s));
        }
        WebView photos = Nav.tab(loc, "tab_photos").findViewById(R.id.webview);
        assertEquals("http://demo.cityguide.example/photos/the-lobster-pot/", shadowOf(photos).getLastLoadedUrl());
        assertTrue(Nav.tab(loc, "tab_map") instanceof ActivityLocationGoogleMap);

        // The menu must list exactly these entries, in this order.
        assertEquals(Arrays.asList("Go to Web Page", "Go to Menu Page", "Go to Booking Page", "E-Mail", "What's Nearby",
            "Add to Favorites", "Phone"), Nav.menuTitles(loc));
        Nav.choose(loc, "Go to Web Page");
        Intent web = Nav.nextIntent();
        assertEquals("http://demo.cityguide.example/places/the-lobster-pot/", web.getStringExtra(AbstractTab.IKEY_URL));
        // Starting the captured intent checks that the external web screen really loads the URL it
        // was given.
        WebView shown = Nav.start(web).findViewById(R.id.uiWebView);
        assertEquals("http://demo.cityguide.example/places/the-lobster-pot/", shadowOf(shown).getLastLoadedUrl());
        Nav.choose(loc, "Go to Menu Page");
        assertEquals("http://demo.cityguide.example/menus/the-lobster-pot.pdf", webPage());
        Nav.choose(loc, "Go to Booking Page");
        assertEquals("http://demo.cityguide.example/book/the-lobster-pot/", webPage());

        Nav.choose(loc, "E-Mail");
        Intent mail = Nav.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:thelobsterpot@demo.cityguide.example", mail.getDataString());
        assertEquals("The Lobster Pot", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Nav.choose(loc, "Phone");
        Intent dial = Nav.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the digits of "+1 902 555 0115" remain in the dial URI, giving "tel:19025550115".
        assertEquals("tel:19025550115", dial.getDataString());
    }

    /** The PDF page, the browser setting, and Map Route from the user's position. */
    @Test
    public void pdfPageInBrowserAndMapRoute() throws Exception {
        Activity top = Nav.launch().get();
        // Puts the user at a known position, so the Map Route link has a predictable start point.
        NearbyTest.moveUser(44.6500, -63.5800);
        Activity loc = Nav.location(top, "Things to Do", "Things to Do", "Museums & Galleries", "Harbour Maritime Museum");
        assertTrue(Nav.menuTitles(loc).containsAll(Arrays.asList("Go to PDF", "Map Route")));
        Nav.choose(loc, "Go to PDF");
        assertEquals("http://demo.cityguide.example/pdf/maritime-museum-brochure.pdf", webPage());

        Nav.choose(loc, "Map Route");
        String route = webPage();
        // The start point is written as "44.65,-63.58" without trailing zeros, and the pattern's
        // \d* lets the museum's coordinates carry any further digits.
        assertTrue(route, route.matches("http://maps\\.google\\.com/maps\\?f=d&saddr=44\\.65,-63\\.58&daddr=44\\.647\\d*,-63\\.570\\d*"));

        // With openLinksInBrowser set, the same entry starts an ACTION_VIEW intent for the PDF
        // instead of the in-app web screen.
        com.syvito.android.App.instanceApp.getD().getJSONObject("droid").put("openLinksInBrowser", true);
        Nav.choose(loc, "Go to PDF");
        Intent browser = Nav.nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://demo.cityguide.example/pdf/maritime-museum-brochure.pdf", browser.getDataString());
    }

    /** Set only as the chromed bottom colour, the background colour reaches the About page. */
    @Test
    public void backgroundFromTheChromedColour() throws Exception {
        Activity top = Nav.launch().get();
        // Removes the droid background colour, so only the chromed bottom colour [1,0,0] is left
        // to supply it, which must come out as Color.RED.
        App.instanceApp.getD().getJSONObject("droid").map.remove("backgroundColor");
        App.instanceApp.getD().put("chromed", new JSONObject("{\"backgroundBottomColor\":[1,0,0]}"));
        // Sets App's private static colour cache back to UNKNOWN_COLOR through reflection;
        // otherwise a value cached earlier would hide the changed config.
        Field cache = App.class.getDeclaredField("backgroundColor"), unknown = App.class.getDeclaredField("UNKNOWN_COLOR");
        cache.setAccessible(true);
        unknown.setAccessible(true);
        cache.set(null, unknown.get(null)); // looked up afresh from this config
        try {
            Activity loc = Nav.location(top, "Where to Eat", "Restaurants", "The Lobster Pot");
            assertEquals(Color.RED, shadowOf((WebView) Nav.tab(loc, "tab_about").findViewById(R.id.uiWebView)).getBackgroundColor());
        } finally {
            // Resets the cache again, so later tests do not inherit the red derived from this
            // config.
            cache.set(null, unknown.get(null));
        }
    }

    /** An event's About and Details give its dates, days and times. */
    @Test
    public void eventDetailGivesDaysAndTimes() throws Exception {
        Activity top = Nav.launch().get();
        Activity loc = Nav.location(top, "Events", "Harbour Jazz Nights");
        String about = page(Nav.tab(loc, "tab_about"));
        assertTrue(about, about.contains("7:00pm - 10:00pm"));
        String details = text(Nav.tab(loc, "tab_attr"));
        // Details must show "When", then a date ending in 2027, then the days and the times, each
        // as a separate "|"-delimited text.
        assertTrue(details, details.matches(".*\\|When\\|[^|]*2027\\|Friday, Saturday, Sunday\\|7:00pm - 10:00pm\\|.*"));
    }

    /** Only locations with photos have a Photos tab; pages have only About. */
    @Test
    public void tabsFollowTheLocation() throws Exception {
        Activity top = Nav.launch().get();
        Activity tower = Nav.location(top, "Things to Do", "Things to Do", "Museums & Galleries", "Old Clock Tower");
        // The tower has no photos, so it has no Photos tab at all, while Details and Map are still
        // offered.
        assertNull(Nav.tabLabel(tower, "tab_photos"));
        assertEquals("Details", Nav.tabLabel(tower, "tab_attr"));
        assertEquals("Map", Nav.tabLabel(tower, "tab_map"));
        Activity museum = Nav.location(top, "Things to Do", "Things to Do", "Museums & Galleries", "Harbour Maritime Museum");
        assertEquals("Photos", Nav.tabLabel(museum, "tab_photos"));
    }

    /** The favourite entry toggles between add and remove, and goes to the Favorites tab. */
    @Test
    public void favouriteEntryToggles() throws Exception {
        Activity top = Nav.launch().get();
        Activity loc = Nav.location(top, "Where to Eat", "Cafes", "Morning Bean Cafe");
        // The location shown by the current tab, so its favourite flag can be checked directly.
        Location cafe = AbstractTab.getCurrentTab().getLocation();
        assertFalse(cafe.isFavorite());
        Nav.choose(loc, "Add to Favorites");
        assertTrue(cafe.isFavorite());
        // Adding a favourite closes the location screen and points navigation at the Favorites
        // tab.
        assertTrue(loc.isFinishing());
        assertSame(AbstractTab.tabFavorites, AbstractTab.getNavigateToTab());
        // The closing screen's menu already offers the opposite entry, and choosing it clears the
        // flag again.
        assertTrue(Nav.menuTitles(loc).contains("Remove from Favorites"));
        Nav.choose(loc, "Remove from Favorites");
        assertFalse(cafe.isFavorite());
        assertTrue(Nav.menuTitles(loc).contains("Add to Favorites"));
    }

    /** Without GPS, "Set Location" makes the location the user's position. */
    @Test
    public void setLocationWithoutGps() throws Exception {
        Activity top = Nav.launch().get();
        NearbyTest.moveUser(44.6500, -63.5800);
        // Without the GPS provider, Map Route is no longer offered, and Set Location can move the
        // user instead.
        shadowOf(NearbyTest.locationManager()).removeProvider(android.location.LocationManager.GPS_PROVIDER);
        Activity loc = Nav.location(top, "Where to Eat", "Cafes", "Morning Bean Cafe");
        assertFalse(Nav.menuTitles(loc).contains("Map Route"));
        Nav.choose(loc, "Set Location");
        // The user position becomes the cafe's coordinates (about 44.6482, -63.576) and no longer
        // the 44.65, -63.58 set above.
        assertEquals(44.6482, LL.getUserLocation().latitude, 1e-4);
        assertEquals(-63.576, LL.getUserLocation().longitude, 1e-4);
        // the phone is not dialled
        assertNull(Nav.nextIntent());
    }

    /** A location's deferred media zip is unpacked when its screen opens. */
    @Test
    public void lateUnpackOpensTheLocationsZip() throws Exception {
        Activity top = Nav.launch().get();
        String guid = "6a1f8ec6bd11ca48cc21e925f6c5860d";
        // Writes a zip, named by the location's GUID, next to the other location media, holding a
        // single page.
        File zip = new File(AbstractDAB.ORIGINAL_LOCATIONS_PATH, guid + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("p.html"));
            out.write("<p>Bistro photos</p>".getBytes("UTF-8"));
            out.closeEntry();
        }
        Nav.location(top, "Where to Eat", "Restaurants", "Bistro on Barrington");
        // Opening the screen unpacks the zip and deletes it, and getPath now resolves the page
        // inside the unpacked folder.
        assertFalse(zip.exists());
        assertEquals(new File(AbstractDAB.ORIGINAL_LOCATIONS_PATH, guid + "/p.html").getPath(), AbstractDAB.instance.getPath(guid, "p.html"));
    }
}
