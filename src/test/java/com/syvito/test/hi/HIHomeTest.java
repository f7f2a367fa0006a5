/*
 * Walks every button of the home screen in two configurations: the default phone one, and a
 * w600dp-h960dp qualifier that selects the tablet layout. Each test first proves which layout was
 * inflated, using the Play button's width in pixels, and then hands the home to walkButtons.
 * walkButtons uses open for buttons whose screen is built and inspected, stepping back to the home
 * after each so every click starts from it. It uses started for buttons that only need their
 * intent checked. Both helpers consume intents from the home's shadow, so each check sees only its
 * own click.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;

import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.clients.ActivityHIWhatsOn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * H1: each button of the home screen opens its screen, on the phone and on the tablet layout.
 */
@RunWith(RobolectricTestRunner.class)
public class HIHomeTest {

    @Test
    public void phoneHomeButtonsOpenTheirScreens() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        // Layout params hold pixels, so the expected dp width is scaled by density and rounded. At
        // density 1.5, 64dp gives 96px; at density 1, it gives 64.
        float density = home.getResources().getDisplayMetrics().density;
        assertEquals("phone layout", Math.round(64 * density), home.uiPlayImageButton.getLayoutParams().width);
        walkButtons(home);
    }

    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void tabletHomeButtonsOpenTheirScreens() throws Exception {
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        float density = home.getResources().getDisplayMetrics().density;
        // Passes only when the qualifier picked the tablet layout. At density 1.5, 120dp gives
        // 180px, which cannot equal the phone's 96.
        assertEquals("tablet layout", Math.round(120 * density), home.uiPlayImageButton.getLayoutParams().width);
        walkButtons(home);
    }

    private static void walkButtons(ActivityHIHome2014 _home) {
        ActivityHIListings play = open(_home, _home.uiPlayImageButton, ActivityHIListings.class);
        assertEquals("Play", play.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Catseye Beach Watersports", "Hamilton Island Golf Club", "Wildlife Park"), Screens.rowLines(play.uiListView));
        Screens.back(play, _home);

        // the Stay button shows the "Sleep" theme
        ActivityHIListings stay = open(_home, _home.uiStayImageButton, ActivityHIListings.class);
        assertEquals("Sleep", stay.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Beach Club Resort", "Palm Bungalows", "Reef View Hotel"), Screens.rowLines(stay.uiListView));
        Screens.back(stay, _home);

        ActivityHIListings poi = open(_home, _home.uiPointsOfInterestImageButton, ActivityHIListings.class);
        assertEquals("Points of Interest", poi.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Chapel by the Sea", "Marina Village", "Passage Peak Lookout"), Screens.rowLines(poi.uiListView));
        Screens.back(poi, _home);

        // themes with subthemes list them
        ActivityHIThemes food = open(_home, _home.uiFoodAndWineImageButton, ActivityHIThemes.class);
        assertEquals("Food and Wine", food.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Restaurants", "Bars & Cafes"), Screens.rowLines(food.uiListView));
        Screens.back(food, _home);

        ActivityHIThemes tours = open(_home, _home.uiAudioToursImageButton, ActivityHIThemes.class);
        assertEquals("Audio Tours", tours.uiNavTitle.getText().toString());
        assertEquals(Arrays.asList("Marina Village Walk", "Passage Peak Trail"), Screens.rowLines(tours.uiListView));
        Screens.back(tours, _home);

        ActivityHIMain around = open(_home, _home.uiGettingAroundImageButton, ActivityHIMain.class);
        assertEquals("Getting Around", around.uiNavTitle.getText().toString());
        // Only the count is checked here; the eleven titles are checked in order in
        // HIGettingAroundTest.
        assertEquals(11, around.uiListView.getAdapter().getCount());
        Screens.back(around, _home);

        ActivityHIWeb social = open(_home, _home.uiSocialMediaImageButton, ActivityHIWeb.class);
        assertEquals("Social Media", social.uiNavTitle.getText().toString());
        // The home button opens the social media web page directly, while the drawer entry goes
        // through a one-row menu first.
        assertEquals("http://resort2015.mobileguide.example/social_media", shadowOf(social.uiWebView).getLastLoadedUrl());
        Screens.back(social, _home);

        ActivityHIWeb weather = open(_home, _home.uiWeatherImageButton, ActivityHIWeb.class);
        assertEquals("Weather", weather.uiNavTitle.getText().toString());
        // The weather screen loads its page by URL. getLastLoadedUrl therefore holds it, not any
        // HTML loaded as data.
        assertEquals("http://resort2014.mobileguide.example/en/weather/", shadowOf(weather.uiWebView).getLastLoadedUrl());
        Screens.back(weather, _home);

        // the bus and what's on screens are tested with their own jobs: here only that they open
        assertEquals(ActivityHIBus.class.getName(), started(_home, _home.uiBusImageButton).getComponent().getClassName());
        assertEquals(ActivityHIWhatsOn.class.getName(), started(_home, _home.uiWhatsOnImageButton).getComponent().getClassName());

        // This button starts an ACTION_VIEW on a vnd.youtube URI, which leaves the app instead of
        // opening one of its screens.
        Intent video = started(_home, _home.uiVirtualRealityImageButton);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:lTA9cLJ0J9U", video.getDataString());
    }

    /**
     * Clicks the button and takes the screen that the home started, typed as _screen. It fails,
     * naming the class, when that screen is already finishing after setup.
     */
    private static <T extends Activity> T open(Activity _home, ImageButton _button, Class<T> _screen) {
        _button.performClick();
        T screen = Screens.next(_home, _screen);
        assertFalse(_screen.getSimpleName() + " gave up", screen.isFinishing());
        return screen;
    }

    /**
     * Like HIHomeSteps.started, but with the click included. Idling first lets the click's posted
     * work record the intent before it is read and consumed.
     */
    private static Intent started(Activity _home, ImageButton _button) {
        _button.performClick();
        Screens.idle();
        Intent intent = shadowOf(_home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
