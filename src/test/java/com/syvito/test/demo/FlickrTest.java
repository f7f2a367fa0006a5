/*
 * Drives a Flickr sign-in and sign-out the way a user would, from the Settings list to the Flickr
 * screen. The sign-in dialog's WebView page is followed by hand: the test opens its URL, reads the
 * 302 redirect, and passes the callback URL to the page's WebViewClient. After sign-in, the test
 * checks that the screen's labels, a fresh FlickrHelper and the Settings rows all show the
 * session, and that logging out clears all three. The Settings ListView is read again through
 * Nav.rows after each step, so its rows show the state at that moment.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.android.ActivitySMFlickr;
import com.syvito.android.FlickrDialog;
import com.syvito.android.R;
import com.syvito.android.helper.FlickrHelper;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** D10: signing in to Flickr from the settings tab, and out again. */
@RunWith(RobolectricTestRunner.class)
public class FlickrTest {

    @Test
    public void logInToFlickrAndOutAgain() throws Exception {
        // Nav.open taps the top list's "Settings" row and starts the screen that the row asks for;
        // R.id.list is that screen's list.
        ListView settings = Nav.open(WebTabsTest.launch(), "Settings").findViewById(R.id.list);
        assertEquals(Arrays.asList("Comment|Configured", "Flickr|Not configured"), Nav.rows(settings));
        TestSupport.tap(settings, "Flickr");
        ActivitySMFlickr flickr = (ActivitySMFlickr) Nav.next();
        assertEquals("Not logged in", flickr.identity.getText().toString());
        assertEquals("Login to flickr", flickr.loginout.getText().toString());

        flickr.loginout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FlickrDialog);
        // The WebView is taken as the first child of the dialog's content root, so this cast fails
        // if the dialog lays out anything else first.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // the sign-in page sends the browser to the app's callback with a frob
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // With redirects not followed, the test sees the 302 itself and can read its Location
        // header.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String callback = c.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("syvito://sm-callback?frob="));
        // Returning true means the client took the callback URL instead of letting the WebView
        // load it, and the next check expects that to have closed the dialog.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
        assertFalse(dialog.isShowing());

        // The login finishes asynchronously after the callback, so the test polls the label for up
        // to 20000 ms instead of asserting at once.
        TestSupport.waitFor(() -> flickr.identity.getText().toString().equals("Logged in as democity"), 20000);
        assertEquals("Logout from flickr", flickr.loginout.getText().toString());
        // A newly made FlickrHelper still reports the user, so the login outlives the screen's own
        // state.
        assertEquals("democity", new FlickrHelper().getUserName());
        assertEquals(Arrays.asList("Comment|Configured", "Flickr|Configured"), Nav.rows(settings));

        // Logout is asserted without waiting, so its effects must be in place as soon as
        // performClick returns.
        flickr.loginout.performClick();
        assertEquals("Not logged in", flickr.identity.getText().toString());
        assertEquals("Login to flickr", flickr.loginout.getText().toString());
        assertFalse(new FlickrHelper().isSessionValid());
        assertEquals(Arrays.asList("Comment|Configured", "Flickr|Not configured"), Nav.rows(settings));
    }
}
