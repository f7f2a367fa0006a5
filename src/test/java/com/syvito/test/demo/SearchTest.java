package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.DB;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** D4: the search tab over the full-text index. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types the text in the search box and presses Search (again, while the index is still being built). */
    private static List<String> search(Activity _list, String _text, int _expected) {
        ((EditText) _list.findViewById(R.id.uiSearchEditText)).setText(_text);
        ListView lv = _list.findViewById(R.id.uiListView);
        try {
            TestSupport.waitFor(() -> {
                _list.findViewById(R.id.uiSearchButton).performClick();
                return Nav.titles(lv).size() >= _expected;
            }, _expected == 0 ? 0 : 15000);
        }
        catch (AssertionError x) {
            // fewer than expected: the assertion of the caller tells which
        }
        return Nav.titles(lv);
    }

    @Test
    public void searchFindsAListingAndOpensIt() throws Exception {
        Activity top = Nav.launch().get();
        Activity tabs = Nav.open(top, "Search");
        assertTrue(AbstractTab.getCurrentTab().isSearch());
        Activity list = Nav.tab(tabs, "tab_list");
        assertEquals(View.VISIBLE, list.findViewById(R.id.uiSearchBar).getVisibility());
        // nothing typed yet: the no-results row
        assertEquals(Arrays.asList("No Results"), Nav.rows((ListView) list.findViewById(R.id.uiListView)));

        assertEquals(Arrays.asList("10% off at The Lobster Pot", "The Lobster Pot"), search(list, "lobst", 2));
        TestSupport.tap((ListView) list.findViewById(R.id.uiListView), "The Lobster Pot");
        assertTrue(Nav.next() instanceof ActivityLocationTab);
        assertEquals("The Lobster Pot", AbstractTab.getCurrentTab().getLocation().getTitle());
    }

    /** A word matches from its start, in title, summary, address or content; not from its middle. */
    @Test
    public void wordsMatchByPrefix() throws Exception {
        Activity top = Nav.launch().get();
        Activity list = Nav.tab(Nav.open(top, "Search"), "tab_list");
        assertEquals(Arrays.asList("The Lobster Pot"), search(list, "chowd", 1));
        // a quote in the text is no query syntax
        assertEquals(Arrays.asList("The Lobster Pot"), search(list, "\"chowd", 1));
        assertEquals(Arrays.asList("Harbour Jazz Nights", "Harbour Maritime Museum", "Harbourfront", "Harbourview Hotel"),
            search(list, "harbo", 4).subList(0, 4));
        assertEquals(Arrays.asList(), search(list, "obster", 0));
        assertEquals(Arrays.asList("No Results"), Nav.rows((ListView) list.findViewById(R.id.uiListView)));
    }

    /** A search after a reload has dropped the loaded rows, before it reads them again, finds nothing yet. */
    @Test
    public void searchWhileTheDataReloads() throws Exception {
        Activity top = Nav.launch().get();
        Activity list = Nav.tab(Nav.open(top, "Search"), "tab_list");
        ListView lv = list.findViewById(R.id.uiListView);
        assertEquals(2, search(list, "lobst", 2).size());
        // holding the DB keeps the reload from reading the rows again
        synchronized (DB.instance()) {
            DAB.instance.reloadDatabase();
            TestSupport.waitFor(() -> LocationManager.instance().nlocations() == 0, 10000);
            assertEquals(Arrays.asList(), search(list, "lobst", 0));
            // the list is told of its change (else it fails at its next layout)
            assertEquals(1, lv.getCount());
        }
        TestSupport.waitFor(() -> DAB.instance.isReady(), 30000);
        assertEquals(2, search(list, "lobst", 2).size());
    }

    /** A location added by an update is indexed when the data reloads; the open list hears of it. */
    @Test
    public void updatedDataIsIndexedAndTheListRefreshed() throws Exception {
        Activity top = Nav.launch().get();
        Activity list = Nav.tab(Nav.open(top, "Search"), "tab_list");
        assertEquals(Arrays.asList(), search(list, "lantern", 0));
        LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"e14\",\"title\":\"Lantern Parade\","
            + "\"ltype\":\"listing\",\"lat\":44.647,\"lon\":-63.57,\"themes\":[\"5a6d786321865a4720c5ce1ec7c78864\"]}"));
        List<String> posts = Nav.recordPosts();
        DAB.instance.reloadDatabase();
        TestSupport.waitFor(() -> posts.contains(PostHelper.NOTIFICATION_SEARCH_INDEX_UPDATED), 30000);
        assertTrue(posts.contains(PostHelper.NOTIFICATION_SEARCH_INDEX_UPDATING));
        // no new search: on SearchIndexUpdated the list searches again (under Robolectric a
        // receiver gets the sender's context, not the screen, so the test hands it on)
        ((ActivityLocationsList) list).onPostSearchIndexUpdated(Nav.post(PostHelper.NOTIFICATION_SEARCH_INDEX_UPDATED));
        assertEquals(Arrays.asList("Lantern Parade"), Nav.titles((ListView) list.findViewById(R.id.uiListView)));
    }
}
