/*
 * Follows Brimacombe Ski Hill from the Thrills tile through the map and list tabs into
 * ActivityRTDetail, then exercises each kind of link the detail's WebView client takes over. Tab
 * activities are built by hand from the intent the home started. Each started activity is read
 * from the shadow's queue right after the action that started it. The fallback-content step builds
 * a separate detail, and the Street View and damgo steps reuse the first one, the damgo step
 * running last because it finishes the detail.
 */
package com.syvito.test.rt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.model.Marker;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationsGoogleMap;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.DAB;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * R2: a place on the locations map (marker dialog "View") and in the list opens the RT detail:
 * region-coloured title and address, content from the bundle's template, and working links.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {
    @Test
    public void placeOpensRTDetailAndItsLinksWork() throws Exception {
        ActivityRTWinterHome home = (ActivityRTWinterHome) TestSupport.launch();
        home.uiThrillsImageButton.performClick();
        Intent toTab = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLocationsTab.class.getName(), toTab.getComponent().getClassName());

        // the tab host's map tab (Robolectric does not run a TabHost's embedded activities, so
        // the test starts them as the tab host would): a marker's dialog "View" opens the RT detail
        ActivityLocationsGoogleMap map = Robolectric.buildActivity(ActivityLocationsGoogleMap.class, toTab).setup().get();
        // The map object is not yet set when setup returns, so the test polls for it.
        TestSupport.waitFor(() -> map.uiGoogleMap != null, 5000);
        Marker brimacombe = null;
        // Each marker's tag is its Location, which is how the test finds the place by title.
        for (Marker m : map.uiGoogleMap.getMarkers()) {
            if (((Location) m.getTag()).getTitle().equals("Brimacombe Ski Hill")) brimacombe = m;
        }
        map.uiGoogleMap.clickMarker(brimacombe);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Brimacombe Ski Hill", shadowOf(dialog).getTitle().toString());
        // The dialog's View action is its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        Intent toDetail = shadowOf(map).getNextStartedActivity();
        assertEquals(ActivityRTDetail.class.getName(), toDetail.getComponent().getClassName());
        // Opening the detail also makes the place the current tab's location, which each detail in
        // these tests is built from.
        assertEquals("Brimacombe Ski Hill", AbstractTab.getCurrentTab().getLocation().getTitle());

        // the list tab opens it too
        ActivityLocationsList list = Robolectric.buildActivity(ActivityLocationsList.class, toTab).setup().get();
        // Clicks position 1 with a null view, so the handler has to work from the position alone.
        list.onItemClick(list.uiListView, null, 1, 1);
        Intent fromList = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityRTDetail.class.getName(), fromList.getComponent().getClassName());
        // The list click may have made another place current, so Brimacombe is put back before the
        // detail is built.
        AbstractTab.getCurrentTab().setLocation((Location) brimacombe.getTag());

        ActivityRTDetail detail = Robolectric.buildActivity(ActivityRTDetail.class, toDetail).setup().get();
        // title and address in the Durham colour
        assertEquals("Brimacombe Ski Hill", detail.uiTitleView.getText().toString());
        assertEquals(Color.parseColor("#f58120"), ((ColorDrawable) detail.uiTitleView.getBackground()).getColor());
        assertTrue(detail.uiAddressView.getText().toString().contains("100 Main Street"));
        assertEquals(Color.parseColor("#f58120"), ((ColorDrawable) detail.uiAddressView.getBackground()).getColor());
        // the buttons that RT gives nothing to do do not show
        for (View b : new View[] {detail.uiPhoneImageButton, detail.uiMailImageButton, detail.uiWebImageButton,
                detail.uiTripImageButton, detail.uiPhotoImageButton}) assertFalse(b.isShown());
        // content from data/content.html.djolt
        String page = shadowOf(detail.uiWebView).getLastLoadData().data;
        assertTrue(page, page.contains("<div class=\"content\"><p>Twenty runs and a terrain park.</p>"));

        WebViewClient client = shadowOf(detail.uiWebView).getWebViewClient();
        WebView view = detail.uiWebView;
        // tel and mailto
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+19055550100"));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+19055550100", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@brimacombeskihill.example"));
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@brimacombeskihill.example", mail.getDataString());
        // other links in ActivityExternalWeb
        String more = "http://centralcountieswinter.cityguide.example/places/brimacombe-ski-hill/";
        assertTrue(client.shouldOverrideUrlLoading(view, more));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(more, web.getStringExtra(AbstractTab.IKEY_URL));
        // audio plays in place once its stream is ready: the tap does not wait for it, and a
        // second tap meanwhile makes no second player
        String mp3 = "http://centralcountieswinter.cityguide.example/audio/brimacombe.mp3";
        // Gives this URL a 60000 ms duration and a 2000 ms preparation delay, so asynchronous
        // preparation finishes only after two seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(mp3)),
                new ShadowMediaPlayer.MediaInfo(60000, 2000));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        long tapped = SystemClock.uptimeMillis();
        assertTrue(client.shouldOverrideUrlLoading(view, mp3));
        // The paused main looper's clock moves only when idled, so an unchanged uptime shows the
        // tap returned without waiting for preparation.
        assertEquals(tapped, SystemClock.uptimeMillis());
        assertEquals("Your audio will begin shortly...", ShadowToast.getTextOfLatestToast());
        // A second tap while the first player is still preparing. The create listener records
        // every player made.
        assertTrue(client.shouldOverrideUrlLoading(view, mp3));
        // Running the looper for 2000 ms lets preparation complete, and then the player starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // The audio plays inside the detail, and no activity is started for it.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // without the bundle's template the place's own content shows whole, '#' and '%' too
        Location place = AbstractTab.getCurrentTab().getLocation();
        // The content holds '#' and '%', which loadData needs percent-encoded as '%23' and '%25'.
        place.getD().put("content", "<p>Ranked #1 in Durham: 20% off weekday passes.</p>");
        // With the template file gone, the next detail shows the place's own content.
        new File(DAB.instance.getPath("data", "content.html.djolt")).delete();
        ActivityRTDetail fallback = Robolectric.buildActivity(ActivityRTDetail.class, toDetail).setup().get();
        // A raw '#' in the data would make split cut the text at 'Ranked ' and fail the check.
        // Encoded, it survives the split and Uri.decode restores it.
        String shown = Uri.decode(shadowOf(fallback.uiWebView).getLastLoadData().data.split("#")[0]);
        assertTrue(shown, shown.contains("<p>Ranked #1 in Durham: 20% off weekday passes.</p>"));

        // the static map button opens Street View in the maps app
        LL ll = ((Location) brimacombe.getTag()).getLL();
        String cbll = "google.streetview:cbll=" + ll.latitude + "," + ll.longitude;
        Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(cbll))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "com.google.android.apps.maps.StreetView";
        // Registers a maps activity for exactly this intent, so a package manager query for it
        // finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(streetView, maps);
        detail.uiMapImageButton.performClick();
        Intent street = shadowOf(detail).getNextStartedActivity();
        assertEquals(cbll, street.getDataString());
        assertEquals("com.google.android.apps.maps", street.getPackage());

        // a damgo link goes back through the home to the tab holding the place
        assertTrue(client.shouldOverrideUrlLoading(view, "damgo://go/title/Snow%20Valley%20Tubing"));
        assertTrue(detail.isFinishing());
        assertEquals("Snow Valley Tubing", AbstractTab.getNavigateToTabLocation().getTitle());
        assertEquals("Thrills & Chills", AbstractTab.getNavigateToTab().getTitle());
    }
}
