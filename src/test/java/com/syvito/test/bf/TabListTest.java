/*
 * Goes through every row the launcher's list adapter gives. For each one it checks that the row
 * view shows its tab's title and that the background colour alternates by position. It then checks
 * that the titles come in the nine-tab order.
 */
package com.syvito.test.bf;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityTopList;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** B1: BF's launcher lists BF's tabs in rows of alternating colours (App.customizeListView). */
@RunWith(RobolectricTestRunner.class)
public class TabListTest {
    @Test
    public void launcherListsTheTabsInAlternatingColours() throws Exception {
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        ListAdapter adapter = top.uiListView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((AbstractTab) adapter.getItem(i)).getTitle());
            // No convertView is passed, so each row view is made fresh.
            View row = adapter.getView(i, null, top.uiListView);
            assertTrue(TestSupport.texts(row).contains(titles.get(i)));
            // Even positions expect the first colour and odd ones the second, so Welcome (0) and
            // Attractions (1) differ, and Dining (2) matches Welcome.
            int colour = (i % 2 == 0) ? Color.argb(0xFF, 0x0A, 0xA7, 0xF8) : Color.argb(0xFF, 0x10, 0x72, 0xC5);
            // The cast assumes a plain ColorDrawable background, and any other drawable fails with
            // a ClassCastException.
            assertEquals("row " + i, colour, ((ColorDrawable) row.getBackground()).getColor());
        }
        assertEquals(Arrays.asList("Welcome", "Attractions", "Dining", "Accommodations", "Shopping", "Events",
                "Search", "My Trip", "Nearby"), titles);
    }
}
