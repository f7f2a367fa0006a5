package com.syvito.test.rt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rule: damgo://go/location/GUID and damgo://go/title/TITLE close the detail and name the first
 * tab that supports the place; the home then opens that tab. An unknown title is left to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DamgoLinkRoutingTest {
    @Test
    public void damgoLinksRouteToTheTabHoldingThePlace() throws Exception {
        ActivityRTWinterHome home = (ActivityRTWinterHome) TestSupport.launch();
        // Read by reflection so the test can call the home's onPause and onResume itself, as if
        // the detail had covered and then uncovered it.
        Instrumentation lifecycle = ReflectionHelpers.getField(home, "mInstrumentation");
        home.uiEventsImageButton.performClick();
        home.uiCulinaryImageButton.performClick();
        // Drops the intents the tile taps started, so the next one read is the tab that the resume
        // opens.
        shadowOf(home).clearNextStartedActivities();
        lifecycle.callActivityOnPause(home);

        Location kitchen = find("Harvest Table Kitchen");
        Location carving = find("Winterfest Ice Carving");

        // by GUID: an event goes to the events tab
        AbstractTab.getCurrentTab().setLocation(kitchen);
        ActivityRTDetail detail = Robolectric.buildActivity(ActivityRTDetail.class).setup().get();
        WebViewClient client = shadowOf(detail.uiWebView).getWebViewClient();
        // true means the client handled the link and the WebView does not load it. The carving is
        // an event, so the events tab is named.
        assertTrue(client.shouldOverrideUrlLoading(detail.uiWebView, "damgo://go/location/" + carving.getGUID()));
        assertTrue(detail.isFinishing());
        assertEquals("Winter Festivals & Events", AbstractTab.getNavigateToTab().getTitle());
        assertSame(carving, AbstractTab.getNavigateToTabLocation());
        // back on the home, the tab opens
        lifecycle.callActivityOnResume(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLocationsTab.class.getName(), next.getComponent().getClassName());
        assertEquals("Winter Festivals & Events", next.getStringExtra(AbstractTab.IKEY_TITLE));
        // The resume used up the request, so a later resume would open nothing.
        assertFalse(AbstractTab.hasNavigateToTab());
        lifecycle.callActivityOnPause(home);

        // by title (case and %20 decoded): a listing goes to the named theme tab holding it
        AbstractTab.getCurrentTab().setLocation(carving);
        detail = Robolectric.buildActivity(ActivityRTDetail.class).setup().get();
        client = shadowOf(detail.uiWebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(detail.uiWebView, "damgo://go/title/maple%20sugar%20SHACK"));
        assertTrue(detail.isFinishing());
        assertEquals("Culinary Hunters & Passionate Foodies", AbstractTab.getNavigateToTab().getTitle());
        assertEquals("Maple Sugar Shack", AbstractTab.getNavigateToTabLocation().getTitle());
        // Cleared by hand because no resume runs here. Left in place, the request would make the
        // final hasNavigateToTab check fail.
        AbstractTab.clearNavigateToTab();

        // an unknown title is not taken over
        detail = Robolectric.buildActivity(ActivityRTDetail.class).setup().get();
        client = shadowOf(detail.uiWebView).getWebViewClient();
        // false hands the link back to the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(detail.uiWebView, "damgo://go/title/Nowhere"));
        assertFalse(detail.isFinishing());
        assertFalse(AbstractTab.hasNavigateToTab());
    }

    private static Location find(String _title) {
        for (Location l : LocationManager.instance().getLocations()) {
            if (l.getTitle().equals(_title)) return l;
        }
        // A missing fixture place fails with its title rather than with a NullPointerException
        // later.
        throw new AssertionError(_title);
    }
}
