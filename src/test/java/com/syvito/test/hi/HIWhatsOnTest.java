/*
 * Opens What's On from the home button with the device's local clock pinned through
 * `Screens.localTimeIs`, then reads the day slider and the event list through the `Screens`
 * helpers. `setUp` must run `Screens.begin` before any test shifts the clock, and `tearDown` puts
 * the default time zone back, since that zone is shared by the whole JVM. `pickDay` turns a date
 * into a slider position by counting days from today. The tests cover today's rows, a Friday's
 * extra event, the special event's header row and its web page in English and Japanese, the day
 * after the event, and the slider moving on to the next day once the clock passes midnight.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syvito.android.DAB;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.clients.ActivityHIWhatsOn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;

/**
 * H6: What's On from the home screen: today's events, another day's, and the special event of its
 * dates (data/events.json: Race Week, 14 to 21 August 2027) in the user's language.
 */
@RunWith(RobolectricTestRunner.class)
public class HIWhatsOnTest {

    /**
     * Serves as a day inside the special event and, plus eight days, as the first day after it;
     * `pickDay` fails if the slider does not reach this far.
     */
    private static final LocalDate RACE_WEEK = LocalDate.of(2027, 8, 14);

    @Before
    public void setUp() {
        // Takes the run lock before any test changes the time zone, as `localTimeIs` requires.
        Screens.begin();
    }

    @After
    public void tearDown() {
        // `TimeZone.setDefault` changes the zone for the whole process, so without this, later
        // tests would run on the shifted clock.
        Screens.restoreClock();
    }

