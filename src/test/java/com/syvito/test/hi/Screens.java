package com.syvito.test.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.devsmart.android.ui.HorizontalListView;
import com.syvito.android.R;
import com.syvito.test.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Walks the HI and HIE screens as a user does: the screen a tap starts is created on top (the one
 * below pauses), a screen that finishes is destroyed and the one below resumes. Also pins the
 * device's position and its local clock.
 */
public final class Screens {

    /**
     * Keyed by instance, not equals(). Only screens opened through next are held; the start screen
     * from launch never is, so next and back leave its lifecycle alone.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    private Screens() {
    }

    /**
     * Before a test sets the clock: takes the run lock (TestSupport.reset), so the time set does
     * not pass while another test run holds it.
     */
    public static void begin() {
        TestSupport.reset();
    }

    /** The user stands at the given point: the last fix the location service knows. */
    public static void standAt(double _lat, double _lon) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(_lat);
        fix.setLongitude(_lon);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user walks to the given point: the location service reports the new fix. */
    public static void walkTo(double _lat, double _lon) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(_lat);
        fix.setLongitude(_lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Lets the listeners receive the new fix before the caller checks.
        idle();
    }

    /**
     * The device's local clock shows _hhmm now (e.g. 1002 for 10:02am), by moving the default time
     * zone; the app reads the local date and time only through it. Give the zone back with
     * {@link #restoreClock}. Call {@link #begin} first.
     */
    public static void localTimeIs(int _hhmm) {
        long now = System.currentTimeMillis();
        // Minutes since midnight UTC: at 14:30 UTC this is 870.
        long minuteOfDayUTC = (now / 60000L) % (24 * 60);
        // 1002 gives 10*60 + 2 = 602.
        long wanted = (_hhmm / 100) * 60 + (_hhmm % 100);
        // 602 - 870 = -268, which is GMT-04:28.
        long offset = wanted - minuteOfDayUTC;
        // within half a day of UTC: the local date is then yesterday, today or tomorrow
        if (offset > 12 * 60) offset -= 24 * 60;
        if (offset <= -12 * 60) offset += 24 * 60;
        zoneOffset(offset);
    }

    /** The local clock moves on by _minutes (e.g. past midnight). */
    public static void clockForward(int _minutes) {
        // Only the zone moves; the system time stays the same, so nothing timed fires. The new
        // offset is not wrapped back into half a day.
        zoneOffset(TimeZone.getDefault().getRawOffset() / 60000 + _minutes);
    }

    private static void zoneOffset(long _minutes) {
        long m = Math.abs(_minutes);
        // The sign is written apart, because % of a negative number is negative: -268 gives
        // "GMT-04:28".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", _minutes < 0 ? "-" : "+", m / 60, m % 60)));
    }

    /**
     * Captured when the class is first used, before any test in this run moves the zone.
     */
    private static final TimeZone original = TimeZone.getDefault();

    public static void restoreClock() {
        TimeZone.setDefault(original);
    }

    /** The destination's start screen (TestSupport.launch) after its posts have been delivered. */
    public static Activity launch() throws Exception {
        // Drops the controllers of the previous test's screens, so next and back never drive them.
        controllers.clear();
        Activity home = TestSupport.launch();
        idle();
        return home;
    }

    /** The screen _from started last is created and resumed on top; _from pauses. */
    public static <T extends Activity> T next(Activity _from, Class<T> _expected) {
        // Idles first, so a start that was posted to the looper has happened.
        idle();
        Intent intent = shadowOf(_from).getNextStartedActivity();
        assertNotNull("no screen was started from " + _from.getClass().getSimpleName(), intent);
        assertEquals(_expected.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = controllers.get(_from);
        // The covered screen pauses and stops, as the platform does.
        if (below != null) below.pause().stop();
        // setup() creates, starts and resumes the new screen.
        ActivityController<T> c = Robolectric.buildActivity(_expected, intent).setup();
        controllers.put(c.get(), c);
        idle();
        return c.get();
    }

    /** _top has finished (or the user pressed back): it goes away and _below comes back. */
    public static void back(Activity _top, Activity _below) {
        ActivityController<? extends Activity> top = controllers.remove(_top);
        // The finished screen is destroyed. The one below, which was stopped, goes through
        // restart, start and resume in the platform's order.
        if (top != null) top.pause().stop().destroy();
        ActivityController<? extends Activity> below = controllers.get(_below);
        if (below != null) below.restart().start().resume();
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at _position of the list. */
    public static void tapRow(AdapterView<?> _list, int _position) {
        Adapter adapter = _list.getAdapter();
        // A fresh row from the adapter with no convertView, not the view on screen.
        View row = adapter.getView(_position, null, _list);
        _list.performItemClick(row, _position, adapter.getItemId(_position));
        idle();
    }

    /**
     * Taps the day at _position of a date slider with a finger: the slider scrolls it into view,
     * then a touch goes down and up on it.
     */
    public static void tapDay(HorizontalListView _slider, int _position) {
        // a second apart from any earlier tap, as a finger is (not a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        _slider.setSelection(_position);
        // Assumes the child index equals the day's position.
        View cell = _slider.getChildAt(_position);
        assertNotNull("no day " + _position + " in the slider", cell);
        // The cell's centre in the slider's on-screen coordinates: subtracting the scroll undoes
        // setSelection's scroll.
        float x = cell.getLeft() + cell.getWidth() / 2f - _slider.getScrollX();
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up 50 ms after down, so it counts as a tap and not a long press.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        _slider.dispatchTouchEvent(down);
        _slider.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** What each day of a date slider shows, one line per day ("Sat 12 Dec"). */
    public static List<String> days(HorizontalListView _slider) {
        List<String> out = new ArrayList<>();
        // A day's texts may hold line breaks; all become spaces, giving one line such as "Sat 12
        // Dec".
        for (List<String> cell : rows(_slider)) out.add(String.join(" ", cell).replace('\n', ' '));
        return out;
    }

    /** The position of the slider's chosen day, or -1. */
    public static int chosenDay(HorizontalListView _slider) {
        // Idles first, so a pending selection shows.
        idle();
        for (int i = 0; i < _slider.getChildCount(); i++) {
            if (_slider.getChildAt(i).findViewById(R.id.uiDateButton).isSelected()) return i;
        }
        return -1;
    }

    /** Taps the first row whose texts contain _text; fails when there is none. */
    public static void tapRow(ListView _list, String _text) {
        List<List<String>> rows = rows(_list);
        for (int i = 0; i < rows.size(); i++) {
            // Matches a whole text of the row, not a part of one.
            if (rows.get(i).contains(_text)) {
                tapRow(_list, i);
                return;
            }
        }
        throw new AssertionError("no row \"" + _text + "\" in " + rows);
    }

    /** What each row of the list shows (its visible texts), top to bottom. */
    public static List<List<String>> rows(AdapterView<?> _list) {
        List<List<String>> out = new ArrayList<>();
        Adapter adapter = _list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is built, including those scrolled out of view.
            out.add(TestSupport.texts(adapter.getView(i, null, _list)));
        }
        return out;
    }

    /** The row texts joined, one string per row ("Header | Title | 8:40am"). */
    public static List<String> rowLines(AdapterView<?> _list) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(_list)) out.add(String.join(" | ", row));
        return out;
    }
}
