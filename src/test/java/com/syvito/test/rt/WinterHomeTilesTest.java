/*
 * Taps each tile and the Search button on the winter home in turn. Each tap must start
 * ActivityLocationsTab with the tile's title and leave that tab current with its places. Info
 * instead starts ActivityExternalWeb with the about page's URL. Started intents are read from the
 * home's shadow queue straight after each tap.
 */
package com.syvito.test.rt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.common.Location;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** R1: the winter home shows the five tiles of app_tabs; each tile, Search and Info opens its tab. */
@RunWith(RobolectricTestRunner.class)
public class WinterHomeTilesTest {
    @Test
    public void eachTileOpensItsTab() throws Exception {
        ActivityRTWinterHome home = (ActivityRTWinterHome) TestSupport.launch();
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains("Thrills & Chills"));
        assertTrue(texts.contains("Carnivals, ice festivals and light shows."));

        // Each row holds the button to tap, the expected tab title, and one place the tab must
        // hold. Search has no place, so its place checks are skipped.
        Object[][] taps = {
            {home.uiThrillsImageButton, "Thrills & Chills", "Brimacombe Ski Hill"},
            {home.uiHibernateImageButton, "Hibernate in Style", "Millcroft Inn & Spa"},
            {home.uiWonderlandImageButton, "Winter Wonderland", "Forks of the Credit Trails"},
            {home.uiCulinaryImageButton, "Culinary Hunters & Passionate Foodies", "Maple Sugar Shack"},
            {home.uiEventsImageButton, "Winter Festivals & Events", "Winterfest Ice Carving"},
            {home.uiSearchImageButton, "Search", null},
        };
        for (Object[] tap : taps) {
            ((ImageButton) tap[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only its
            // own tap's start.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull("nothing opened for " + tap[1], next);
            assertEquals(ActivityLocationsTab.class.getName(), next.getComponent().getClassName());
            assertEquals(tap[1], next.getStringExtra(AbstractTab.IKEY_TITLE));
            AbstractTab tab = AbstractTab.getCurrentTab();
            assertEquals(tap[1], tab.getTitle());
            // Every theme tab in the table holds exactly two places.
            if (tap[2] != null) assertEquals(2, tab.getLocations().size());
            if (tap[2] != null) assertTrue(titles(tab).contains(tap[2]));
        }

        home.uiInfoImageButton.performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityExternalWeb.class.getName(), about.getComponent().getClassName());
        assertEquals("http://centralcountieswinter.cityguide.example/about/", about.getStringExtra(AbstractTab.IKEY_URL));
    }

    private static List<String> titles(AbstractTab _tab) {
        // Titles come out in the tab's own order.
        List<String> out = new ArrayList<>();
        for (Location l : _tab.getLocations()) out.add(l.getTitle());
        return out;
    }
}
