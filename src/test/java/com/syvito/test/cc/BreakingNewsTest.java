package com.syvito.test.cc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvito.clients.ActivityCCBreaking;
import com.syvito.clients.ActivityCCFeed;
import com.syvito.clients.CCBreakingProvider;
import com.syvito.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * C3: once a news list has been opened the breaking-news feed is polled; an unseen item shows the
 * "News Alert" dialog over the news screen, and View opens the item. An item once shown is not
 * alerted again when the feed changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {

    /**
     * The paper's host, which the local server answers for.
     */
    static final String HOST = "www.newspaper-one.example";

    @Test
    public void anUnseenBreakingItemIsAlertedOnceAndViewOpensIt() throws Exception {
        Activity top = CCScreens.launch();
        assertTrue(CCScreens.open(top, "Sports") instanceof ActivityCCFeed);
        // The first dialog of the run, allowing at most one simulated minute of polling.
        AlertDialog alert = CCScreens.waitForDialog(0, 1);
        assertEquals("News Alert", shadowOf(alert).getTitle().toString());
        assertEquals("Water main break closes Main Street", shadowOf(alert).getMessage().toString());
        // alerts are on: a message too
        assertEquals(1, ShadowToast.shownToastCount());

        // View: the breaking item, full text from its content feed
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's request to start the item be recorded before next() reads it.
        CCScreens.idle();
        ActivityCCBreaking breaking = (ActivityCCBreaking) CCScreens.next();
        String page = CCScreens.waitForPage(breaking.uiWebView, "Use Mill Road instead.");
        assertTrue(page.contains("Water main break closes Main Street"));
        assertEquals("Water main break closes Main Street", breaking.uiNavTitle.getText().toString());
        CCScreens.back();

        // the feed gains a second item: the next poll alerts only that one
        LocalServer.put(HOST, "/appfeed?sect=bn", CCScreens.breakingFeed(
            CCScreens.breakingEntry("gdr-bn2", "School buses delayed by fog", "2026-12-11T16:45:00Z"),
            CCScreens.breakingEntry("gdr-bn1", "Water main break closes Main Street", "2026-12-11T15:30:00Z")));
        // gdr-bn1 was already shown, so two minutes may give exactly one new dialog, for gdr-bn2.
        List<AlertDialog> alerts = CCScreens.waitForDialogs(CCScreens.dialogCount(), 2);
        assertEquals(1, alerts.size());
        assertEquals("School buses delayed by fog", shadowOf(alerts.get(0)).getMessage().toString());

        // a broken answer keeps the items, and the polling goes on to the next item
        LocalServer.put(HOST, "/appfeed?sect=bn", "<html><body>502 Bad Gateway</body></html>");
        // A full minute against a non-feed answer must show no dialog and keep both items.
        assertTrue(CCScreens.waitForDialogs(CCScreens.dialogCount(), 1).isEmpty());
        assertEquals(2, CCBreakingProvider.instance().getItems().size());
        LocalServer.put(HOST, "/appfeed?sect=bn", CCScreens.breakingFeed(
            CCScreens.breakingEntry("gdr-bn3", "Bridge reopens", "2026-12-11T17:30:00Z"),
            CCScreens.breakingEntry("gdr-bn2", "School buses delayed by fog", "2026-12-11T16:45:00Z")));
        // Only gdr-bn3 is new; gdr-bn2, already alerted, must not come first.
        assertEquals("Bridge reopens", shadowOf(CCScreens.waitForDialog(CCScreens.dialogCount(), 2)).getMessage().toString());
    }
}
