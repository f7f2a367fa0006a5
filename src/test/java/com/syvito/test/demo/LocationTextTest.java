/*
 * Builds LocationDB objects by hand over the shared LocationManager and checks the strings they
 * format. These are the event texts from ISO start and end dates, and the metre, kilometre, foot
 * and mile texts from distanceToUser and distanceToLocation. Translations.TODAY and months3 are
 * static, so the translation test swaps them and restores them in a finally block to keep other
 * tests unaffected. The metric checks in distanceStrings come before setMetric(false), which
 * changes the singleton that later locations read.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationManager;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LocationDB's texts: the event dates (DateHelper, Translations.TODAY and months3) and the
 * distances (metric or imperial, as the manager says when the location is made).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTextTest {

    /**
     * The anonymous subclass's initializer sets the event fields after the constructor runs; ltype
     * "event" is what makes the location produce event texts, and every call reuses the same id.
     */
    private static LocationDB event(String _start, String _end) {
        return new LocationDB("0event00000000000000000000000001", LocationManager.instance()) {
            {
                ltype = "event";
                event_start = _start;
                event_end = _end;
            }
        };
    }

    /**
     * The distance is in metres; 0 and negative values format as an empty string.
     */
    private static LocationDB at(double _metresToUser) {
        LocationDB location = new LocationDB("0place00000000000000000000000001", LocationManager.instance());
        location.distanceToUser = _metresToUser;
        return location;
    }

    @Test
    public void eventText() throws Exception {
        TestSupport.startData();
        assertEquals("Jun 3, 2031", event("2031-06-03", "2031-06-03").getEventInfo());
        // Worked: within one month, only the end day is repeated; across months, the month is
        // repeated; across years, both dates get their year.
        assertEquals("Jun 3 - 9, 2031", event("2031-06-03", "2031-06-09").getEventInfo());
        assertEquals("Jun 3 - Jul 9, 2031", event("2031-06-03", "2031-07-09").getEventInfo());
        assertEquals("Dec 30, 2031 - Jan 2, 2032", event("2031-12-30", "2032-01-02").getEventInfo());
        // A null end leaves the range open, ending in " - ".
        assertEquals("Jun 3, 2031 - ", event("2031-06-03", null).getEventInfo());
        // A start that is not in the past is returned as the ISO date itself.
        assertEquals("2031-06-03", event("2031-06-03", "2031-06-09").getEventStartFormatted());

        // started already: shown from today
        String yesterday = DateHelper.isoFormatDate(DateHelper.addDays(null, -1));
        // A start before today is shown as Translations.TODAY; only the prefix of the info text is
        // checked.
        LocationDB running = event(yesterday, "2031-06-09");
        assertEquals(Translations.TODAY, running.getEventStartFormatted());
        assertTrue(running.getEventInfo(), running.getEventInfo().startsWith("Today - Jun 9"));

        // A location with no event fields set gives empty strings for both texts.
        LocationDB place = new LocationDB("0place00000000000000000000000001", LocationManager.instance());
        assertEquals("", place.getEventInfo());
        assertEquals("", place.getEventStartFormatted());

        // a sample event on Saturdays (event_days "6") sorts by its next Saturday
        Location market = LocationManager.instance().findLocationWithTitle("Farmers' Market");
        // The sort date is an ISO date whose weekday is 6, and the second check allows it to be
        // today.
        String next = market.getEventStartForSort();
        assertEquals(6, DateHelper.isoWeekDay(DateHelper.parseIsoDate(next)));
        assertFalse(DateHelper.isDateBeforeDate(DateHelper.parseIsoDate(next), DateHelper.today()));
    }

    @Test
    public void eventTextIsTranslated() throws Exception {
        TestSupport.startData();
        String today = Translations.TODAY;
        String june = Translations.months3[5];
        try {
            Translations.TODAY = "Aujourd'hui";
            // months3 is zero-based, so index 5 is June.
            Translations.months3[5] = "juin";
            assertEquals("juin 3 - 9, 2031", event("2031-06-03", "2031-06-09").getEventInfo());
            String yesterday = DateHelper.isoFormatDate(DateHelper.addDays(null, -1));
            assertEquals("Aujourd'hui", event(yesterday, "2031-06-09").getEventStartFormatted());
        } finally {
            Translations.TODAY = today;
            Translations.months3[5] = june;
        }
    }

    @Test
    public void distanceStrings() throws Exception {
        TestSupport.startData();
        // the demo app.json has useMetric true
        assertTrue(LocationManager.instance().isMetric());
        // Under a kilometre, whole metres are shown.
        assertEquals("350 m", at(350).getDistanceToUserAsString());
        // Worked: 1234 m is 1.234 km, rounded to one decimal as 1.2.
        assertEquals("1.2 km", at(1234).getDistanceToUserAsString());
        assertEquals("", at(0).getDistanceToUserAsString());
        assertEquals("", at(-1).getDistanceToUserAsString());

        // Locations made after this call format in feet and miles.
        LocationManager.instance().setMetric(false);
        // Worked: 100 m is 328.08 ft, shown as the whole number 328.
        assertEquals("328 ft", at(100).getDistanceToUserAsString());
        // Worked: 2414 / 1609.344 is about 1.49999, rounded to one decimal as 1.5 mi.
        assertEquals("1.5 mi", at(2414).getDistanceToUserAsString());

        LocationDB other = at(100);
        // This text uses distanceToLocation, not the 100 m distanceToUser; exactly three miles
        // keeps its trailing zero.
        other.distanceToLocation = 1609.344 * 3;
        assertEquals("3.0 mi", other.getDistanceToLocationAsString());
    }
}
