package com.syvito.test.hi;

import static org.junit.Assert.*;

import com.syvito.clients.ActivityHIAnnouncements;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * H7: the drawer's announcements list those that have started, under one header per start date in
 * date order, and each opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class HIAnnouncementsTest {

    @Test
    public void announcementsShowTheirLocations() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        Screens.tapRow(home.uiDrawerListView, "Announcements");
        ActivityHIAnnouncements announcements = Screens.next(home, ActivityHIAnnouncements.class);
        // the screen looks the theme up by its original title "Annoucements"; it shows its title
        assertEquals("Announcements", announcements.uiNavTitle.getText().toString());
        // "Lookout Track Closure" starts on 1 January 2027: not yet
        assertEquals(Arrays.asList(
                "Monday 15 December 2025 | New Menu at Reef Grill",
                "Thursday 1 January 2026 | Cyclone Season Information",
                "Pool Maintenance"), Screens.rowLines(announcements.uiListView));

        // This row has no date header of its own: it comes under 1 January 2026 with the row
        // above.
        Screens.tapRow(announcements.uiListView, "Pool Maintenance");
        ActivityHIDetail detail = Screens.next(announcements, ActivityHIDetail.class);
        assertEquals("Pool Maintenance", detail.uiNavTitle.getText().toString());
        assertTrue(HIHomeSteps.page(detail.uiWebView).contains("The main pool closes on Mondays"));
    }
}
