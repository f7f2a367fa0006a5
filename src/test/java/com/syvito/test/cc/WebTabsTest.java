/*
 * Opens two web-backed tabs from the start screen. For each it checks the URL the web view was
 * told to load. For the news-tip form it also fetches that URL directly, as a browser would, and
 * posts a filled form back, checking what the stub server recorded.
 */
package com.syvito.test.cc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvito.android.ActivityExternalWeb;
import com.syvito.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * C6 and C7: "Submit a News Tip" opens the paper's news-tip form (App.submitNewsURL) in the web
 * screen, and the form posts a tip; "E-Edition" (a CCHTML tab) opens the page of its url.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    @Test
    public void theTipFormLoadsAndTakesATipAndTheHtmlTabShowsItsPage() throws Exception {
        Activity top = CCScreens.launch();
        ActivityExternalWeb tip = (ActivityExternalWeb) CCScreens.open(top, "Submit a News Tip");
        // The shadow records the last URL handed to the web view, so this needs no real page load.
        String url = shadowOf(tip.uiWebView).getLastLoadedUrl();
        assertEquals("http://dev.newspaper-one.example/app/newstip.php?pub=gdr", url);

        // what the web view gets there: the form; sending it posts the tip
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentType().startsWith("text/html"));
        String form;
        try (InputStream in = get.getInputStream()) {
            // The whole body is read as UTF-8 so the form markup can be matched as plain
            // substrings.
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(form.contains("<form id=\"newstip\" method=\"post\" action=\"/app/newstip.php\">"));
        assertTrue(form.contains("name=\"pub\" value=\"gdr\""));
        // Resolving the absolute path against the tip URL keeps its host but drops its query
        // string.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), "/app/newstip.php").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // The body is URL-encoded: "+" stands for a space and %40 for "@", and phone is sent
            // empty.
            out.write("pub=gdr&name=Pat+Reader&email=pat%40example.com&phone=&tip=A+new+bakery+opens+on+Mill+Road".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        List<LocalServer.Post> tips = LocalServer.posts("dev.newspaper-one.example", "/app/newstip.php");
        // Exactly one post must be recorded under this host and path, the one just sent.
        assertEquals(1, tips.size());
        assertEquals("gdr", tips.get(0).fields.get("pub"));
        // The expected text has spaces, so the recorded field holds the decoded value, not the "+"
        // form.
        assertEquals("A new bakery opens on Mill Road", tips.get(0).fields.get("tip"));
        CCScreens.back();

        // the CCHTML tab: its url
        ActivityExternalWeb edition = (ActivityExternalWeb) CCScreens.open(top, "E-Edition");
        // The HTML tab gets no fetch check; only the URL handed to its web view is compared.
        assertEquals("http://www.newspaper-one.example/e-edition/", shadowOf(edition.uiWebView).getLastLoadedUrl());
    }
}
