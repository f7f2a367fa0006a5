package com.syvito.test.hi;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.syvito.android.R;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIBusDetail;
import com.syvito.clients.ActivityHIBusSelect;
import com.syvito.clients.ActivityHIHome2014;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * H4: the bus timetable from the home screen's bus button, at 10:02 local time, standing at the
 * Catseye Beach stop.
 */
@RunWith(RobolectricTestRunner.class)
public class HIBusTest {

    @Before
    public void setUp() {
        Screens.begin();
    }

    @After
    public void tearDown() {
        // localTimeIs changes the clock; later tests need it back.
        Screens.restoreClock();
    }

    private static ActivityHIBus openBus(ActivityHIHome2014 _home) {
        _home.uiBusImageButton.performClick();
        return Screens.next(_home, ActivityHIBus.class);
    }

    @Test
    public void nearestStopAnotherStopAnotherDayAndALinesDetail() throws Exception {
        // Times are hhmm: 1002 is 10:02 local time, 630 is 6:30am.
        Screens.localTimeIs(1002);
        // Right at the Catseye Beach stop, so it is the nearest.
        Screens.standAt(-20.3531, 148.9601);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        ActivityHIBus bus = openBus(home);

        // the nearest stop, then its departures still to come today
        List<String> rows = Screens.rowLines(bus.uiListView);
        assertEquals("Please select your bus stop | Catseye Beach Bus Stop", rows.get(0));
        assertEquals("The next bus is timetabled to depart at: | Green Shuttle Route | Every 15 Minutes", rows.get(1));
        assertEquals("Orange Shuttle Route | 10:10am", rows.get(2));
        assertEquals("Blue Shuttle Route | 11:10am", rows.get(3));
        // The 9:10am departure has gone by 10:02 and is not listed.
        assertFalse(String.join("\n", rows), String.join("\n", rows).contains("9:10am"));
        // each line in its colour
        View orange = bus.uiListView.getAdapter().getView(2, null, bus.uiListView);
        // The Orange line's colour, opaque ARGB, as the row's distance background.
        assertEquals(0xFFFF8C00, ((ColorDrawable) orange.findViewById(R.id.distance).getBackground()).getColor());

        // the stop row opens the picker: stops nearest first
        Screens.tapRow(bus.uiListView, 0);
        ActivityHIBusSelect select = Screens.next(bus, ActivityHIBusSelect.class);
        assertEquals(Arrays.asList("Select your stop: | Catseye Beach Bus Stop", "Resort Centre Bus Stop",
                "Marina Village Bus Stop", "Airport Bus Stop"), Screens.rowLines(select.uiListView));
        Screens.tapRow(select.uiListView, "Marina Village Bus Stop");
        // Picking a stop closes the picker; the bus screen then shows the pick.
        assertTrue(select.isFinishing());
        Screens.back(select, bus);

        rows = Screens.rowLines(bus.uiListView);
        assertEquals("Your selected bus stop is: | Marina Village Bus Stop", rows.get(0));
        assertEquals("Blue Shuttle Route | 11:00am", rows.get(2));

        // tomorrow in the slider: the whole day
        Screens.tapDay(bus.uiSliderHorizontalListView, 1);
        rows = Screens.rowLines(bus.uiListView);
        assertEquals("Your selected bus stop is: | Marina Village Bus Stop", rows.get(0));
        // On another day the Green Shuttle shows its service hours instead of "Every 15 Minutes".
        assertEquals("The next bus is timetabled to depart at: | Green Shuttle Route | 7am - 11pm Every 15 Minutes", rows.get(1));
        assertEquals("Blue Shuttle Route | 6:00am", rows.get(2));
        assertEquals("Orange Shuttle Route | 7:00am", rows.get(3));

        // a departure opens its line: every stop's departures from that one on
        Screens.tapRow(bus.uiListView, 3);
        ActivityHIBusDetail detail = Screens.next(bus, ActivityHIBusDetail.class);
        rows = Screens.rowLines(detail.uiListView);
        // The line is followed from the chosen departure through every stop, and on into its next
        // round at Marina Village.
        assertEquals(Arrays.asList("Orange Shuttle Route from 7:00am | Marina Village Bus Stop | 7:00am",
                "Resort Centre Bus Stop | 7:05am", "Catseye Beach Bus Stop | 7:10am", "Airport Bus Stop | 7:15am",
                "Marina Village Bus Stop | 10:00am"), rows.subList(0, 5));
        assertEquals("Bus Schedule", detail.uiNavTitle.getText().toString());
        Screens.back(detail, bus);

        // at the airport the picker starts with the airport stop; the chosen stop stays
        Screens.walkTo(-20.358, 148.9518);
        assertEquals("Your selected bus stop is: | Marina Village Bus Stop", Screens.rowLines(bus.uiListView).get(0));
        Screens.tapRow(bus.uiListView, 0);
        select = Screens.next(bus, ActivityHIBusSelect.class);
        assertEquals(Arrays.asList("Select your stop: | Airport Bus Stop", "Catseye Beach Bus Stop",
                "Resort Centre Bus Stop", "Marina Village Bus Stop"), Screens.rowLines(select.uiListView));
    }

