/*
 * Follows the home buttons into themes, tours, listings and a listing's detail page, then
 * exercises each kind of link in the detail page's HTML. Links are tapped through
 * HIHomeSteps.tapLink, which requires the href to be in the page and the page's WebViewClient to
 * take the URL over. The effect is then read in one of three ways: as a new screen from
 * Screens.next, as an intent consumed from the shadow, or as the web view's last loaded URL. The
 * tour test moves the user and delivers the location update by hand. The audio test polls a static
 * player state field read by reflection until it changes.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.Marker;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIDetailMap;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHITours;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * H3: a listings button opens its theme by HIHelper.goTheme (theme list, tour stops or listings),
 * a listing opens its detail page, and the page's links work.
 */
@RunWith(RobolectricTestRunner.class)
public class HIListingsTest {

    /**
     * GUID expected in the detail's IKEY_LOCATION_GUID extra and used in the map and share links.
     */
    private static final String MARINA_VILLAGE = "1ad824724d832c475aea0aa4050806d6";
    /**
     * GUID used in the location link, whose target detail must be titled "Hamilton Island Marina".
     */
    private static final String MARINA = "5168dc860b06c0913066e6947f6fa696";
    /**
     * GUID whose stored summary is checked after the tour has written distances into its own
     * copies.
     */
    private static final String SUMMIT = "a0d135ce1ff2422da8b924e716e048c5";

    @Test
    public void goThemeTakesItsThreeRoutes() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        // Android brings a theme list back after the app's process was ended: no tab is current
        assertTrue(Robolectric.buildActivity(ActivityHIThemes.class).setup().get().isFinishing());

