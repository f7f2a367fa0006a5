/*
 * Covers the staff app's home screen: the clock is pinned to 10:02 and a GPS fix is set before
 * launch, then the exact row list and the banner bitmap are checked. Each row is opened through
 * `open`, which taps the first row containing the label and asserts the started screen's class.
 * Each screen is checked for its title and, where shown, its hidden drawer toggle, then finished
 * and left with `Screens.back`, which destroys it and resumes the screen below. The next row can
 * only be tapped once home is back on top. The map's Shuttle Bus detail page is followed to the
 * bus screen, and three rows are checked to open web pages titled with the row's label.
 */
package com.syvito.test.hie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIBusSelect;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEJobs;
import com.syvito.clients.ActivityHIEWhatsOn;
import com.syvito.clients.ActivityHIFerry;
import com.syvito.clients.ActivityHIMap;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.common.Location;
import com.syvito.test.hi.HIHomeSteps;
import com.syvito.test.hi.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * E1: the staff app's home list, each row opening its screen; the shared screens without the
 * drawer's toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class HIEHomeTest {

    @Before
    public void setUp() {
        // Takes the run lock before `localTimeIs` shifts the default time zone.
        Screens.begin();
    }

    @After
    public void tearDown() {
        // Puts back the JVM-wide default zone changed by `localTimeIs`.
        Screens.restoreClock();
    }

    private static <T extends Activity> T open(ActivityHIEHome _home, String _row, Class<T> _screen) {
        // Tapping by text picks the first row containing the label, and `next` fails if another
        // screen was started.
        Screens.tapRow(_home.uiListView, _row);
        return Screens.next(_home, _screen);
    }

    @Test
    public void eachHomeRowOpensItsScreen() throws Exception {
        Screens.localTimeIs(1002);
        // Gives the location service a last known GPS fix before any screen is created, so screens
        // that read it when they start find one.
        Screens.standAt(-20.3531, 148.9601);
        ActivityHIEHome home = (ActivityHIEHome) Screens.launch();
        // Exact order and text, including the typographic apostrophes in the timetable rows.
        assertEquals(Arrays.asList("What's On", "Today’s Shuttle Bus Timetable", "Today’s Ferry Timetable", "Positions Vacant", "Map",
                "Airport Arrival and Departures", "Social Media", "Weather"), Screens.rowLines(home.uiListView));
        // The cast fails if the banner is not a bitmap drawable; a non-null bitmap shows the image
        // was set.
        assertNotNull(((BitmapDrawable) home.uiBannerImageView.getDrawable()).getBitmap());

        ActivityHIEWhatsOn whatsOn = open(home, "What's On", ActivityHIEWhatsOn.class);
        assertEquals("All Staff Activities", whatsOn.uiNavTitle.getText().toString());
        // The staff app hides the drawer toggle on the shared screens.
        assertEquals(View.GONE, whatsOn.uiOpenCloseButton.getVisibility());
        whatsOn.finish();
        // `back` pauses, stops and destroys the finished screen's controller, then restarts home
        // so the next row can be tapped.
        Screens.back(whatsOn, home);

        ActivityHIBus bus = open(home, "Today’s Shuttle Bus Timetable", ActivityHIBus.class);
        assertEquals("Bus Schedule", bus.uiNavTitle.getText().toString());
        // The first row asks for a stop and shows the one currently chosen.
        assertEquals("Please select your bus stop | Catseye Beach Bus Stop", Screens.rowLines(bus.uiListView).get(0));
        assertEquals(View.GONE, bus.uiOpenCloseButton.getVisibility());
        // the stop picker in its phone layout: list, with a button for the map
        Screens.tapRow(bus.uiListView, 0);
        ActivityHIBusSelect select = Screens.next(bus, ActivityHIBusSelect.class);
        // The phone layout shows the list, with the map reached only through its own button.
        assertEquals(View.VISIBLE, select.uiListView.getVisibility());
        assertNotNull(select.uiModeMapImageButton);
        select.finish();
        // Screens are unwound innermost first: the picker back to the bus screen, then the bus
        // screen back to home.
        Screens.back(select, bus);
        bus.finish();
        Screens.back(bus, home);

        ActivityHIFerry ferry = open(home, "Today’s Ferry Timetable", ActivityHIFerry.class);
        assertEquals("Ferry Schedule", ferry.uiNavTitle.getText().toString());
        // Only the prompt is fixed; the stop name that follows is not checked.
        assertTrue(Screens.rowLines(ferry.uiListView).get(0).startsWith("Please select your ferry stop | "));
        ferry.finish();
        Screens.back(ferry, home);

        ActivityHIEJobs jobs = open(home, "Positions Vacant", ActivityHIEJobs.class);
        assertEquals("Positions Vacant", jobs.uiNavTitle.getText().toString());
        jobs.finish();
        Screens.back(jobs, home);

        ActivityHIMap map = open(home, "Map", ActivityHIMap.class);
        // The map screen stays open in the staff app.
        assertFalse(map.isFinishing());
        // the Shuttle Bus page links to the timetable
        map.uiTransportImageButton.performClick();
        // Clicks every marker whose tag is titled Shuttle Bus; the latest dialog is then the one
        // that opens the detail page.
        for (Marker m : map.uiGoogleMap.getMarkers()) if (((Location) m.getTag()).getTitle().equals("Shuttle Bus")) map.uiGoogleMap.clickMarker(m);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityHIDetail shuttle = Screens.next(map, ActivityHIDetail.class);
        HIHomeSteps.tapLink(shuttle.uiWebView, "dam://go/shuttle/");
        // Only the started intent is checked, so the bus screen is never created or tracked, and
        // `back` returns straight to the map.
        assertEquals(ActivityHIBus.class.getName(), HIHomeSteps.started(shuttle).getComponent().getClassName());
        shuttle.finish();
        Screens.back(shuttle, map);
        map.finish();
        Screens.back(map, home);

        // Each entry pairs a home row's label, which is also the web screen's title, with the
        // address it must load.
        String[][] pages = {
            {"Airport Arrival and Departures", "http://www.flights-info.example/"},
            {"Social Media", "http://guide.portal.example/social_media"},
            {"Weather", "http://guide.portal.example/en/weather/"},
        };
        // Each page is finished and left before the next one, so every tap starts from the home
        // screen.
        for (String[] page : pages) {
            ActivityHIWeb web = open(home, page[0], ActivityHIWeb.class);
            assertEquals(page[0], web.uiNavTitle.getText().toString());
            assertEquals(page[1], shadowOf(web.uiWebView).getLastLoadedUrl());
            web.finish();
            Screens.back(web, home);
        }
    }
}
