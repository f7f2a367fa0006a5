/*
 * Checks the launcher's top list: the enabled tabs of the app's tab config, in order, each with a
 * title and an icon. It also checks that tabs needing the database are held back until
 * database-ready is announced. Expected titles are read straight from the tab JSON and shown
 * titles from the list adapter, so the two lists compare position by position. The header
 * slideshow is checked by comparing the top-left pixel of the bundle's slide images with what the
 * image views show, and by running its fade animations to their end. The last test checks that the
 * ad banner gets a request and hides without an ad key.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.BannerAdHolder;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.test.TestSupport;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * D1 through the launcher (the demo top list: its tabs with icons, the header slideshow) and D17
 * (the banner).
 */
@RunWith(RobolectricTestRunner.class)
public class TopListTest {

    /**
     * A tab counts as enabled unless its "enabled" key is false. A missing title adds null.
     */
    private static List<String> enabledTabTitles() {
        List<String> titles = new ArrayList<>();
        for (JSONObject tabd : ItemJSON.iterateJSONObject(App.instanceApp.getAppTabs()))
            if (ItemJSON.getBoolean(tabd, "enabled", true))
                titles.add(ItemJSON.getString(tabd, "title", null));
        return titles;
    }

    /**
     * The adapter's items are the tabs themselves, so each title comes from the tab, not from a
     * drawn row.
     */
    private static List<String> shownTitles(ActivityTopList _top) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = _top.uiListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((AbstractTab) adapter.getItem(i)).getTitle());
        return titles;
    }

    /** The colour of a (plain) slide image of the bundle. */
    private static int bundleColour(String _file) {
        // Decodes the slide from the bundle's "top" folder. The slides are plain colour, so the
        // pixel at (0,0) stands for the whole image.
        return BitmapFactory.decodeFile(DAB.instance.getPath("top", _file)).getPixel(0, 0);
    }

    private static Bitmap shown(ImageView _view) {
        Drawable d = _view.getDrawable();
        // Fails as an assertion, not a ClassCastException, when the view holds another drawable
        // type or none.
        assertTrue(d instanceof BitmapDrawable);
        return ((BitmapDrawable) d).getBitmap();
    }

    private static int shownColour(ImageView _view) {
        return shown(_view).getPixel(0, 0);
    }

    @Test
    public void topListShowsTheEnabledTabsWithIcons() throws Exception {
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        List<String> expected = enabledTabTitles();
        assertFalse(expected.contains("Winter Guide"));
        // 24 enabled tabs, with the disabled "Winter Guide" left out.
        assertEquals(24, expected.size());
        assertEquals(expected, shownTitles(top));

        ListAdapter adapter = top.uiListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, top.uiListView);
            assertEquals(expected.get(i), ((TextView) row.findViewById(R.id.title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            assertEquals(expected.get(i), View.VISIBLE, icon.getVisibility());
            assertNotNull(expected.get(i), shown(icon));
        }
        // the first rows are on the screen
        assertEquals("Welcome", TestSupport.texts(top.uiListView).get(0));
    }

    @Test
    public void tabsThatNeedTheDatabaseWaitForDatabaseReady() throws Exception {
        TestSupport.startData();
        // The private ready flag is cleared by reflection, so the top list is built as if the
        // database had not loaded.
        Field ready = AbstractDAB.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.setBoolean(DAB.instance, false);
        ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class).setup().get();
        List<String> early = shownTitles(top);
        assertTrue(early.contains("Welcome"));
        assertFalse(early.contains("Things to Do"));
        // Every tab shown before database-ready reports that it does not need the database.
        for (int i = 0; i < top.uiListView.getAdapter().getCount(); i++)
            assertFalse(((AbstractTab) top.uiListView.getAdapter().getItem(i)).needsDB());

        // PostHelper hands DatabaseReady to the screen's onPostDatabaseReady (under Robolectric a
        // receiver gets the sender's context, not the screen, so the test hands it on)
        ready.setBoolean(DAB.instance, true);
        // The database-ready intent is built by hand and passed straight to the screen's handler,
        // after the flag has been set back to true.
        Intent posted = new Intent(PostHelper.INTENT_POST).putExtra(PostHelper.IKEY_NOTIFICATION, PostHelper.NOTIFICATION_DATABASE_READY);
        top.onPostDatabaseReady(posted);
        assertEquals(enabledTabTitles(), shownTitles(top));
    }

    @Test
    public void headerSlideshowRunsTheBundleSlides() throws Exception {
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        int harbour = bundleColour("slide-harbour.png");
        // The two slides differ in colour, so the checks below can tell which slide each view
        // shows.
        assertNotEquals(harbour, bundleColour("slide-oldtown.png"));
        assertEquals(harbour, shownColour(top.slide_0));
        assertEquals(bundleColour("slide-oldtown.png"), shownColour(top.slide_1));
        assertEquals(bundleColour("slide-overlay.png"), shownColour(top.slide_overlay));

        // slide_1 fades in over slide_0, then out again, and so on
        Animation fadeIn = top.slide_1.getAnimation();
        assertTrue(fadeIn instanceof AlphaAnimation);
        assertEquals(1.0f, alphaAtEnd(fadeIn), 0.001f);
        // alphaAtEnd ran the fade-in to its end, which started the next animation, so the view now
        // holds a different one.
        Animation fadeOut = top.slide_1.getAnimation();
        assertNotSame(fadeIn, fadeOut);
        assertEquals(0.0f, alphaAtEnd(fadeOut), 0.001f);
        assertEquals(harbour, shownColour(top.slide_0));
    }

    /** Runs the animation to its end (which starts the next one) and gives its last alpha. */
    private static float alphaAtEnd(Animation _animation) {
        Transformation t = new Transformation();
        // A first frame at time 0 starts the animation and fixes its start time.
        _animation.getTransformation(0, t);
        // One millisecond past the end: with start 0, offset 0 and duration 1000, end is 1001.
        // This frame completes the animation and fires its end.
        long end = _animation.getStartTime() + _animation.getStartOffset() + _animation.getDuration() + 1;
        _animation.getTransformation(end, t);
        // Runs the main-thread work that the end posts, including the start of the next fade.
        ShadowLooper.idleMainLooper();
        return t.getAlpha();
    }

    @Test
    public void bannerGetsAnAdRequest() throws Exception {
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        AdView ad = (AdView) top.findViewById(R.id.admob_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The banner is shown and has been given an ad request.
        assertNotNull(ad.getLastAdRequest());

        // without an ad key the banner is hidden
        App.instanceApp.getD().put("adWhirlApplicationKey", "");
        // A new holder is created against the same screen after the ad key is emptied, and it
        // hides the banner.
        new BannerAdHolder().onCreate(top);
        assertEquals(View.GONE, ad.getVisibility());
    }
}
