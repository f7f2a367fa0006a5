/*
 * Tests the demo top list's web, phone and e-mail tabs through the WEB table of tab title,
 * expected url and expected page text. launch takes the test lock, resets the local server and
 * opens the top list. The web tests open each tab and check both the url loaded into the in-app
 * web view and the page the server returns for it. When the openLinksInBrowser flag is set, they
 * instead check the VIEW intent each tap sends. The last test builds a tab straight from a JSON
 * description.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.android.TabHTML;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** D7: the web and contact tabs of the demo top list (and D11's airport tab, a web page from its url). */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    /** tab title, the url it shows, a text of the page the server gives for it */
    private static final String[][] WEB = {
        {"Welcome", "http://demo.cityguide.example/welcome/", "Welcome to Demo City"},
        {"Visitor Information", "http://demo.cityguide.example/info/", "Visitor Information"},
        {"Twitter", "https://mobile.twitter.com/democityguide", "democityguide on Twitter"},
        {"Mobile Site", "http://m.demo.cityguide.example/", "Demo City Mobile"},
        {"YouTube", "http://www.youtube.com/user/democityguide", "democityguide on YouTube"},
        {"Videos", "http://demo.cityguide.example/videos/", "Demo City Videos"},
        {"Airport", "http://demo.cityguide.example/airport/", "Demo City Airport"},
    };

    /** The demo top list, with the local server up (the run lock first: runs share its ports). */
    static Activity launch() throws Exception {
        TestSupport.reset();
        LocalServer.start();
        LocalServer.reset();
        return Nav.launch().get();
    }

    /** The page the server gives for the url. */
    static String page(String _url) throws Exception {
        // Makes a real HTTP request. The url doubles as the assertion message, so a failure names
        // the page, and any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(_url).openConnection();
        assertEquals(_url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void webTabsShowTheirPagesInTheApp() throws Exception {
        Activity top = launch();
        for (String[] w : WEB) {
            // Opens the tab by its title. The shadow reports the last url given to the screen's
            // web view, which must be the tab's url.
            ActivityExternalWeb web = (ActivityExternalWeb) Nav.open(top, w[0]);
            String url = shadowOf(web.uiWebView).getLastLoadedUrl();
            assertEquals(w[0], w[1], url);
            // Fetches that same url again to check that the server's page holds the expected text.
            assertTrue(w[0], page(url).contains(w[2]));
        }
    }

    @Test
    public void webTabsOpenTheBrowserWhenTheAppSaysSo() throws Exception {
        Activity top = launch();
        // Sets the flag in the app's loaded settings after launch, so from now on a tap sends an
        // ACTION_VIEW intent for the url instead of opening the in-app web screen.
        App.instanceApp.getD().getJSONObject("droid").put("openLinksInBrowser", true);
        for (String[] w : WEB) {
            TestSupport.tap((ListView) top.findViewById(R.id.uiListView), w[0]);
            // The intent the tap started, read back through Nav.
            Intent i = Nav.nextIntent();
            assertEquals(w[0], Intent.ACTION_VIEW, i.getAction());
            assertEquals(w[0], w[1], i.getDataString());
        }
    }

    @Test
    public void phoneTabDialsAndEMailTabComposes() throws Exception {
        ListView tabs = launch().findViewById(R.id.uiListView);
        TestSupport.tap(tabs, "Call the Visitor Centre");
        Intent dial = Nav.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A phone tab sends ACTION_DIAL with a tel: URI; an e-mail tab sends ACTION_SENDTO with a
        // mailto: URI.
        assertEquals("tel:+1 902 555 0100", dial.getDataString());

        TestSupport.tap(tabs, "E-Mail Us");
        Intent mail = Nav.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@demo.cityguide.example", mail.getDataString());
    }

    @Test
    public void twitterUrlIsBuiltFromTheUserid() throws Exception {
        TestSupport.startData();
        // A TwitterTab description with a userid gives a TabHTML whose url is the mobile url with
        // the userid appended.
        TabHTML tab = (TabHTML) AbstractTab.createTab(new JSONObject().put("id", "TwitterTab").put("userid", "harbourcity"));
        assertEquals("https://mobile.twitter.com/harbourcity", tab.getURL());
        // no userid, or an empty one: no tab
        assertNull(AbstractTab.createTab(new JSONObject().put("id", "TwitterTab")));
        assertNull(AbstractTab.createTab(new JSONObject().put("id", "TwitterTab").put("userid", "")));
    }
}
