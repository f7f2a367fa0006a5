/*
 * Checks that ActivityRTDetail colours its title and address backgrounds by the place's client_2
 * value, for one place in each of three regions. Each round finds the place by title, makes it the
 * current tab's location, and builds a fresh detail from it.
 */
package com.syvito.test.rt;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.syvito.android.AbstractTab;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rule: the RT detail colours title and address by the place's region (client_2). */
@RunWith(RobolectricTestRunner.class)
public class RegionColoursTest {
    @Test
    public void titleAndAddressTakeTheRegionColour() throws Exception {
        ActivityRTWinterHome home = (ActivityRTWinterHome) TestSupport.launch();
        // Tapping a tile sets the current tab that setLocation below writes to.
        home.uiHibernateImageButton.performClick();
        String[][] places = {
            {"Heber Down Sleigh Rides", "Durham", "#f58120"},
            {"Millcroft Inn & Spa", "Humber Headwaters", "#8cc63e"},
            {"Kingbridge Retreat", "York", "#01a3dc"},
        };
        for (String[] p : places) {
            Location l = null;
            // There is no break, so the last place with the title wins.
            for (Location each : LocationManager.instance().getLocations()) {
                if (each.getTitle().equals(p[0])) l = each;
            }
            // Checks the fixture's region first, so a failure tells wrong data apart from a wrong
            // colour.
            assertEquals(p[1], l.getString("client_2", null));
            AbstractTab.getCurrentTab().setLocation(l);
            ActivityRTDetail detail = Robolectric.buildActivity(ActivityRTDetail.class).setup().get();
            assertEquals(p[0], detail.uiTitleView.getText().toString());
            // The place title is the failure message.
            assertEquals(p[0], Color.parseColor(p[2]), ((ColorDrawable) detail.uiTitleView.getBackground()).getColor());
            assertEquals(p[0], Color.parseColor(p[2]), ((ColorDrawable) detail.uiAddressView.getBackground()).getColor());
        }
    }
}
