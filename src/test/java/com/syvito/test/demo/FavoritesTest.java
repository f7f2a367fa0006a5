/*
 * Robolectric tests for favourites. They are marked through a location's menu or through
 * AnnotationManager, listed on the Favorites tab, and kept in a file at ANNOTAIONS_PATH. Each test
 * relaunches the app or restarts the data partway through, then checks that the marks read back
 * from that file match what was set before the restart.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AnnotationManager;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** D5: favourites, marked on a location's screen, listed by the Favorites tab, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void twoFavouritesSurviveARestart() throws Exception {
        // The controller is kept so the top activity can be paused and resumed once the location's
        // screen closes.
        ActivityController<? extends Activity> c = Nav.launch();
        Activity top = c.get();
        Nav.choose(Nav.location(top, "Where to Eat", "Restaurants", "The Lobster Pot"), "Add to Favorites");
        // the location's screen closes and the top list goes on to the Favorites tab
        c.pause().resume();
        assertSame(AbstractTab.tabFavorites, AbstractTab.getCurrentTab());
        // At this point the Favorites tab lists only the first favourite.
        assertEquals(Arrays.asList("The Lobster Pot"), Nav.titles(Nav.list(Nav.next())));
        Nav.choose(Nav.location(top, "Things to Do", "Things to Do", "Museums & Galleries", "Harbour Maritime Museum"), "Add to Favorites");

        // A fresh launch must still list both favourites, in this order.
        top = Nav.launch().get();
        assertEquals(Arrays.asList("Harbour Maritime Museum", "The Lobster Pot"), Nav.titles(Nav.list(Nav.open(top, "Favorites"))));
    }

    /** The favourites file outlives the app's data and memory; a removed favourite stays removed. */
    @Test
    public void favouritesFileOutlivesARestart() throws Exception {
        TestSupport.startData();
        Location hotel = LocationManager.instance().findLocationWithGUID("2738fe968f2c696d7ea0bcbfbccec1f5");
        Location inn = LocationManager.instance().findLocationWithGUID("7324ee6165115fc8ce3ae4e7f7dfc187");
        AnnotationManager.instance().setFavorite(hotel, true);
        // The inn is marked and then unmarked, so the restart can show that a removal is saved
        // too.
        AnnotationManager.instance().setFavorite(inn, true);
        AnnotationManager.instance().setFavorite(inn, false);
        File file = new File(AbstractDAB.ANNOTAIONS_PATH);
        // The file already holds the hotel's GUID before any restart.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("2738fe968f2c696d7ea0bcbfbccec1f5"));

        // Restarting the data reloads the favourites from the file: the hotel is still marked and
        // the inn is not.
        TestSupport.startData();
        assertTrue(file.isFile());
        assertTrue(LocationManager.instance().findLocationWithGUID("2738fe968f2c696d7ea0bcbfbccec1f5").isFavorite());
        assertFalse(LocationManager.instance().findLocationWithGUID("7324ee6165115fc8ce3ae4e7f7dfc187").isFavorite());
    }
}
