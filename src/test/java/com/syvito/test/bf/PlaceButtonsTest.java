/*
 * Drives the app from the launcher's Attractions row to the Fort Battleford detail screen, then
 * checks audio, the content fallback and each of the six buttons by the intent it starts or the
 * state it changes. Robolectric does not carry out a start request by itself. Each step therefore
 * reads the intent the screen asked for with getNextStartedActivity and builds the next screen
 * from that intent. The map-tab and list-tab screens are both built from the same tab intent.
 * Later checks read and change the place Location taken from the current tab.
 */
package com.syvito.test.bf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationMap;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.ActivityLocationsGoogleMap;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.clients.ActivityBFDetail;
import com.syvito.common.Location;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * B2: the BF list opens a place (ActivityBFDetail) whose six buttons each work: phone, mail, web,
 * trip (favourite), photos and map.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceButtonsTest {
    @Test
    public void placeButtonsEachWork() throws Exception {
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        // Position 1 is the second row, which the title assertion below expects to be the
        // Attractions tab.
        top.uiListView.performItemClick(null, 1, 1);
        Intent toTab = shadowOf(top).getNextStartedActivity();
        assertEquals(ActivityLocationsTab.class.getName(), toTab.getComponent().getClassName());
        assertEquals("Attractions", toTab.getStringExtra(AbstractTab.IKEY_TITLE));

        // the tab host's map and list tabs (Robolectric does not run a TabHost's embedded
        // activities, so the test starts them as the tab host would): a marker's "View" and a
        // list row open the BF detail
        ActivityLocationsGoogleMap markers = Robolectric.buildActivity(ActivityLocationsGoogleMap.class, toTab).setup().get();
        // The map is ready only later, so the test polls for up to 5000 ms before clicking the
        // first marker; an empty marker list would throw on get(0).
        TestSupport.waitFor(() -> markers.uiGoogleMap != null, 5000);
        markers.uiGoogleMap.clickMarker(markers.uiGoogleMap.getMarkers().get(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A wait with an always-true condition and no timeout runs what is due on the main looper,
        // so a start the click posted is recorded before it is read.
        TestSupport.waitFor(() -> true, 0);
        assertEquals(ActivityBFDetail.class.getName(), shadowOf(markers).getNextStartedActivity().getComponent().getClassName());

        ActivityLocationsList list = Robolectric.buildActivity(ActivityLocationsList.class, toTab).setup().get();
        // fort stays -1 when no row has the title, and the last matching row wins when several do.
        int fort = -1;
        for (int i = 0; i < list.uiListView.getAdapter().getCount(); i++) {
            if (((Location) list.uiListView.getAdapter().getItem(i)).getTitle().equals("Fort Battleford")) fort = i;
        }
        // The handler gets no row view, only the list and the position.
        list.onItemClick(list.uiListView, null, fort, fort);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityBFDetail.class.getName(), toDetail.getComponent().getClassName());

        ActivityBFDetail detail = Robolectric.buildActivity(ActivityBFDetail.class, toDetail).setup().get();
        // Read after the detail screen is built; later checks compare against this Location and
        // change its content and favourite flag.
        Location place = AbstractTab.getCurrentTab().getLocation();
        assertEquals("Fort Battleford", detail.uiTitleView.getText().toString());
        // getLastLoadData is the raw string given to loadData, and the description is searched for
        // in it as is.
        String page = shadowOf(detail.uiWebView).getLastLoadData().data;
        assertTrue(page, page.contains("National historic site of the North-West Mounted Police."));

        // audio plays in place once its stream is ready: the tap does not wait for it, and a
        // second tap meanwhile makes no second player
        WebViewClient client = shadowOf(detail.uiWebView).getWebViewClient();
        String mp3 = "http://battlefords2015.cityguide.example/audio/fort-battleford.mp3";
        // Tells Robolectric's player shadow that this stream lasts 60000 ms and takes 2000 ms to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp3)),
                new ShadowMediaPlayer.MediaInfo(60000, 2000));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, which is how the test counts the
        // players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        long tapped = SystemClock.uptimeMillis();
        // true means the web view leaves the mp3 link to the client instead of loading it itself.
        assertTrue(client.shouldOverrideUrlLoading(detail.uiWebView, mp3));
        // An unchanged clock shows the tap did not run the looper forward, for example to wait out
        // the 2000 ms preparation.
        assertEquals(tapped, SystemClock.uptimeMillis());
        assertTrue(client.shouldOverrideUrlLoading(detail.uiWebView, mp3));
        // Idling for 2000 ms matches the preparation delay set above, so the stream becomes
        // prepared and can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Both taps came before preparation finished, yet only one player exists.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        // without the bundle's template the place's own content shows whole, '#' and '%' too
        place.getD().put("content", "<p>Ranked #1 in Battleford: 20% off for groups.</p>");
        // With the template file deleted, the next detail screen has to fall back to the place's
        // own content set just above.
        new File(DAB.instance.getPath("data", "content.html.djolt")).delete();
        ActivityBFDetail fallback = Robolectric.buildActivity(ActivityBFDetail.class, toDetail).setup().get();
        // The data is cut at its first '#' and then URL-decoded. The content itself holds "#1", so
        // the check passes only if that '#' was encoded in the data (for example as %23), with '%'
        // encoded as well.
        String shown = Uri.decode(shadowOf(fallback.uiWebView).getLastLoadData().data.split("#")[0]);
        assertTrue(shown, shown.contains("<p>Ranked #1 in Battleford: 20% off for groups.</p>"));

        detail.uiPhoneImageButton.performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // Dial, not call: the user still confirms the number in the dialer.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13065550200", dial.getDataString());

        detail.uiMailImageButton.performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        // SENDTO with a mailto: address leaves the choice to mail apps, and the subject is the
        // place title.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@fortbattleford.example", mail.getDataString());
        assertEquals("Fort Battleford", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        detail.uiWebImageButton.performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        // The web button opens the app's own ActivityExternalWeb and passes the address in
        // IKEY_URL.
        assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("http://battlefords2015.cityguide.example/places/fort-battleford/", web.getStringExtra(AbstractTab.IKEY_URL));

        // Toggling twice checks both directions, whatever the starting state, and leaves the place
        // as it was.
        boolean wasFavourite = place.isFavorite();
        detail.uiTripImageButton.performClick();
        assertEquals(!wasFavourite, place.isFavorite());
        detail.uiTripImageButton.performClick();
        assertEquals(wasFavourite, place.isFavorite());

        detail.uiPhotoImageButton.performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLocationPhotos.class.getName(), photos.getComponent().getClassName());
        ActivityLocationPhotos photosScreen = Robolectric.buildActivity(ActivityLocationPhotos.class, photos).setup().get();
        WebView photosView = photosScreen.findViewById(com.syvito.android.R.id.webview);
        // The photos screen built from the started intent has to load the place's photos URL in
        // its web view.
        assertEquals(place.getPhotosURL(), shadowOf(photosView).getLastLoadedUrl());

        detail.uiMapImageButton.performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityLocationMap.class.getName(), map.getComponent().getClassName());
        ActivityLocationMap mapScreen = Robolectric.buildActivity(ActivityLocationMap.class, map).setup().get();
        // The map screen passes when it does not finish itself during setup.
        assertFalse(mapScreen.isFinishing());
    }
}
