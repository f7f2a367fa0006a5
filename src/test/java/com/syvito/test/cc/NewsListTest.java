package com.syvito.test.cc;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.R;
import com.syvito.clients.ActivityCCFeed;
import com.syvito.clients.CCFeedItem;
import com.syvito.clients.CCFeedProvider;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * C1: a category tab of the cc start opens the news list of that category, filled once the
 * article feed arrives: newest first, a date header per day, a lock on subscriber-only items.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    @Test
    public void aCategoryListsItsItemsNewestFirstWithDayHeadersAndLocks() throws Exception {
        Activity top = CCScreens.launch();
        // the list opens before the first fetch has come back
        ActivityCCFeed news = (ActivityCCFeed) CCScreens.open(top, "News");
        assertEquals("News", ((TextView) news.findViewById(R.id.uiNavTitle)).getText().toString());
        ListView list = (ListView) news.findViewById(R.id.list);
        // The feed arrives asynchronously. This waits until exactly three rows exist, giving up
        // after 15 s.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 15000);

        // rows: [date header|]title, and whether the lock shows
        List<String> rows = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so no recycled
            // state leaks into the check.
            View row = ad.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.sectionHeader);
            if (header.getVisibility() == View.VISIBLE) headers.add(header.getText().toString());
            // A row counts as locked only when the arrow view is visible and also holds a
            // drawable.
            boolean lock = row.findViewById(R.id.arrow).getVisibility() == View.VISIBLE
                && ((ImageView) row.findViewById(R.id.arrow)).getDrawable() != null;
            rows.add((header.getVisibility() == View.VISIBLE ? "H|" : "") + ((TextView) row.findViewById(R.id.title)).getText() + (lock ? " [lock]" : ""));
        }
        // Headers on rows 0 and 2 only: rows 0 and 1 share a day, and row 2 starts the next one.
        assertEquals(Arrays.asList(
            "H|Council passes 2027 budget",
            "Hospital expansion plans revealed [lock]",
            "H|Snow plows ready for winter"), rows);
        // one header per day, two different days
        assertEquals(2, headers.size());
        assertNotEquals(headers.get(0), headers.get(1));

        // another category shows only its own items
        CCScreens.back();
        ActivityCCFeed business = (ActivityCCFeed) CCScreens.open(top, "Business");
        ListView blist = (ListView) business.findViewById(R.id.list);
        // No wait here: the items fetched for News are already there when Business opens.
        assertEquals(1, blist.getAdapter().getCount());
        assertEquals("Mill reopens with 80 new jobs", ((CCFeedItem) blist.getAdapter().getItem(0)).getTitle());

        // rules: categories ordered by the digits of their term (Opinion, cat4, is the newest item),
        // authors joined
        assertEquals(Arrays.asList("News", "Sports", "Business", "Opinion"), CCFeedProvider.instance().getCategories());
        CCFeedItem budget = (CCFeedItem) list.getAdapter().getItem(0);
        assertEquals("Jane Doe, John Roe", budget.getAuthors());
        assertFalse(budget.isLoginRequired());
        assertTrue(((CCFeedItem) list.getAdapter().getItem(1)).isLoginRequired());

        // a broken answer keeps the items; the next poll still fetches the good feed
        String feed = new String(Files.readAllBytes(Paths.get("stubs/server/www/www.newspaper-one.example/appfeed")), StandardCharsets.UTF_8);
        int items = CCFeedProvider.instance().getItems().size();
        // A non-feed answer, an HTML error page, must leave the current items untouched.
        LocalServer.put(BreakingNewsTest.HOST, "/appfeed", "<html><body>502 Bad Gateway</body></html>");
        CCScreens.aMinutePasses();
        // Gives the poll's fetch time to return before the main looper is run.
        Thread.sleep(1000);
        CCScreens.idle();
        assertEquals(items, CCFeedProvider.instance().getItems().size());
        // The only change is a new guid, so its arrival proves a new fetch took place after the
        // broken answer.
        LocalServer.put(BreakingNewsTest.HOST, "/appfeed", feed.replace("<id>gdr-n1</id>", "<id>gdr-n4</id>"));
        CCScreens.aMinutePasses();
        // Gives up after 5 s if the poll never fetches the good feed again.
        TestSupport.waitFor(() -> CCFeedProvider.instance().getItems().stream().anyMatch(i -> "gdr-n4".equals(i.getGUID())), 5000);
    }
}
