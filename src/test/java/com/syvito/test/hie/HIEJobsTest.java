/*
 * Checks the Positions Vacant screens under Robolectric, reading each list as row texts through
 * the Screens helper. The first test walks from home to the jobs list and then to the category
 * picker, in that order, because each step needs the activity the step before started. It compares
 * analytics event counts before and after opening the theme. The second test builds the jobs
 * screen directly, without going through home.
 */
package com.syvito.test.hie;

import static org.junit.Assert.*;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEJobs;
import com.syvito.clients.ActivityHIEJobsSelect;
import com.syvito.test.hi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * E3: Positions Vacant: all positions at first, then one category's.
 */
@RunWith(RobolectricTestRunner.class)
public class HIEJobsTest {

    @Test
    public void pickAJobCategory() throws Exception {
        ActivityHIEHome home = (ActivityHIEHome) Screens.launch();
        // Counted before the tap, so the later check sees exactly one new event from this visit,
        // whatever the tracker already held.
        int counted = themeOpened("Positions Vacant");
        Screens.tapRow(home.uiListView, "Positions Vacant");
        ActivityHIEJobs jobs = Screens.next(home, ActivityHIEJobs.class);
        assertEquals(Arrays.asList("Select Category | All Positions", "Positions vacant | Chef de Partie", "Bartender", "Room Attendant",
                "Deckhand"), Screens.rowLines(jobs.uiListView));
        // the visit is counted under its theme
        assertEquals(counted + 1, themeOpened("Positions Vacant"));

        // Row 0 is the category row, and tapping it opens the picker.
        Screens.tapRow(jobs.uiListView, 0);
        ActivityHIEJobsSelect select = Screens.next(jobs, ActivityHIEJobsSelect.class);
        assertEquals("Select category", select.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("All Positions", "Food & Beverage", "Housekeeping", "Marine"), Screens.rowLines(select.uiListView));
        Screens.tapRow(select.uiListView, "Food & Beverage");
        // Picking a category finishes the picker. Screens.back then returns to the jobs screen,
        // whose list now holds only that category's two jobs.
        assertTrue(select.isFinishing());
        Screens.back(select, jobs);

        assertEquals(Arrays.asList("Select Category | Food & Beverage", "Positions vacant | Chef de Partie", "Bartender"),
                Screens.rowLines(jobs.uiListView));
    }

    @Test
    public void jobsScreenBackWithoutItsTabCloses() throws Exception {
        // Android brings the jobs screen back after the app's process was ended: no tab is current
        Screens.launch();
        assertTrue(Robolectric.buildActivity(ActivityHIEJobs.class).setup().get().isFinishing());
    }

    /** How many times analytics heard of the theme being opened. */
    private static int themeOpened(String _theme) {
        int n = 0;
        // Both category and label must match exactly, so events for another theme or another
        // category are not counted.
        for (GoogleAnalyticsTracker.Event e : GoogleAnalyticsTracker.getInstance().getEvents()) {
            if (e.category.equals("Android.Theme") && e.label.equals("Theme." + _theme)) n++;
        }
        return n;
    }
}
