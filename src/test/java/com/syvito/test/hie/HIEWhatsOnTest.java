/*
 * Tests the staff What's On screen under Robolectric with a clock the tests set, so expected date
 * headers can be worked out from LocalDate.now(). One test narrows the list by activity through
 * the picker, then by a day on the horizontal slider. Another delivers a data update after the
 * date changes and expects today's rows to drop out. The last test only checks that the screen
 * comes up when built on its own.
 */
package com.syvito.test.hie;

import static org.junit.Assert.*;

import android.content.Intent;

import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEWhatsOn;
import com.syvito.clients.ActivityHIEWhatsOnSelect;
import com.syvito.common.PostHelper;
import com.syvito.test.hi.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * E2: the staff What's On: all activities on all days at first, then one activity, then one day.
 */
@RunWith(RobolectricTestRunner.class)
public class HIEWhatsOnTest {

    @Before
    public void setUp() {
        Screens.begin();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even after a failed test, so this cleanup still happens.
        Screens.restoreClock();
    }

    private static String header(LocalDate _date) {
        // Locale.US fixes English day and month names whatever the machine's locale. The pattern's
        // 'd' has no zero padding, so day 5 shows as '5', not '05'.
        return _date.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US));
    }

    @Test
    public void pickAnActivityAndADay() throws Exception {
        Screens.localTimeIs(1002);
        // Taken after the clock is set, so expected headers are built from the day that was set.
        LocalDate today = LocalDate.now();
        ActivityHIEHome home = (ActivityHIEHome) Screens.launch();
        Screens.tapRow(home.uiListView, "What's On");
        ActivityHIEWhatsOn whatsOn = Screens.next(home, ActivityHIEWhatsOn.class);

        // all staff activities on all days
        assertEquals("All Staff Activities", whatsOn.uiNavTitle.getText().toString());
        assertEquals("All Days", Screens.days(whatsOn.uiSliderHorizontalListView).get(0));
        assertEquals(0, Screens.chosenDay(whatsOn.uiSliderHorizontalListView));
        List<String> rows = Screens.rowLines(whatsOn.uiListView);
        assertEquals("Select Activity: | All Staff Activities", rows.get(0));
        assertEquals(header(today) + " | Staff Gym | 6am - 9pm", rows.get(1));
        // TemporalAdjusters.next is strictly after today, so on a Wednesday this gives the
        // Wednesday one week later.
        LocalDate wednesday = today.with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY));
        assertTrue(rows.contains(header(wednesday) + " | Staff Gym | 6am - 9pm"));
        // These rows are expected without a date prefix, unlike the gym row that opens today's
        // rows.
        assertTrue(rows.contains("Staff Trivia Night | 7:30pm"));
        assertTrue(rows.contains("Beach Volleyball | 4:00pm"));

        // the select row lists the activities; one is picked
        Screens.tapRow(whatsOn.uiListView, 0);
        ActivityHIEWhatsOnSelect select = Screens.next(whatsOn, ActivityHIEWhatsOnSelect.class);
        assertEquals("Select activity", select.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("All Staff Activities", "Sports & Fitness", "Social Club"), Screens.rowLines(select.uiListView));
        Screens.tapRow(select.uiListView, "Social Club");
        assertTrue(select.isFinishing());
        Screens.back(select, whatsOn);

        // only the Social Club's trivia nights, still on all days
        assertEquals("Social Club", whatsOn.uiNavTitle.getText().toString());
        rows = Screens.rowLines(whatsOn.uiListView);
        assertEquals("Select Activity: | Social Club", rows.get(0));
        assertEquals(header(wednesday) + " | Staff Trivia Night | 7:30pm", rows.get(1));
        assertEquals(header(wednesday.plusWeeks(1)) + " | Staff Trivia Night | 7:30pm", rows.get(2));
        assertEquals("All Days", Screens.days(whatsOn.uiSliderHorizontalListView).get(0));
        // The slider's entries use a different pattern, 'EEE d MMM'. After filtering, the first
        // real day is the next trivia Wednesday.
        assertEquals(wednesday.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.US)), Screens.days(whatsOn.uiSliderHorizontalListView).get(1));

        // one day
        Screens.tapDay(whatsOn.uiSliderHorizontalListView, 2);
        assertEquals(2, Screens.chosenDay(whatsOn.uiSliderHorizontalListView));
        assertEquals(Arrays.asList("Select Activity: | Social Club", header(wednesday.plusWeeks(1)) + " | Staff Trivia Night | 7:30pm"),
                Screens.rowLines(whatsOn.uiListView));
    }

    @Test
    public void dataUpdatedPastMidnightRefreshesTheList() throws Exception {
        Screens.localTimeIs(2358);
        LocalDate today = LocalDate.now();
        ActivityHIEHome home = (ActivityHIEHome) Screens.launch();
        Screens.tapRow(home.uiListView, "What's On");
        ActivityHIEWhatsOn whatsOn = Screens.next(home, ActivityHIEWhatsOn.class);
        assertEquals(header(today) + " | Staff Gym | 6am - 9pm", Screens.rowLines(whatsOn.uiListView).get(1));

        // past midnight an update comes in: today's events leave the list
        Screens.clockForward(4);
        // Calls the update handler directly with an INTENT_POST intent, then idles so the queued
        // refresh runs before the rows are read.
        whatsOn.onPostDatabaseUpdated(new Intent(PostHelper.INTENT_POST));
        Screens.idle();
        assertEquals(header(today.plusDays(1)) + " | Staff Gym | 6am - 9pm", Screens.rowLines(whatsOn.uiListView).get(1));
        // ListView keeps its own item count, updated when it hears of an adapter change, so equal
        // counts show the list was told of the new data.
        assertEquals(whatsOn.uiListView.getAdapter().getCount(), whatsOn.uiListView.getCount());
    }

    @Test
    public void whatsOnBackWithoutItsTabComesUp() throws Exception {
        // Android brings the screen back after the app's process was ended: no tab is current
        Screens.launch();
        // No assertion: the test passes if building and setting up the activity does not throw.
        Robolectric.buildActivity(ActivityHIEWhatsOn.class).setup();
    }
}
