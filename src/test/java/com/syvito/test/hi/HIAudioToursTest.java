package com.syvito.test.hi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHITours;
import com.syvito.clients.HIDownloadProvider;
import com.syvito.common.PostHelper;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * H9: the audio tours' media are downloaded from the server over WiFi when the data is ready, the
 * tours say so, and a tour stop then plays its downloaded copy.
 */
@RunWith(RobolectricTestRunner.class)
public class HIAudioToursTest {

    /**
     * The audio links in the tour stops point here; FILES are the media the tours use.
     */
    private static final String AUDIO = "http://hamiltonisland2015.cityguide.example/audio/";
    private static final String[] FILES = {"yacht-club.mp3", "marina-boardwalk.mp3", "harbour-lookout.mp3", "trailhead.mp3",
        "passage-peak-summit.mp3"};

    /**
     * The WiFi network shows as connected or not; downloads depend on it.
     */
    private static void wifi(boolean _connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                _connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                _connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void audioToursDownloadOverWiFiAndPlayFromTheDevice() throws Exception {
        wifi(true);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        dataReady(home);
        HIDownloadProvider downloads = HIDownloadProvider.instance();
        // All five are known as soon as the data is ready, before any has been downloaded.
        assertEquals(FILES.length, downloads.available());
        // Downloads run in the background; up to 20 s for all five.
        TestSupport.waitFor(() -> downloads.downloaded() == FILES.length, 20000);
        for (String f : FILES) {
            String local = downloads.fileURLForAudioURL(AUDIO + f);
            assertNotNull(f, local);
            assertArrayEquals(f, Files.readAllBytes(new File("stubs/server/www/hamiltonisland2015.cityguide.example/audio/" + f).toPath()),
                    Files.readAllBytes(new File(Uri.parse(local).getPath()).toPath()));
        }

        home.uiAudioToursImageButton.performClick();
        ActivityHIThemes themes = Screens.next(home, ActivityHIThemes.class);
        // The themes screen tells with a dialog that all are downloaded.
        assertEquals("Audio Tours Downloaded", dialogTitle());

        // a stop's audio link plays the copy on the device (the player knows no other source)
        String local = downloads.fileURLForAudioURL(AUDIO + "yacht-club.mp3");
        // ShadowMediaPlayer plays only sources with registered info: 60000 ms long, no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(local)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Screens.tapRow(themes.uiListView, "Marina Village Walk");
        ActivityHITours walk = Screens.next(themes, ActivityHITours.class);
        Screens.tapRow(walk.uiListView, "Yacht Club");
        ActivityHIDetail stop = Screens.next(walk, ActivityHIDetail.class);
        tapLink(stop.uiWebView, AUDIO + "yacht-club.mp3");
        // The first tap on the link starts the player.
        TestSupport.waitFor(() -> "Running".equals(playerState()), 10000);
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(local)),
                shadowOf((MediaPlayer) player("mediaPlayer")).getDataSource());
        // A second tap on the same link stops it.
        tapLink(stop.uiWebView, AUDIO + "yacht-club.mp3");
        TestSupport.waitFor(() -> "NotRunning".equals(playerState()), 10000);
    }

    @Test
    public void nothingIsDownloadedWithoutWiFi() throws Exception {
        wifi(false);
        ActivityHIHome2014 home = (ActivityHIHome2014) Screens.launch();
        dataReady(home);
        home.uiAudioToursImageButton.performClick();
        Screens.next(home, ActivityHIThemes.class);
        // Without WiFi the dialog says the tours are still to download.
        assertEquals("Downloading Audio Tours", dialogTitle());
        // A second is left for a download to start; none may have.
        Thread.sleep(1000);
        assertEquals(0, HIDownloadProvider.instance().downloaded());
        assertNull(HIDownloadProvider.instance().fileURLForAudioURL(AUDIO + "yacht-club.mp3"));
    }

    /**
     * The home screen hears that the data is ready (its onPostDatabaseReady, which DAB's
     * "DatabaseReady" post calls). Robolectric loads the sample data so fast that DAB's own post
     * goes out before the new home screen has registered for posts (on a device the load takes
     * longer), so the screen is told here.
     */
    private static void dataReady(ActivityHIHome2014 _home) {
        _home.onPostDatabaseReady(new Intent(PostHelper.INTENT_POST));
        Screens.idle();
    }

    private static void tapLink(WebView _webView, String _url) {
        // The client must take the link itself (true) rather than let the WebView load it.
        assertTrue(shadowOf(_webView).getWebViewClient().shouldOverrideUrlLoading(_webView, _url));
        Screens.idle();
    }

    private static String playerState() {
        return String.valueOf(player("playerState"));
    }

    /** A field of the audio player task (they are static: one player for the app). */
    private static Object player(String _field) {
        try {
            // The fields are static and private, so they are read by reflection with no instance.
            Field f = Class.forName("com.syvito.clients.HIMediaPlayerTask").getDeclaredField(_field);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (ReflectiveOperationException x) {
            // A reflection failure fails the test as an assertion.
            throw new AssertionError(x);
        }
    }
}
