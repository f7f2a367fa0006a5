/*
 * Checks that analytics events from a launch, a tab tap and a location lookup reach the tracker.
 * Each event's category, action and label are joined into one string. Only events added after the
 * count taken at the start are examined.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * D16: with GoogleAnalyticsUA in the demo's app.json, the app's DAB.analytics* events reach the
 * tracker as category Android.<category>, action and label.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() {
        // Runs UpdateTest.settle after each test in this class.
        UpdateTest.settle();
    }

    @Test
    public void eventsReachTheTracker() throws Exception {
        // The tracker is a single shared instance whose events can include earlier tests', so the
        // count before launch marks where this test's events begin.
        List<GoogleAnalyticsTracker.Event> all = GoogleAnalyticsTracker.getInstance().getEvents();
        int before = all.size();
        Activity top = TestSupport.launch();
        // The demo's configured UA must be the one in use before any events are looked at.
        assertEquals("UA-00000000-1", DAB.analyticsUA());

        // the top list's start, then a tap on a tab
        ListView list = (ListView) top.findViewById(R.id.uiListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Clicks each row whose tab title matches, passing the position as both position and
            // id.
            if ("Things to Do".equals(((AbstractTab) adapter.getItem(i)).getTitle())) list.performItemClick(null, i, i);
        }
        DAB.analyticsTrackLocation(LocationManager.instance().findLocationWithTitle("Harbour Maritime Museum"));

        List<String> events = new ArrayList<>();
        for (GoogleAnalyticsTracker.Event e : GoogleAnalyticsTracker.getInstance().getEvents().subList(before, GoogleAnalyticsTracker.getInstance().getEvents().size()))
            events.add(e.category + "|" + e.action + "|" + e.label);
        // The first new event must be the app start, with the locale as its label.
        assertEquals("Android.General|app-started|Locale.en", events.get(0));
        assertTrue(events.contains("Android.Tab|Open|Tab.Things to Do"));
        assertTrue(events.contains("Android.Location|Open|Location.Harbour Maritime Museum"));
        // A location update is logged with latitude and longitude joined by a space as its label.
        assertTrue(events.contains("Android.LL|Update|44.65 -63.57"));
    }
}
