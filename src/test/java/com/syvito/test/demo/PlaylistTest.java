package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;

import com.syvito.android.R;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** D9: the radio tab starts the stream its playlist names, asks to wait while it starts, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void radioTabStartsWaitsAndStopsTheStream() throws Exception {
        ListView tabs = WebTabsTest.launch().findViewById(R.id.uiListView);
        // the first http line of radio/stream.m3u
        DataSource stream = DataSource.toDataSource("http://demo.cityguide.example/radio/live.mp3");
        // The shadow player can prepare only a source it has media info for: 600000 ms long, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player made is recorded, to show that the extra taps make no new one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // each tap's task runs at once, so the second tap comes before the player reports it is prepared
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        TestSupport.tap(tabs, "City Radio");
        TestSupport.tap(tabs, "City Radio");
        TestSupport.waitFor(() -> true, 0);
        // Two taps and one player: the second tap, made while the stream starts, only asks the
        // user to wait.
        assertEquals(1, players.size());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(stream, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(ShadowToast.showedToast("Please wait a second"));
        assertTrue(ShadowToast.showedToast("Starting stream"));

        TestSupport.tap(tabs, "City Radio");
        TestSupport.waitFor(() -> true, 0);
        // A third tap stops the stream and releases the player (END).
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals("Stopped audio", ShadowToast.getTextOfLatestToast());
        assertEquals(1, players.size());
    }
}
