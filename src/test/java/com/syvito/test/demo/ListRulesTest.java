/*
 * Builds ITTAdapter directly on a bare Activity and calls getView as a ListView would, checking
 * the rows it returns. The tests cover section header text and visibility, reuse of convert views,
 * the no-results row and how it changes getCount and isEnabled, and the icon column that follows
 * App.instanceApp.showIconColumn. Each test calls TestSupport.startData first, because the helpers
 * look locations up by title in LocationManager.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.App;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list rows of ITTAdapter: section headers from "_sectionHeader", the no-results row, and the
 * icon column that App's droid.showIconColumn hides.
 */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * Finds a location by title in the data loaded by TestSupport.startData, typed as LocationDB
     * for the adapter and setSectionHeader.
     */
    private static LocationDB location(String _title) {
        return (LocationDB) LocationManager.instance().findLocationWithTitle(_title);
    }

    /**
     * Passing a previous row as _convertView lets the adapter reuse it; null makes a fresh row.
     */
    private static View row(ITTAdapter _adapter, int _position, View _convertView, ListView _parent) {
        return _adapter.getView(_position, _convertView, _parent);
    }

    /**
     * The id must exist in the row layout, or findViewById returns null and this throws.
     */
    private static int visibility(View _row, int _id) {
        return _row.findViewById(_id).getVisibility();
    }

    /**
     * Only the first and third items get headers, so the market row shows whether a reused row
     * clears a stale header.
     */
    @Test
    public void sectionHeadersStartSections() throws Exception {
        TestSupport.startData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        LocationDB jazz = location("Harbour Jazz Nights");
        LocationDB market = location("Farmers' Market");
        LocationDB ships = location("Tall Ships Festival");
        jazz.setSectionHeader("Friday");
        ships.setSectionHeader("Saturday");
        // With no no-results message set, the count is just the list size, three.
        ITTAdapter adapter = new ITTAdapter(activity, Arrays.asList(jazz, market, ships), null);
        assertEquals(3, adapter.getCount());

        View first = row(adapter, 0, null, parent);
        TextView header = (TextView) first.findViewById(R.id.sectionHeader);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Friday", header.getText().toString());
        assertEquals("Harbour Jazz Nights", ((TextView) first.findViewById(R.id.title)).getText().toString());

        // a reused row loses the header of its earlier item
        View second = row(adapter, 1, first, parent);
        // The adapter hands back the convert view itself, so `header` still points at this row's
        // TextView, which is now GONE.
        assertSame(first, second);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("Farmers' Market", ((TextView) second.findViewById(R.id.title)).getText().toString());

        View third = row(adapter, 2, null, parent);
        assertEquals("Saturday", ((TextView) third.findViewById(R.id.sectionHeader)).getText().toString());
        // A row that shows a section header still counts as a selectable item.
        assertTrue(adapter.isEnabled(2));
    }

    @Test
    public void emptyListShowsTheNoResultsRow() throws Exception {
        TestSupport.startData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AbstractItem> none = new ArrayList<>();
        ITTAdapter adapter = new ITTAdapter(activity, none, null);
        assertEquals(0, adapter.getCount());

        // An empty list plus a message gives a count of 1: a single, disabled no-results row,
        // where the count was 0 without the message.
        adapter.setNoResultsMessage("No results");
        assertEquals(1, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        View row = row(adapter, 0, null, new ListView(activity));
        assertEquals("No results", ((TextView) row.findViewById(R.id.noResults)).getText().toString());

        // The adapter sees items added to the list it was given, without being rebuilt.
        none.add(location("Old Town Inn"));
        // Worked: one real item plus the message still gives a count of 1, because the no-results
        // row only stands in for an empty list, and the row is now enabled.
        assertEquals(1, adapter.getCount());
        assertTrue(adapter.isEnabled(0));
        // The public enabled flag turns row 0 off even though it holds a real item.
        adapter.enabled = false;
        assertFalse(adapter.isEnabled(0));
    }

    @Test
    public void iconColumnFollowsShowIconColumn() throws Exception {
        TestSupport.startData();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        ITTAdapter adapter = new ITTAdapter(activity, Arrays.asList(location("City Art Gallery")), null);
        assertTrue(App.instanceApp.showIconColumn());
        assertEquals(View.VISIBLE, visibility(row(adapter, 0, null, parent), R.id.iconColumn));

        // Changing the JSON behind App.instanceApp is enough, because showIconColumn reads it
        // again; the same adapter hides the column in the next row it builds.
        App.instanceApp.getD().getJSONObject("droid").put("showIconColumn", false);
        assertFalse(App.instanceApp.showIconColumn());
        // A fresh row made after the change hides the icon column but still fills in the title.
        View row = row(adapter, 0, null, parent);
        assertEquals(View.GONE, visibility(row, R.id.iconColumn));
        assertEquals("City Art Gallery", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
