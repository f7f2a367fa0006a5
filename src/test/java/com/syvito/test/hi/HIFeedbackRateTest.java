/*
 * Drives the home screen's drawer through its Feedback, Rate this App, Social Media and Search
 * entries under Robolectric, and checks what each one starts. Feedback and Rate are checked by
 * reading the intents the home recorded through its shadow. Social Media and Search are followed
 * screen by screen, and each new screen is taken from the one that started it. The search step
 * types a query into the list tab, clicks search, and then waits through TestSupport.waitFor until
 * an expected row appears, because the result list is not filled at once.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * H10: the drawer's Feedback, Rate this App, Social Media and Search entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HIFeedbackRateTest {

    @Test
    public void sendFeedbackAndRate() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        home.uiOpenCloseButton.performClick();

        // Feedback: an e-mail to the resort, with what helps them
        Screens.tapRow(home.uiDrawerListView, "Feedback");
        // getNextStartedActivity consumes the recorded intent, so this reads what the Feedback tap
        // produced. The app wraps the mail in a chooser, so the send intent itself is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type limits the chooser to mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"feedback@resort.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The version code must be followed by a newline, so a longer number that merely starts
        // with it does not match. The text is passed as the message so that a failure shows the
        // whole body.
        assertTrue(text, text.contains("App Version: " + DAB.instance.getPackageVersionCode() + "\n"));
        assertTrue(text, text.contains("VERSION.RELEASE: "));

        // Rate this App: the rating prompt, whose Rate opens the app's store page
        Screens.tapRow(home.uiDrawerListView, "Rate this App");
        // The prompt is read as the latest alert dialog, so no other dialog may open between the
        // tap and this line.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Example Isle", shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the store intent is read; the chooser was already
        // consumed, so the next intent is the store one.
        Screens.idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
    }

    @Test
    public void socialMediaAndSearch() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();

        // Social Media: a menu with the resort's social media page
        Screens.tapRow(home.uiDrawerListView, "Social Media");
        // Unlike the home button, the drawer's Social Media entry first opens a one-row menu
        // screen rather than the web page.
        ActivityHIMain social = Screens.next(home, ActivityHIMain.class);
        assertEquals("Social Media", social.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Social Media"), Screens.rowLines(social.uiListView));
        Screens.tapRow(social.uiListView, 0);
        ActivityHIWeb web = Screens.next(social, ActivityHIWeb.class);
        assertEquals("http://resort2015.mobileguide.example/social_media", shadowOf(web.uiWebView).getLastLoadedUrl());
        Screens.back(web, social);
        social.finish();
        Screens.back(social, home);

        // Search: the app's full-text search over the listings
        Screens.tapRow(home.uiDrawerListView, "Search");
        // The search screen is a TabActivity whose list tab holds an intent. The test builds that
        // tab's activity itself, from the class named in the intent's component and with the same
        // intent, rather than relying on the TabHost to start it.
        ActivityLocationsTab tabs = Screens.next(home, ActivityLocationsTab.class);
        TabHost.TabSpec spec = shadowOf(((TabActivity) tabs).getTabHost()).getSpecByTag("tab_list");
        Activity list = Robolectric.buildActivity(Class.forName(shadowOf(spec).getContentAsIntent().getComponent().getClassName())
                .asSubclass(Activity.class), shadowOf(spec).getContentAsIntent()).setup().get();
        ((EditText) list.findViewById(R.id.uiSearchEditText)).setText("reef");
        list.findViewById(R.id.uiSearchButton).performClick();
        ListView results = list.findViewById(R.id.uiListView);
        TestSupport.waitFor(() -> Screens.rowLines(results).toString().contains("Reef View Hotel"), 15000);
        List<String> rows = Screens.rowLines(results);
        // The hotel and the grill come from different themes, so one query returns listings across
        // themes.
        assertTrue(rows.toString(), rows.toString().contains("Reef Grill"));

        // a hit opens the listing's own HI page
        Screens.tapRow(results, "Reef Grill");
        // The hit is started by the list activity built above, so that activity, not tabs, is
        // passed to Screens.next.
        ActivityHIDetail grill = Screens.next(list, ActivityHIDetail.class);
        assertEquals("Reef Grill", grill.uiNavTitle.getText().toString());
    }
}
