/*
 * Drives the map screen reached from the home drawer. The map starts with no markers, and each
 * category button replaces them with that category's locations while deselecting the button
 * pressed before. Markers are compared by the title of the `Location` each one is tagged with,
 * sorted so that the order the screen adds them in does not matter. The second test builds the
 * screen on its own, so the filter is tapped while the map is still null, and idling the main
 * looper must then bring the chosen markers onto the map.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIMap;
import com.syvito.common.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * H8: the drawer's map shows no marker until a filter is picked, then the locations of that
 * theme; a marker's "View" opens the location's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class HIMapTest {

    @Test
    public void mapShowsTheLocationsOfEachFilter() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        Screens.tapRow(home.uiDrawerListView, "Map");
        // `Screens.next` idles, asserts that the started intent targets the map screen, pauses and
        // stops the home screen if it is tracked, and creates the map screen.
        ActivityHIMap map = Screens.next(home, ActivityHIMap.class);
        assertNotNull(map.uiGoogleMap);
        // No category is chosen yet, so the marker list must be empty rather than show every
        // location.
        assertEquals(0, map.uiGoogleMap.getMarkers().size());

        map.uiPlayImageButton.performClick();
        assertTrue(map.uiPlayImageButton.isSelected());
        assertEquals(Arrays.asList("Catseye Beach Watersports", "Hamilton Island Golf Club", "Wildlife Park"), titles(map));

        map.uiSleepImageButton.performClick();
        // Choosing another category clears the previous selection, and the exact three-title list
        // proves its markers were replaced rather than added to.
        assertFalse(map.uiPlayImageButton.isSelected());
        assertEquals(Arrays.asList("Beach Club Resort", "Palm Bungalows", "Reef View Hotel"), titles(map));

        map.uiFoodImageButton.performClick();
        assertEquals(Arrays.asList("Coral Cafe", "Harbour Seafood", "Marina Tavern", "Reef Grill"), titles(map));

        map.uiFacilitiesImageButton.performClick();
        assertEquals(Arrays.asList("Chapel by the Sea", "Marina Village", "Passage Peak Lookout"), titles(map));

        map.uiTransportImageButton.performClick();
        assertEquals(Arrays.asList("Ferry Information", "Golf Buggy Rental", "Great Barrier Reef Airport", "Hamilton Island Marina",
                "Night Link", "Resort Link", "Shuttle Bus"), titles(map));

        // Looks the marker up by its tag's title; if several matched, the last one would be kept.
        Marker golf = null;
        for (Marker m : map.uiGoogleMap.getMarkers()) if (title(m).equals("Golf Buggy Rental")) golf = m;
        map.uiGoogleMap.clickMarker(golf);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Golf Buggy Rental", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        // The negative button of the marker's dialog is the one that starts the detail screen
        // here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityHIDetail detail = Screens.next(map, ActivityHIDetail.class);
        assertEquals("Golf Buggy Rental", detail.uiNavTitle.getText().toString());
    }

    @Test
    public void filterTappedBeforeTheMapCameShowsOnIt() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        Screens.tapRow(home.uiDrawerListView, "Map");
        // the screen is up, and its map comes a moment later
        ActivityHIMap map = Robolectric.buildActivity(ActivityHIMap.class, HIHomeSteps.started(home)).create().start().resume().get();
        assertNull(map.uiGoogleMap);
        map.uiPlayImageButton.performClick();
        // Running the posted work lets the map arrive, after which the category chosen earlier
        // must already show on it.
        Screens.idle();
        assertEquals(Arrays.asList("Catseye Beach Watersports", "Hamilton Island Golf Club", "Wildlife Park"), titles(map));
    }

    private static List<String> titles(ActivityHIMap _map) {
        List<String> out = new ArrayList<>();
        for (Marker m : _map.uiGoogleMap.getMarkers()) out.add(title(m));
        // With null, the list is sorted in natural (alphabetical) order, as the expected lists are
        // written.
        out.sort(null);
        return out;
    }

    /** The title of the location the marker stands for (the screen tags each marker with it). */
    private static String title(Marker _marker) {
        // Fails with a `ClassCastException` if a marker carries another kind of tag, and with a
        // `NullPointerException` if it has none.
        return ((Location) _marker.getTag()).getTitle();
    }
}