    @Test
    public void greenShuttleHoursAndScheduleOrder() throws Exception {
        // 6:30am: the Green Shuttle runs from 7am, so it is not listed for today
        Screens.localTimeIs(630);
        Screens.standAt(-20.3531, 148.9601);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        ActivityHIBus bus = openBus(home);
        List<String> rows = Screens.rowLines(bus.uiListView);
        assertFalse(String.join("\n", rows), String.join("\n", rows).contains("Green Shuttle Route"));
        assertEquals("The next bus is timetabled to depart at: | Orange Shuttle Route | 7:10am", rows.get(1));
        // The first row carries the header text; stripHeader takes it off so the rows compare as
        // departures.
        assertEquals(Arrays.asList("Orange Shuttle Route | 7:10am", "Blue Shuttle Route | 8:40am", "Purple Shuttle Route | 9:10am",
                "Orange Shuttle Route | 10:10am"), stripHeader(rows.subList(1, 5)));
        // by time, lines departing together by name
        int blue = rows.indexOf("Blue Shuttle Route | 4:10pm");
        assertTrue(blue > 0);
        assertEquals("Orange Shuttle Route | 4:10pm", rows.get(blue + 1));

        // other days give the Green Shuttle's service hours
        Screens.tapDay(bus.uiSliderHorizontalListView, 2);
        rows = Screens.rowLines(bus.uiListView);
        assertEquals("The next bus is timetabled to depart at: | Green Shuttle Route | 7am - 11pm Every 15 Minutes", rows.get(1));
        assertEquals("Blue Shuttle Route | 6:10am", rows.get(2));
        // Back on today, the list starts again from the current time.
        Screens.tapDay(bus.uiSliderHorizontalListView, 0);
        assertEquals("The next bus is timetabled to depart at: | Orange Shuttle Route | 7:10am", Screens.rowLines(bus.uiListView).get(1));
        // The bus screen is closed before the clock moves, so the next one is built at 7:30.
        bus.finish();
        Screens.back(bus, home);

        // an hour later the Green Shuttle runs, and the 7:10am bus has gone
        Screens.localTimeIs(730);
        bus = openBus(home);
        rows = Screens.rowLines(bus.uiListView);
        assertEquals("The next bus is timetabled to depart at: | Green Shuttle Route | Every 15 Minutes", rows.get(1));
        assertEquals("Blue Shuttle Route | 8:40am", rows.get(2));
    }

    @Test
    public void busScreenBackWithoutItsTabCloses() throws Exception {
        // Android brings the bus screen back after the app's process was ended: no tab is current
        Screens.launch();
        // Built on its own, not from the home screen's button, as Android brings it back with no
        // tab current.
        ActivityHIBus bus = Robolectric.buildActivity(ActivityHIBus.class).setup().get();
        assertTrue(bus.isFinishing());
    }

    private static List<String> stripHeader(List<String> _rows) {
        List<String> out = new ArrayList<>();
        for (String r : _rows) out.add(r.replace("The next bus is timetabled to depart at: | ", ""));
        return out;
    }
}