        // a theme with subthemes lists them; a plain subtheme lists its listings
        home.uiFoodAndWineImageButton.performClick();
        ActivityHIThemes food = Screens.next(home, ActivityHIThemes.class);
        Screens.tapRow(food.uiListView, "Restaurants");
        // Restaurants has no subthemes, so goTheme lists its listings in ActivityHIListings rather
        // than another theme list.
        ActivityHIListings restaurants = Screens.next(food, ActivityHIListings.class);
        assertEquals("Restaurants", restaurants.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Harbour Seafood", "Reef Grill"), Screens.rowLines(restaurants.uiListView));
        Screens.back(restaurants, food);
        Screens.back(food, home);

        // a subtheme of "Audio Tours" lists its tour stops
        home.uiAudioToursImageButton.performClick();
        ActivityHIThemes audio = Screens.next(home, ActivityHIThemes.class);
        Screens.tapRow(audio.uiListView, "Marina Village Walk");
        // A subtheme under Audio Tours opens ActivityHITours, which lists its stops.
        ActivityHITours walk = Screens.next(audio, ActivityHITours.class);
        assertEquals("Marina Village Walk", walk.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Harbour Lookout", "Marina Boardwalk", "Yacht Club"), Screens.rowLines(walk.uiListView));
        Screens.back(walk, audio);
        Screens.back(audio, home);

        // any other theme lists its listings
        home.uiPlayImageButton.performClick();
        ActivityHIListings play = Screens.next(home, ActivityHIListings.class);
        assertEquals("Play", play.uiNavTitle.getText().toString());
    }

    @Test
    public void tourPinsTheClosestStopAsTheUserWalks() throws Exception {
        // at the top of the Passage Peak Trail
        Screens.standAt(-20.34, 148.962);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiAudioToursImageButton.performClick();
        ActivityHIThemes audio = Screens.next(home, ActivityHIThemes.class);
        Screens.tapRow(audio.uiListView, "Passage Peak Trail");
        ActivityHITours trail = Screens.next(audio, ActivityHITours.class);
        // Only the prefix is checked, because the row ends with a distance that depends on the
        // exact position.
        assertTrue(Screens.rowLines(trail.uiListView).get(0).startsWith("Closest Stop | Passage Peak Summit | "));

        // down at the trailhead the closest stop follows
        Screens.walkTo(-20.3452, 148.959);
        // The update is delivered by calling onPostLocationUpdated directly. Since the intent is
        // null, the tour must take the new position from elsewhere, and it moves the closest stop
        // from the summit to the trailhead.
        trail.onPostLocationUpdated(null);
        assertTrue(Screens.rowLines(trail.uiListView).get(0).startsWith("Closest Stop | Trailhead | "));
        // the distance went into the tour's copies: the app's own records keep their summaries
        assertEquals("Audio tour stop 2 of 2", LocationManager.instance().findLocationWithGUID(SUMMIT).getSummary());
    }

    @Test
    public void listingOpensItsDetailAndItsLinksWork() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiPointsOfInterestImageButton.performClick();
        ActivityHIListings poi = Screens.next(home, ActivityHIListings.class);
        Screens.tapRow(poi.uiListView, "Marina Village");
        ActivityHIDetail detail = Screens.next(poi, ActivityHIDetail.class);
        // The detail screen learns its location through this extra, set by the listing that was
        // tapped.
        assertEquals(MARINA_VILLAGE, detail.getIntent().getStringExtra("IKEY_LOCATION_GUID"));
        assertEquals("Marina Village", detail.uiNavTitle.getText().toString());
        String page = HIHomeSteps.page(detail.uiWebView);
        assertTrue(page, page.contains("<h1>Marina Village</h1>"));
        assertTrue(page, page.contains("Shops, galleries and the harbour."));

        // map: one marker, also after the map screen comes back
        HIHomeSteps.tapLink(detail.uiWebView, "dam://go/map/" + MARINA_VILLAGE);
        ActivityHIDetailMap map = Screens.next(detail, ActivityHIDetailMap.class);
        // A single marker is expected for a single location; it is checked again after the pause
        // and resume below.
        List<Marker> markers = map.uiGoogleMap.getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Marina Village", markerTitle(markers.get(0)));
        // allTabs counts every tab AbstractTab has made. It is sampled before a pause and resume
        // and must be equal after them, so resuming the map neither rebuilds the drawer's tab nor
        // adds a marker.
        int tabs = HIHomeSteps.allTabs();
        HIHomeSteps.pause(map);
        HIHomeSteps.resume(map);
        assertEquals(1, map.uiGoogleMap.getMarkers().size());
        assertEquals("the drawer's tab is not made again on every resume", tabs, HIHomeSteps.allTabs());
        Screens.back(map, detail);

        // share: a text with the listing and the app's address
        HIHomeSteps.tapLink(detail.uiWebView, "dam://go/share/" + MARINA_VILLAGE);
        // The share link starts a chooser, consumed by HIHomeSteps.started, that wraps the
        // ACTION_SEND intent read below.
        Intent chooser = HIHomeSteps.started(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must open with the quoted listing name and the resort name, contain the
        // listing's web address, and end with the app's address.
        assertTrue(text, text.startsWith("I'm at 'Marina Village', Example Isle\n"));
        assertTrue(text, text.contains("http://hamiltonisland2015.cityguide.example/listings/marina-village/"));
        assertTrue(text, text.endsWith("http://www.resort.example/app"));

        // phone and mail
        HIHomeSteps.tapLink(detail.uiWebView, "tel:+61749468027");
        // The tel: link opens the dialer with ACTION_DIAL rather than placing a call, and keeps
        // the number as the data URI.
        Intent dial = HIHomeSteps.started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+61749468027", dial.getDataString());
        HIHomeSteps.tapLink(detail.uiWebView, "mailto:village@hamiltonisland2015.cityguide.example");
        Intent mail = HIHomeSteps.started(detail);
        // The mailto: link becomes ACTION_SENDTO with the same URI, so only mail apps can take it.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:village@hamiltonisland2015.cityguide.example", mail.getDataString());

        // a PDF shows in the page through the document viewer
        String pdf = "http://hamiltonisland2015.cityguide.example/listings/marina-village/village-map.pdf";
        HIHomeSteps.tapLink(detail.uiWebView, pdf);
        // A PDF link starts no activity. Instead, the same web view loads the document viewer with
        // the PDF address URL-encoded in utf-8 as its url parameter.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + java.net.URLEncoder.encode(pdf, "utf-8"), shadowOf(detail.uiWebView).getLastLoadedUrl());

        // other web pages open in the browser
        String site = "http://hamiltonisland2015.cityguide.example/listings/marina-village/";
        // An ordinary web link, unlike the PDF, leaves the app: it starts ACTION_VIEW with the
        // link as data.
        HIHomeSteps.tapLink(detail.uiWebView, site);
        Intent browser = HIHomeSteps.started(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(site, browser.getDataString());

        // the shuttle bus timetable (tested with its own job: here only that it opens)
        HIHomeSteps.tapLink(detail.uiWebView, "dam://go/shuttle/");
        assertEquals(ActivityHIBus.class.getName(), HIHomeSteps.started(detail).getComponent().getClassName());

        // another listing
        HIHomeSteps.tapLink(detail.uiWebView, "dam://go/location/" + MARINA);
        // A location link stacks a new detail screen started from this one, so Screens.next takes
        // detail as the starting screen.
        ActivityHIDetail marina = Screens.next(detail, ActivityHIDetail.class);
        assertEquals("Hamilton Island Marina", marina.uiNavTitle.getText().toString());
        assertTrue(HIHomeSteps.page(marina.uiWebView).contains("<h1>Hamilton Island Marina</h1>"));
    }

    @Test
    public void audioLinkPlaysAndStops() throws Exception {
        String audio = "http://hamiltonisland2015.cityguide.example/audio/yacht-club.mp3";
        // Robolectric's MediaPlayer shadow must know a data source before it can play it. The
        // MediaInfo gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(audio)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiAudioToursImageButton.performClick();
        ActivityHIThemes themes = Screens.next(home, ActivityHIThemes.class);
        Screens.tapRow(themes.uiListView, "Marina Village Walk");
        ActivityHITours walk = Screens.next(themes, ActivityHITours.class);
        Screens.tapRow(walk.uiListView, "Yacht Club");
        ActivityHIDetail stop = Screens.next(walk, ActivityHIDetail.class);
        assertEquals("Yacht Club", stop.uiNavTitle.getText().toString());

        HIHomeSteps.tapLink(stop.uiWebView, audio);
        // The state is polled with a 10000 limit, because playback does not start within the tap
        // itself.
        TestSupport.waitFor(() -> "Running".equals(playerState()), 10000);
        // Audio plays inside the app, so no activity is started.
        assertNull(shadowOf(stop).getNextStartedActivity());

        // Tapping the same link a second time stops playback, so the state must turn to
        // NotRunning.
        HIHomeSteps.tapLink(stop.uiWebView, audio);
        TestSupport.waitFor(() -> "NotRunning".equals(playerState()), 10000);
    }

    /** The title the marker was added with (the stand-in map keeps it). */
    private static String markerTitle(Marker _marker) throws Exception {
        // Marker keeps the title it was added with in a private field, so reflection reads it.
        Field f = Marker.class.getDeclaredField("title");
        f.setAccessible(true);
        return (String) f.get(_marker);
    }

    private static String playerState() {
        try {
            // playerState is static, so get takes null. String.valueOf turns its value, null
            // included, into text to compare with.
            Field f = Class.forName("com.syvito.clients.HIMediaPlayerTask").getDeclaredField("playerState");
            f.setAccessible(true);
            return String.valueOf(f.get(null));
        }
        catch (ReflectiveOperationException x) {
            // Reflection failures become an unchecked AssertionError, so the lambda given to
            // waitFor needs no checked exception.
            throw new AssertionError(x);
        }
    }
}
