package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.R;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** D4: the search tab over the full-text index. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types the text in the search box, presses Search, and waits for the index if it is still being built. */
    private static List<String> search(Activity _list, String _text, int _expected) {
        ((EditText) _list.findViewById(R.id.uiSearchEditText)).setText(_text);
        _list.findViewById(R.id.uiSearchButton).performClick();
        ListView lv = _list.findViewById(R.id.uiListView);
        try {
            TestSupport.waitFor(() -> Nav.titles(lv).size() >= _expected, _expected == 0 ? 0 : 15000);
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
        Nav.tap((ListView) list.findViewById(R.id.uiListView), "The Lobster Pot");
        assertTrue(Nav.next() instanceof ActivityLocationTab);
        assertEquals("The Lobster Pot", AbstractTab.getCurrentTab().getLocation().getTitle());
    }

    /** A word matches from its start, in title, summary, address or content; not from its middle. */
    @Test
    public void wordsMatchByPrefix() throws Exception {
        Activity top = Nav.launch().get();
        Activity list = Nav.tab(Nav.open(top, "Search"), "tab_list");
        assertEquals(Arrays.asList("The Lobster Pot"), search(list, "chowd", 1));
        assertEquals(Arrays.asList("Harbour Jazz Nights", "Harbour Maritime Museum", "Harbourfront", "Harbourview Hotel"),
            search(list, "harbo", 4).subList(0, 4));
        assertEquals(Arrays.asList(), search(list, "obster", 0));
        assertEquals(Arrays.asList("No Results"), Nav.rows((ListView) list.findViewById(R.id.uiListView)));
    }
}
