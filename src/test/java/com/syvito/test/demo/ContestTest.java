/*
 * Robolectric tests for the contest screen, opened from the web tabs as "Win a Weekend". The
 * screen shows its rules in a web view, and its entry field posts an address to a local stub
 * server only after a "Confirm Entry" dialog is accepted. The helpers read the newest dialog and
 * the posts the stub server has recorded, so each assertion sees the state after the latest click.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syvito.android.R;
import com.syvito.clients.ActivityPSContest;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** D11: the contest tab's rules page and entry (the airport tab is in WebTabsTest). */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

    private static final String RULES = "https://m.tourism-app.example/data/contest.html";

    /**
     * Robolectric keeps track of the newest AlertDialog, so each call after a click returns the
     * dialog that click opened.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * String.valueOf turns a missing message into "null" instead of throwing, so this can be
     * polled inside waitFor before the dialog exists.
     */
    private static String message(AlertDialog _dialog) {
        return String.valueOf(shadowOf(_dialog).getMessage());
    }

    /**
     * Lists the entries the stub server has received at the sweeps path; it stays empty until an
     * entry is confirmed.
     */
    private static List<LocalServer.Post> entries() {
        return LocalServer.posts("tourism-app.example", "/m/sweeps");
    }

    @Test
    public void entryIsConfirmedPostedAndThanked() throws Exception {
        ActivityPSContest contest = (ActivityPSContest) Nav.open(WebTabsTest.launch(), "Win a Weekend");
        String rules = shadowOf((android.webkit.WebView) contest.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(RULES, rules);
        assertTrue(WebTabsTest.page(rules).contains("One entry per e-mail address"));

        ((EditText) contest.findViewById(R.id.email)).setText("visitor@example.com");
        contest.findViewById(R.id.submit).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Confirm Entry", shadowOf(confirm).getTitle().toString());
        // The submit click alone only asks for confirmation, so nothing may have been posted yet.
        assertTrue(entries().isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The post and its thank-you dialog happen asynchronously, so poll for up to ten seconds
        // rather than asserting at once.
        TestSupport.waitFor(() -> message(dialog()).equals("Thank you for entering the contest"), 10000);
        assertEquals(1, entries().size());
        assertEquals("visitor@example.com", entries().get(0).fields.get("email"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Acknowledging the thanks closes the contest screen.
        TestSupport.waitFor(contest::isFinishing, 1000);
    }

    @Test
    public void invalidEMailGetsItsDialogAndEnterSubmits() throws Exception {
        ActivityPSContest contest = (ActivityPSContest) Nav.open(WebTabsTest.launch(), "Win a Weekend");
        EditText email = contest.findViewById(R.id.email);
        // Covers empty input, no "@", no domain, no dot in the domain, an embedded space and a
        // one-letter ending; each must raise the same error dialog.
        for (String bad : new String[] {"", "visitor", "visitor@", "visitor@example", "a visitor@example.com", "visitor@example.c"}) {
            email.setText(bad);
            contest.findViewById(R.id.submit).performClick();
            assertEquals(bad, "Error", shadowOf(dialog()).getTitle().toString());
            assertEquals(bad, "Invalid email address", message(dialog()));
            // Dismiss the error so the next iteration's dialog is the newest one.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        // Enter in the e-mail field submits as the button does
        email.setText("visitor@example.com");
        email.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Confirm Entry", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        // Cancelling with the negative button must leave the stub server without any entry.
        assertTrue(entries().isEmpty());
    }
}