    private static String day(LocalDate _date) {
        // The locale is fixed to US English so the text matches the English slider labels:
        // abbreviated weekday, day of month without padding, abbreviated month.
        return _date.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.US));
    }

    /** Taps the slider's day of that date. */
    private static void pickDay(ActivityHIWhatsOn _whatsOn, LocalDate _date) {
        // the sample events have some every day
        int position = (int) ChronoUnit.DAYS.between(LocalDate.now(), _date);
        // The slider's first cell is today, so the position is simply the number of days ahead;
        // for example, a Friday seen from a Wednesday is position 2. `LocalDate.now()` reads the
        // shifted default zone.
        List<String> days = Screens.days(_whatsOn.uiSliderHorizontalListView);
        // Only the upper bound is checked; a date before today would give a negative position.
        assertTrue("no " + _date + " in the slider (the sample events end in 2027)", position < days.size());
        // Labels are only compared in English, because in other languages the slider shows
        // localized text; the Japanese test skips this check.
        if (DAB.localeLanguage().equals("en")) assertEquals(day(_date), days.get(position));
        Screens.tapDay(_whatsOn.uiSliderHorizontalListView, position);
        // `chosenDay` idles first, then returns the index of the cell whose date button is
        // selected.
        assertEquals(position, Screens.chosenDay(_whatsOn.uiSliderHorizontalListView));
    }

    private static ActivityHIWhatsOn openWhatsOn() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiWhatsOnImageButton.performClick();
        // `next` fails unless the home button started the What's On screen.
        return Screens.next(home, ActivityHIWhatsOn.class);
    }

    @Test
    public void todayAnotherDayAndTheSpecialEvent() throws Exception {
        // Sets the local time to 10:02 by choosing a zone within twelve hours of UTC, so the day's
        // events are checked at a fixed time of day.
        Screens.localTimeIs(1002);
        // Read after the zone shift, so this is the device's local date rather than the UTC date.
        LocalDate today = LocalDate.now();
        ActivityHIWhatsOn whatsOn = openWhatsOn();
        assertEquals("What's On", whatsOn.uiNavTitle.getText().toString());
        // an update check that ends (the update server has nothing here) leaves no status on screen
        DAB.instance.runUpdater();
        // Reports a finished update with a null status; the status view must then be gone or
        // invisible, whichever the screen chooses.
        whatsOn.onPostStatusUpdated(null);
        assertNotEquals(View.VISIBLE, whatsOn.uiUpdateStatus.getVisibility());

        // today, chosen in the slider
        assertEquals(day(today), Screens.days(whatsOn.uiSliderHorizontalListView).get(0));
        // On opening, the first cell (today) is the chosen day.
        assertEquals(0, Screens.chosenDay(whatsOn.uiSliderHorizontalListView));
        List<String> rows = Screens.rowLines(whatsOn.uiListView);
        assertEquals("Daily Schedule | Kids Club | 9am - 5pm", rows.get(0));
        // Only the first row's position is fixed here; the cruise row may appear anywhere in the
        // list.
        assertTrue(rows.toString(), rows.contains("Sunset Cocktail Cruise | 5:00pm"));

        // Friday adds the wine tasting
        pickDay(whatsOn, today.with(TemporalAdjusters.next(DayOfWeek.FRIDAY)));
        rows = Screens.rowLines(whatsOn.uiListView);
        // The whole list is compared, so the wine tasting must be the only addition and the row
        // order is fixed.
        assertEquals("[Daily Schedule | Kids Club | 9am - 5pm, Sunset Cocktail Cruise | 5:00pm, Wine Tasting | 6:00pm]", rows.toString());

        // a Race Week day starts with the special event, its picture in place of its name
        pickDay(whatsOn, RACE_WEEK);
        rows = Screens.rowLines(whatsOn.uiListView);
        assertEquals("[Special Events Schedule, Daily Schedule | Kids Club | 9am - 5pm, Race Week Regatta | 10:00am, "
                + "Sunset Cocktail Cruise | 5:00pm]", rows.toString());

        // which opens its page
        Screens.tapRow(whatsOn.uiListView, 0);
        ActivityHIWeb web = Screens.next(whatsOn, ActivityHIWeb.class);
        // The English page is loaded; the Japanese test expects the same page under a language
        // path.
        assertEquals("http://hamiltonisland2015.cityguide.example/race-week/", shadowOf(web.uiWebView).getLastLoadedUrl());
        // Destroys the web screen and restarts and resumes What's On, the way pressing back would.
        Screens.back(web, whatsOn);
        // After resuming, the list still shows the picked event day rather than jumping back to
        // today.
        assertEquals("Special Events Schedule", Screens.rowLines(whatsOn.uiListView).get(0));

        // the day after Race Week has none
        pickDay(whatsOn, RACE_WEEK.plusDays(8));
        // Checks the joined text of every row, so no row may mention the special event at all.
        assertFalse(Screens.rowLines(whatsOn.uiListView).toString().contains("Special"));
    }

    @Test
    @Config(qualifiers = "ja")
    public void specialEventInTheUsersLanguage() throws Exception {
        Screens.localTimeIs(1002);
        ActivityHIWhatsOn whatsOn = openWhatsOn();
        pickDay(whatsOn, RACE_WEEK);
        // The header row's visible text stays the same in Japanese; only the page it opens
        // changes.
        assertEquals("Special Events Schedule", Screens.rowLines(whatsOn.uiListView).get(0));
        Screens.tapRow(whatsOn.uiListView, 0);
        ActivityHIWeb web = Screens.next(whatsOn, ActivityHIWeb.class);
        assertEquals("http://hamiltonisland2015.cityguide.example/jp/race-week/", shadowOf(web.uiWebView).getLastLoadedUrl());
    }

    @Test
    public void theSliderMovesOnAtMidnight() throws Exception {
        // Two minutes before midnight, the list for today holds just the one daily row.
        Screens.localTimeIs(2358);
        LocalDate today = LocalDate.now();
        ActivityHIWhatsOn whatsOn = openWhatsOn();
        assertEquals(day(today), Screens.days(whatsOn.uiSliderHorizontalListView).get(0));
        assertEquals("[Daily Schedule | Kids Club | 9am - 5pm]", Screens.rowLines(whatsOn.uiListView).toString());

        // past midnight, back from an event's page
        Screens.clockForward(4);
        Screens.tapRow(whatsOn.uiListView, "Kids Club");
        ActivityHIDetail detail = Screens.next(whatsOn, ActivityHIDetail.class);
        // Leaving the detail screen resumes What's On after midnight, and its slider must then
        // start from the new day.
        Screens.back(detail, whatsOn);
        assertEquals(day(today.plusDays(1)), Screens.days(whatsOn.uiSliderHorizontalListView).get(0));
        // The new first day, tomorrow, is the chosen one, and its list shows a full day's rows
        // again.
        assertEquals(0, Screens.chosenDay(whatsOn.uiSliderHorizontalListView));
        assertEquals("Daily Schedule | Kids Club | 9am - 5pm", Screens.rowLines(whatsOn.uiListView).get(0));
        assertTrue(Screens.rowLines(whatsOn.uiListView).contains("Sunset Cocktail Cruise | 5:00pm"));
    }
}
