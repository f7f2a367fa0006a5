package com.syvito.test.cc;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syvito.android.R;
import com.syvito.clients.ActivityCCArticle;
import com.syvito.clients.ActivityCCFeed;
import com.syvito.clients.ActivityCCLogin;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C2 and C4: a free article shows its full text (from its content feed, through the bundle's
 * template) and can be shared; a subscribers-only article shows a teaser of four paragraphs with
 * the paper's note and a Login button, and after logging in the full text.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void aFreeArticleShowsInFullAndAPaidOneAfterLogin() throws Exception {
        Activity top = CCScreens.launch();
        ActivityCCFeed news = (ActivityCCFeed) CCScreens.open(top, "News");
        ListView list = (ListView) news.findViewById(R.id.list);
        // The feed is fetched from the local server; wait up to 15 s for exactly three rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 15000);

        // free: full text, title, authors joined
        list.performItemClick(null, 0, 0);
        ActivityCCArticle free = (ActivityCCArticle) CCScreens.next();
        String page = CCScreens.waitForPage(free.uiWebView, "Road repairs get the largest share.");
        assertTrue(page.contains("<h1>Council passes 2027 budget</h1>"));
        assertTrue(page.contains("Jane Doe, John Roe"));
        // Part of the paper's note, which appears only on the teaser.
        assertFalse(page.contains("pick up a copy"));
        assertEquals("Council passes 2027 budget", free.uiNavTitle.getText().toString());

        // Share: the title and the article's web address
        free.uiActionShareButton.performClick();
        Intent chooser = CCScreens.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I read 'Council passes 2027 budget': http://www.newspaper-one.example/news/council-budget",
            send.getStringExtra(Intent.EXTRA_TEXT));
        // Closes the article so the news list resumes and its list view can be tapped again.
        CCScreens.back();

        // paid, logged out: the first four paragraphs, the paper's note and Login
        list.performItemClick(null, 1, 1);
        ActivityCCArticle paid = (ActivityCCArticle) CCScreens.next();
        page = CCScreens.waitForPage(paid.uiWebView, "please pick up a copy of The Northfield Gazette");
        assertTrue(page.contains("<p>The province pays two thirds of the cost.</p>"));
        // The paragraph after the fourth, cut from the teaser.
        assertFalse(page.contains("Local fundraising covers the rest."));
        assertEquals(View.VISIBLE, paid.uiActionLoginButton.getVisibility());

        // Login: a wrong password is refused, the subscriber's is taken and the screen closes
        paid.uiActionLoginButton.performClick();
        ActivityCCLogin login = (ActivityCCLogin) CCScreens.next();
        login.uiUserEditText.setText("reader@newspaper-one.example");
        login.uiPasswordEditText.setText("wrong");
        login.uiLoginButton.performClick();
        // The button coming back on marks the end of the refused attempt; the screen must still be
        // open.
        TestSupport.waitFor(() -> login.uiLoginButton.isEnabled(), 15000);
        assertFalse(login.isFinishing());
        login.uiPasswordEditText.setText("reader123");
        login.uiLoginButton.performClick();
        TestSupport.waitFor(login::isFinishing, 15000);
        // Removes the finished login screen, so the paid article resumes and has to reload its
        // page.
        CCScreens.back();

        // back on the article: the full text, no Login
        page = CCScreens.waitForPage(paid.uiWebView, "The hospital board votes on the plan in January.");
        assertTrue(page.contains("Local fundraising covers the rest."));
        assertFalse(page.contains("pick up a copy"));
        assertEquals(View.GONE, paid.uiActionLoginButton.getVisibility());
    }
}
