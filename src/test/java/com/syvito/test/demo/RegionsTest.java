package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.clients.ActivityCBARegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** D12: the regions map tab shows the bundle's map; a region's link opens the list of its artisans. */
@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

    private static WebView openMap() throws Exception {
        Activity map = Nav.open(Nav.launch().get(), "Regions Map");
        return map.findViewById(R.id.webview);
    }

    /** Follows a link of the map page as a tap on it does; true when the map keeps the tap. */
    private static boolean follow(WebView _map, String _url) {
        return shadowOf(_map).getWebViewClient().shouldOverrideUrlLoading(_map, _url);
    }

    @Test
    public void regionLinkOpensTheRegionsArtisans() throws Exception {
        WebView map = openMap();
        String url = shadowOf(map).getLastLoadedUrl();
        assertEquals("file://" + DAB.instance.getPath("media", "region-map.html"), url);
        String link = "http://demo.cityguide.example/region/Old%20Town%20Artisans";
        assertTrue(new String(Files.readAllBytes(Paths.get(url.substring(7))), "UTF-8").contains("href=\"" + link + "\""));

        assertTrue(follow(map, link));
        ActivityCBARegion region = (ActivityCBARegion) Nav.next();
        assertEquals("Old Town", region.uiTitleView.getText().toString());
        assertEquals("Old Town", AbstractTab.getCurrentTab().getCBARegion().getTitle());
        // the listings, coupons and events of the Old Town region, by title, without the region's own page
        assertEquals(Arrays.asList("Bistro on Barrington", "Citadel Hill Park", "City Art Gallery", "Farmers' Market",
            "Free pastry with any coffee", "Morning Bean Cafe", "Old Clock Tower", "Old Town Inn"),
            Nav.titles((ListView) region.findViewById(R.id.list)));
    }

    @Test
    public void linkTitleMatchesARegionWithOrWithoutArtisans() throws Exception {
        WebView map = openMap();
        for (String last : new String[] {"Harbourfront", "Harbourfront%20Artisans?from=map"}) {
            assertTrue(follow(map, "http://demo.cityguide.example/region/" + last));
            assertEquals(last, "Harbourfront", ((TextView) Nav.next().findViewById(R.id.uiTitleView)).getText().toString());
        }
        for (String last : new String[] {"Harbourfront%20artisans", "Harbourfront%20Artisans%20Guild", "Nowhere%20Artisans"}) {
            assertTrue(follow(map, "http://demo.cityguide.example/region/" + last));
            assertNull(last, Nav.nextIntent());
        }
    }
}
