/*
 * Checks the ferry timetable with a fixed clock and position. setUp calls Screens.begin; the test
 * then sets local time to 10:02, places the user near the marina, and walks from home through
 * Getting Around to Ferry Timetable. It compares the rows with the nearest stop's departures,
 * picks another stop through the picker, and then moves the day slider to tomorrow. tearDown
 * restores the clock so the fixed time does not carry into later tests.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.syvito.clients.ActivityHIFerry;
import com.syvito.clients.ActivityHIFerrySelect;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * H5: the ferry timetable from Getting Around, at 10:02 local time, standing at the marina.
 */
@RunWith(RobolectricTestRunner.class)
public class HIFerryTest {

    @Before
    public void setUp() {
        Screens.begin();
    }

    @After
    public void tearDown() {
        Screens.restoreClock();
    }

    @Test
    public void ferryTimetableAndStopPick() throws Exception {
        // With 10:02 as the time, the first listed departure must come later: 11:45am for the
        // nearest stop, and 10:30am once Port of Airlie is picked.
        Screens.localTimeIs(1002);
        Screens.standAt(-20.3482, 148.9555);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiGettingAroundImageButton.performClick();
        ActivityHIMain around = Screens.next(home, ActivityHIMain.class);
        Screens.tapRow(around.uiListView, "Ferry Timetable");
        ActivityHIFerry ferry = Screens.next(around, ActivityHIFerry.class);

        // the nearest stop and its next departures
        assertEquals("Ferry Schedule", ferry.uiNavTitle.getText().toString());
        List<String> rows = Screens.rowLines(ferry.uiListView);
        // Rows are compared as their " | "-joined text. Only the first four are pinned; later rows
        // are not checked.
        assertEquals(Arrays.asList("Please select your ferry stop | Marina Ferry Terminal",
                "The next ferry is timetabled to depart at: | Port of Airlie Ferry | 11:45am",
                "Shute Harbour Ferry | 12:00pm", "Port of Airlie Ferry | 2:30pm"), rows.subList(0, 4));

        // a departure opens nothing; the stop row opens the ferry stop picker, nearest first
        Screens.tapRow(ferry.uiListView, 1);
        // A departure row starts nothing, so the shadow's queue of started intents stays empty.
        assertNull(shadowOf(ferry).getNextStartedActivity());
        Screens.tapRow(ferry.uiListView, 0);
        ActivityHIFerrySelect select = Screens.next(ferry, ActivityHIFerrySelect.class);
        assertEquals(Arrays.asList("Select your stop: | Marina Ferry Terminal", "Daydream Island Jetty",
                "Shute Harbour Jetty", "Port of Airlie"), Screens.rowLines(select.uiListView));
        Screens.tapRow(select.uiListView, "Port of Airlie");
        // Picking a stop finishes the picker. Back on the ferry screen, the heading changes to
        // "Your selected ferry stop is" with the picked stop.
        assertTrue(select.isFinishing());
        Screens.back(select, ferry);

        rows = Screens.rowLines(ferry.uiListView);
        assertEquals(Arrays.asList("Your selected ferry stop is: | Port of Airlie",
                "The next ferry is timetabled to depart at: | Port of Airlie Ferry | 10:30am",
                "Port of Airlie Ferry | 1:00pm"), rows.subList(0, 3));

        // tomorrow: the day's first ferry
        Screens.tapDay(ferry.uiSliderHorizontalListView, 1);
        // Day index 1 follows today at index 0, so the first departure of that day, 8:30am, is
        // listed without the 10:02 cutoff.
        assertEquals(1, Screens.chosenDay(ferry.uiSliderHorizontalListView));
        assertEquals("The next ferry is timetabled to depart at: | Port of Airlie Ferry | 8:30am", Screens.rowLines(ferry.uiListView).get(1));
    }
}
