package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.clients.ActivityHIAnnouncements;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIMap;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * H1: the drawer of every screen. A pick on the home screen opens its screen at once; a pick on
 * any other screen finishes the screens above the home, and the home opens it when it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class HIDrawerTest {

    @Test
    public void drawerMovesBetweenScreensThroughHome() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        assertEquals(Arrays.asList("Home", "Announcements", "Special Offers", "Map", "Social Media", "Search", "Rate this App", "Feedback"),
                Screens.rowLines(home.uiDrawerListView));
        // the entries' words are readable on the drawer's colour
        TextView entry = home.uiDrawerListView.getAdapter().getView(0, null, home.uiDrawerListView).findViewById(R.id.title);
        // The contrast ratio is (lighter luminance + 0.05) / (darker + 0.05), and 4.5 is the usual
        // floor for body text. For example, white on black gives 1.05 / 0.05 = 21.
        double text = Color.luminance(entry.getCurrentTextColor()), back = Color.luminance(((ColorDrawable) home.uiDrawerListView.getBackground()).getColor());
        assertTrue("contrast", (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);

        // on the home screen the pick opens its screen
        Screens.tapRow(home.uiDrawerListView, "Announcements");
        // The home goes to the background as the picked screen opens over it, so its later resume
        // follows the same lifecycle a device would.
        HIHomeSteps.pause(home);
        ActivityHIAnnouncements announcements = Screens.next(home, ActivityHIAnnouncements.class);

        // elsewhere the screen finishes, and the resumed home opens the pick
        Screens.tapRow(announcements.uiDrawerListView, "Map");
        assertTrue(announcements.isFinishing());
        // A screen other than the home starts nothing itself. The pick waits until the home
        // resumes.
        assertNull(shadowOf(announcements).getNextStartedActivity());
        // Resuming the home is what opens the pending pick, so this must come before Screens.next.
        HIHomeSteps.backHome(announcements, home);
        HIHomeSteps.pause(home);
        ActivityHIMap map = Screens.next(home, ActivityHIMap.class);
        assertFalse(map.isFinishing());

        // two screens above the home: both finish on the way down
        HIHomeSteps.backHome(map, home);
        home.uiGettingAroundImageButton.performClick();
        HIHomeSteps.pause(home);
        ActivityHIMain around = Screens.next(home, ActivityHIMain.class);
        Screens.tapRow(around.uiListView, "Golf Buggy Rental");
        ActivityHIDetail detail = Screens.next(around, ActivityHIDetail.class);
        Screens.tapRow(detail.uiDrawerListView, "Special Offers");
        // The top screen finishes first. The screen below must then finish in turn when it comes
        // back, again without starting anything.
        assertTrue(detail.isFinishing());
        Screens.back(detail, around);
        assertTrue(around.isFinishing());
        assertNull(shadowOf(around).getNextStartedActivity());
        HIHomeSteps.backHome(around, home);
        HIHomeSteps.pause(home);
        ActivityHIListings offers = Screens.next(home, ActivityHIListings.class);
        assertEquals("Special Offers", offers.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Spa Day Offer", "Sunset Cruise 2-for-1"), Screens.rowLines(offers.uiListView));

        // "Home" brings the home screen back instead of stacking another one
        Screens.tapRow(offers.uiDrawerListView, "Home");
        assertTrue(offers.isFinishing());
        HIHomeSteps.backHome(offers, home);
        Intent again = HIHomeSteps.started(home);
        assertEquals(ActivityHIHome2014.class.getName(), again.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP reuses the running home, which is handed the intent, instead
        // of pushing a second home.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // nothing is left pending: the next resume of the home opens nothing
        HIHomeSteps.resume(home);
        // The pick is opened once and then cleared, so a later resume finds nothing pending.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loadingDialogGoesWhenTheDataIsReady() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        // on a device the data takes a while: the screen shows before it is ready, then hears it
        // is loading (here it loads before the screen shows, so its state is set)
        dataReady(false);
        HIHomeSteps.pause(home);
        HIHomeSteps.resume(home);
        home.onPostDatabaseLoading(new Intent(PostHelper.INTENT_POST));
        dataReady(true);
        home.onPostDatabaseReady(new Intent(PostHelper.INTENT_POST));
        Screens.idle();
        // Every dialog ever shown is checked, not only the latest, so no loading dialog may be
        // left up.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("a dialog stays", d.isShowing());
    }

    /**
     * This writes the private ready flag on the single DAB.instance that the screens read. The
     * test sets it back to true before it ends.
     */
    private static void dataReady(boolean _ready) throws Exception {
        Field f = AbstractDAB.class.getDeclaredField("ready");
        f.setAccessible(true);
        f.setBoolean(DAB.instance, _ready);
    }
}
