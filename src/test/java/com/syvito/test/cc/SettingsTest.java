package com.syvito.test.cc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.syvito.clients.ActivityCCSettings;
import com.syvito.clients.CCBreakingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * C5: the Settings tab switches the breaking-news messages ("alerts") off: a breaking item then
 * still gets its alert dialog ("notifications" stays on) but no message; the switch is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void alertsSwitchedOffInSettingsShowNoMessage() throws Exception {
        Activity top = CCScreens.launch();
        ActivityCCSettings settings = (ActivityCCSettings) CCScreens.open(top, "Settings");
        assertTrue(settings.uiNotificationsToggleButton.isChecked());
        assertTrue(settings.uiAlertsToggleButton.isChecked());
        // One click turns alerts off. Notifications are not touched.
        settings.uiAlertsToggleButton.performClick();
        assertFalse(settings.uiAlertsToggleButton.isChecked());
        // The provider holds the switch as soon as the button is clicked, before the screen is
        // left.
        assertFalse(CCBreakingProvider.instance().getAlerts());
        assertTrue(CCBreakingProvider.instance().getNotifications());
        CCScreens.back();

        // a breaking item: the dialog, no message
        CCScreens.open(top, "News");
        // The breaking item still raises its dialog while alerts are off.
        AlertDialog alert = CCScreens.waitForDialog(0, 1);
        assertEquals("Water main break closes Main Street", shadowOf(alert).getMessage().toString());
        // The message would be a toast; none may have been shown.
        assertEquals(0, ShadowToast.shownToastCount());
        CCScreens.back();

        // the screen shows the switch as it was left
        ActivityCCSettings again = (ActivityCCSettings) CCScreens.open(top, "Settings");
        assertFalse(again.uiAlertsToggleButton.isChecked());
        assertTrue(again.uiNotificationsToggleButton.isChecked());
    }
}
