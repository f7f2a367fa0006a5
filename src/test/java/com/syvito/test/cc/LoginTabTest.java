/*
 * Drives the Subscriber Login screen through one sign-in and one sign-out. At each step it checks
 * the screen's widgets, the form the stub server received and the shared login provider. The
 * provider keeps the session between screen instances.
 */
package com.syvito.test.cc;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.syvito.clients.ActivityCCLogin;
import com.syvito.clients.CCLoginProvider;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C4: the Subscriber Login tab signs a subscriber in with the paper's sign-in service (kept in a
 * session) and out again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTabTest {

    @Test
    public void theLoginTabLogsInAndOut() throws Exception {
        Activity top = CCScreens.launch();
        ActivityCCLogin login = (ActivityCCLogin) CCScreens.open(top, "Subscriber Login");
        assertEquals("Subscribers: please log in", login.uiStatusTextView.getText().toString());
        assertEquals(View.GONE, login.uiLogoutButton.getVisibility());
        login.uiUserEditText.setText("reader@newspaper-one.example");
        login.uiPasswordEditText.setText("reader123");
        login.uiLoginButton.performClick();
        // Login goes through a request to the stub server, so the test waits up to 15 seconds for
        // the screen to start finishing before it reads the recorded post.
        TestSupport.waitFor(login::isFinishing, 15000);
        // The first post recorded for the login path must carry the typed user name in its "user"
        // field.
        assertEquals("reader@newspaper-one.example",
            LocalServer.posts("www.newspaper-one.example", "/app/login").get(0).fields.get("user"));
        assertTrue(CCLoginProvider.instance().isLoggedIn());
        CCScreens.back();

        // This is a new screen instance, so its "Logged in as" text and hidden login button can
        // only come from the provider's kept session.
        ActivityCCLogin again = (ActivityCCLogin) CCScreens.open(top, "Subscriber Login");
        assertEquals("Logged in as reader@newspaper-one.example", again.uiStatusTextView.getText().toString());
        assertEquals(View.GONE, again.uiLoginButton.getVisibility());
        again.uiLogoutButton.performClick();
        // Logout is checked with no wait, so it must change the provider and the screen at once.
        assertFalse(CCLoginProvider.instance().isLoggedIn());
        assertEquals("Subscribers: please log in", again.uiStatusTextView.getText().toString());
        assertEquals(View.VISIBLE, again.uiLoginButton.getVisibility());
    }
}
