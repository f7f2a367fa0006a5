/*
 * Opens Getting Around from the home button and checks its eleven rows in order. It then taps each
 * row and checks the screen it opens, stepping back to the list after each so the next tap starts
 * from the same screen. Detail rows are checked in a loop against a table of row title and
 * expected page title. The airport row must load a web page, and Audio Tours must list its tours
 * and show the download notice. The two timetable rows are only checked to start something,
 * through HIHomeSteps.started, which consumes each intent.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;

import android.content.Intent;

import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHIWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * H2: Getting Around lists its items, and each opens its screen: the detail page of its location,
 * the airport web page, the audio tours, the timetables.
 */
@RunWith(RobolectricTestRunner.class)
public class HIGettingAroundTest {

    @Test
    public void gettingAroundListsItsItems() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiGettingAroundImageButton.performClick();
        HIHomeSteps.pause(home);
        ActivityHIMain around = Screens.next(home, ActivityHIMain.class);
        assertEquals("Getting Around", around.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Shuttle Bus Timetable", "Free Shuttle Bus Information", "Ferry Timetable", "Ferry Information",
                "Golf Buggy Rental", "Airport Arrival and Departures", "Great Barrier Reef Airport", "Hamilton Island Marina",
                "Audio Tours", "Resort Link", "Night Link"), Screens.rowLines(around.uiListView));

        // the information rows open the page of the location of that title
        String[][] details = {
            {"Free Shuttle Bus Information", "Shuttle Bus"}, {"Ferry Information", "Ferry Information"},
            {"Golf Buggy Rental", "Golf Buggy Rental"}, {"Great Barrier Reef Airport", "Great Barrier Reef Airport"},
            {"Hamilton Island Marina", "Hamilton Island Marina"}, {"Resort Link", "Resort Link"}, {"Night Link", "Night Link"},
        };
        // Each pair holds a row title and the title its page must show. They differ only for "Free
        // Shuttle Bus Information", whose location is titled "Shuttle Bus". Each page must stay
        // open, show the title in the nav bar and as an h1 in the HTML it loaded as data, and then
        // go back to the list.
        for (String[] d : details) {
            Screens.tapRow(around.uiListView, d[0]);
            ActivityHIDetail detail = Screens.next(around, ActivityHIDetail.class);
            assertFalse(d[0], detail.isFinishing());
            assertEquals(d[1], detail.uiNavTitle.getText().toString());
            assertTrue(d[0], HIHomeSteps.page(detail.uiWebView).contains("<h1>" + d[1] + "</h1>"));
            Screens.back(detail, around);
        }

        Screens.tapRow(around.uiListView, "Airport Arrival and Departures");
        ActivityHIWeb airport = Screens.next(around, ActivityHIWeb.class);
        assertEquals("Airport Arrival and Departures", airport.uiNavTitle.getText().toString());
        // The airport screen loads its page by URL, unlike the detail pages, which load HTML as
        // data.
        assertEquals("http://www.arrivals.example/", org.robolectric.Shadows.shadowOf(airport.uiWebView).getLastLoadedUrl());
        Screens.back(airport, around);

        // the audio tours come with their download notice, as from the home button
        Screens.tapRow(around.uiListView, "Audio Tours");
        ActivityHIThemes tours = Screens.next(around, ActivityHIThemes.class);
        assertEquals(Arrays.asList("Marina Village Walk", "Passage Peak Trail"), Screens.rowLines(tours.uiListView));
        // The notice is read as the latest alert dialog, so it must be the last dialog shown by
        // opening the tours.
        assertEquals("Downloading Audio Tours", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Screens.back(tours, around);

        // the timetables are tested with their own jobs: here only that they open
        Screens.tapRow(around.uiListView, "Shuttle Bus Timetable");
        // Only the component is checked, because the bus screen is not built here. Since started
        // consumes the intent, the ferry tap below is checked on its own intent.
        Intent bus = HIHomeSteps.started(around);
        assertEquals(ActivityHIBus.class.getName(), bus.getComponent().getClassName());
        Screens.tapRow(around.uiListView, "Ferry Timetable");
        // For the ferry only a non-null component is required, not a particular class.
        assertNotNull(HIHomeSteps.started(around).getComponent());
    }
}
