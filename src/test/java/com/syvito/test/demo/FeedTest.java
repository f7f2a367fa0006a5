/*
 * Robolectric tests for the feed tab "City News". Its items are fetched from the stub server, so
 * openFeed waits until the list reaches the expected length before reading it. One test checks the
 * sample feed's order and that tapping an item opens its link in ActivityExternalWeb. The other
 * replaces the feed with an Atom document to check how dates and undated entries are ordered.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityFeed;
import com.syvito.android.R;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** D8: the feed tab lists the feed at its url, newest first; a tap opens the item's link. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The feed is loaded asynchronously, so this polls for up to ten seconds until the list holds
     * _count titles.
     */
    private static ListView openFeed(Activity _top, int _count) {
        ActivityFeed feed = (ActivityFeed) Nav.open(_top, "City News");
        ListView list = feed.findViewById(R.id.list);
        TestSupport.waitFor(() -> Nav.titles(list).size() == _count, 10000);
        return list;
    }

    @Test
    public void feedListsItemsNewestFirstAndOpensTheirLinks() throws Exception {
        ListView list = openFeed(WebTabsTest.launch(), 3);
        // the RSS file has them festival (2 March), ferry (10 March), museum (5 March)
        assertEquals(Arrays.asList("New ferry timetable", "Museum reopens", "Harbour Festival dates announced"), Nav.titles(list));

        TestSupport.tap(list, "Museum reopens");
        // The tap starts ActivityExternalWeb, which loads the item's own link.
        ActivityExternalWeb web = (ActivityExternalWeb) Nav.next();
        assertEquals("http://demo.cityguide.example/news/museum/", shadowOf(web.uiWebView).getLastLoadedUrl());
    }

    @Test
    public void atomEntriesAreOrderedByDateWithUndatedOnesLast() throws Exception {
        Activity top = WebTabsTest.launch();
        // Replaces the stub server's response at the feed URL with an Atom feed, before the tab is
        // opened.
        LocalServer.put("demo.cityguide.example", "/feed/news.rss", "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
            + "<entry><id>a</id><title>A</title><published>2026-03-01T10:00:00Z</published></entry>"
            + "<entry><id>b</id><title>B (undated)</title></entry>"
            + "<entry><id>c</id><title>C</title><published>2026-03-01T09:00:00-03:00</published></entry>"
            + "<entry><id>d</id><title>D</title><updated>2026-02-20T00:00:00Z</updated></entry></feed>");
        // D has only an updated date, which places it on 20 February; B has no date at all, so it
        // comes last.
        List<String> titles = Nav.titles(openFeed(top, 4));
        // C is 12:00 UTC, two hours after A
        assertEquals(Arrays.asList("C", "A", "D", "B (undated)"), titles);
    }
}
