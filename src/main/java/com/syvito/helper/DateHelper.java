package com.syvito.helper;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers. Wherever a Date is passed, null means now. ISO dates are "yyyy-MM-dd" strings,
 * which sort in date order.
 */
public class DateHelper {

    private static final String ISO_FORMAT = "yyyy-MM-dd";

    /**
     * Events starting more than this many days ahead are "far future".
     */
    private static final int FAR_FUTURE_DAYS = 365;

    private static Date _date(Date _date) {
        return (_date == null) ? new Date() : _date;
    }

    private static Calendar _calendar(Date _date) {
        Calendar c = Calendar.getInstance();
        c.setTime(_date(_date));
        return c;
    }

    public static String isoFormatDate(Date _date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits on any device locale.
        return new SimpleDateFormat(ISO_FORMAT, Locale.US).format(_date(_date));
    }

    /**
     * Midnight (local time) of the ISO date, or null when it does not parse.
     */
    public static Date parseIsoDate(String _iso) {
        return parseIsoDate(_iso, null);
    }

    public static Date parseIsoDate(String _iso, Date _default) {
        if (StringHelper.isEmpty(_iso)) {
            return _default;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
            // Strict parsing: "2024-02-30" gives the default instead of rolling over to 1 March.
            format.setLenient(false);
            return format.parse(_iso.trim());
        } catch (ParseException x) {
            return _default;
        }
    }

    /**
     * Names the ISO weekdays (1 = Monday ... 7 = Sunday) listed in the string, e.g. "135" gives
     * "Monday, Wednesday, Friday".
     */
    public static String formatIsodays(String _isodays) {
        return formatIsodays(_isodays, false);
    }

    /**
     * As formatIsodays(String); with _short the names are abbreviated ("Mon, Wed, Fri").
     */
    public static String formatIsodays(String _isodays, boolean _short) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        // These arrays are indexed by Calendar.SUNDAY (1) .. SATURDAY (7); index 0 is empty. Names
        // follow the default locale.
        String[] names = _short ? symbols.getShortWeekdays() : symbols.getWeekdays();
        List<String> days = new ArrayList<String>();
        String isodays = StringHelper.unnulled(_isodays);
        for (int i = 0; i < isodays.length(); i++) {
            char c = isodays.charAt(i);
            // Other characters are skipped and repeated digits repeat the name. For example, '1'
            // maps to ((0 + 1) % 7) + 1 = 2 = MONDAY, and '7' maps to ((6 + 1) % 7) + 1 = 1 =
            // SUNDAY.
            if (c >= '1' && c <= '7') {
                // ISO 1 (Monday) .. 7 (Sunday) -> Calendar.MONDAY (2) .. Calendar.SUNDAY (1)
                days.add(names[((c - '1' + 1) % 7) + 1]);
            }
        }
        return StringHelper.join(days, ", ");
    }

    public static String formatWeekday3(Date _date, Locale _locale) {
        return new SimpleDateFormat("EEE", _locale).format(_date(_date));
    }

    public static String formatMonth3(Date _date, Locale _locale) {
        return new SimpleDateFormat("MMM", _locale).format(_date(_date));
    }

    /**
     * Day before month, e.g. "Friday 15 March 2024".
     */
    public static String formatDateAustralia(Date _date) {
        return new SimpleDateFormat("EEEE d MMMM yyyy", Locale.UK).format(_date(_date));
    }

    /**
     * Today at midnight.
     */
    public static Date today() {
        // Formatting and then parsing again drops the time of day.
        return parseIsoDate(isoFormatDate(null));
    }

    public static Date addDays(Date _date, int _days) {
        Calendar c = _calendar(_date);
        // Adding to DAY_OF_MONTH carries into month and year: 31 Jan + 1 gives 1 Feb.
        c.add(Calendar.DAY_OF_MONTH, _days);
        return c.getTime();
    }

    /**
     * 1 January 1970; used as an "all dates" marker.
     */
    public static Date epoch() {
        return new Date(0);
    }

    public static boolean isEpoch(Date _date) {
        // Unlike elsewhere, null here is not now and gives false.
        return _date != null && _date.getTime() == 0;
    }

    /**
     * 1 = Monday ... 7 = Sunday.
     */
    public static int isoWeekDay(Date _date) {
        int day = _calendar(_date).get(Calendar.DAY_OF_WEEK);
        // Calendar counts SUNDAY = 1 .. SATURDAY = 7, so MONDAY (2) gives 1 and SUNDAY gives 7.
        return (day == Calendar.SUNDAY) ? 7 : day - 1;
    }

    public static int getDayOfMonth(Date _date) {
        return _calendar(_date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 .. 23
     */
    public static int getHour(Date _date) {
        return _calendar(_date).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * e.g. 20240315
     */
    public static long intizeYMD(Date _date) {
        Calendar c = _calendar(_date);
        // Calendar.MONTH is 0-based. 15 March 2024 gives 2024 * 10000 + 3 * 100 + 15 = 20240315.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * e.g. 930 for 9:30
     */
    public static long intizeHM(Date _date) {
        Calendar c = _calendar(_date);
        return c.get(Calendar.HOUR_OF_DAY) * 100L + c.get(Calendar.MINUTE);
    }

    /**
     * e.g. 202403150930
     */
    public static long intizeYMDHM(Date _date) {
        // Long arithmetic is needed: 20240315 * 10000 + 930 = 202403150930 exceeds int.
        return intizeYMD(_date) * 10000L + intizeHM(_date);
    }

    /**
     * Compares calendar days only: true when _date is on an earlier day than _other.
     */
    public static boolean isDateBeforeDate(Date _date, Date _other) {
        // Fixed-width ISO strings compare in date order, at day precision in local time.
        return isoFormatDate(_date).compareTo(isoFormatDate(_other)) < 0;
    }

    /**
     * Whether the ISO date is more than a year from today.
     */
    public static boolean isFarFuture(String _iso) {
        Date date = parseIsoDate(_iso);
        // True only when the date is strictly after the day 365 days from now. That exact day
        // itself is not far future.
        return date != null && isDateBeforeDate(addDays(null, FAR_FUTURE_DAYS), date);
    }

    public static boolean isSameDate(Date _date, Date _other) {
        return isoFormatDate(_date).equals(isoFormatDate(_other));
    }

    public static boolean isToday(Date _date) {
        return isSameDate(_date, null);
    }
}
