package com.syvito.test.hi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Steps of the home, drawer and listing tests beside {@link Screens}: the home screen that
 * Screens.launch gives has no controller there, so it is paused and resumed here; and a page's
 * links are followed as a tap on them does (the page's WebViewClient gets the URL).
 */
public final class HIHomeSteps {

    private HIHomeSteps() {
    }

    private static Instrumentation instrumentation() {
        return ShadowInstrumentation.getInstrumentation();
    }

    /** The screen goes to the background (another one opens on top of it). */
    static void pause(Activity _a) {
        // Instrumentation drives the lifecycle of a screen that has no controller. idle then runs
        // anything the screen posted.
        instrumentation().callActivityOnPause(_a);
        Screens.idle();
    }

    /** The screen comes back to the front. */
    static void resume(Activity _a) {
        instrumentation().callActivityOnResume(_a);
        Screens.idle();
    }

    /** _top has finished: it goes away and the home screen below comes back. */
    static void backHome(Activity _top, Activity _home) {
        Screens.back(_top, _home);
        resume(_home);
    }

    /** The intent the last tap started (consumed), failing when there is none. */
    public static Intent started(Activity _a) {
        Screens.idle();
        Intent intent = shadowOf(_a).getNextStartedActivity();
        // The intent is taken off the shadow's queue, so a second call returns the next one or
        // fails.
        assertNotNull("nothing was started from " + _a.getClass().getSimpleName(), intent);
        return intent;
    }

    /** The HTML the web view shows (loaded as data). */
    static String page(WebView _webView) {
        // Only pages loaded with loadDataWithBaseURL are seen, not URLs loaded with loadUrl.
        return shadowOf(_webView).getLastLoadDataWithBaseURL().data;
    }

    /** The targets of the page's links, in page order. */
    static List<String> links(WebView _webView) {
        List<String> out = new ArrayList<>();
        // Only double-quoted href values are found.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(page(_webView));
        while (m.find()) out.add(m.group(1));
        return out;
    }

    /** Taps the page's link to _url: the page must hold it, and its client must take it over. */
    public static void tapLink(WebView _webView, String _url) {
        assertTrue("no link " + _url + " in " + links(_webView), links(_webView).contains(_url));
        WebViewClient client = shadowOf(_webView).getWebViewClient();
        // The client must return true: the app handles the link. A false would let the web view
        // load it itself.
        assertTrue(_url + " left to the web view", client.shouldOverrideUrlLoading(_webView, _url));
        Screens.idle();
    }

    /** How many tabs AbstractTab keeps in its list of every tab made. */
    static int allTabs() throws Exception {
        // This reads a private static list by name, so renaming the field breaks the count.
        Field f = Class.forName("com.syvito.android.AbstractTab").getDeclaredField("allTabs");
        f.setAccessible(true);
        return ((Collection<?>) f.get(null)).size();
    }
}
