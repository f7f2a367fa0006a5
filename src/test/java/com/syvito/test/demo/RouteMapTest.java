package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationMap;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.MapRouteOverlay;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * D13: the map of one tour stop (Maps v1 stand-in): its pin, the user, the other stops with "Go",
 * and the route the directions service (the local server stand-in) answers, from the user to the stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    @Test
    public void theRouteMapShowsTheRouteAndTheTourStops() throws Exception {
        // the user at the Harbourview Hotel
        ARTest.gpsFix(44.645, -63.5702);
        Activity top = Nav.launch().get();
        LocalServer.start();
        // the demo's one tour (Heritage Walk) lists its stops; a tap on one makes it the tab's location and opens its detail
        Nav.location(top, "Walking Tours", "Old Clock Tower");
        AbstractTab tab = AbstractTab.getCurrentTab();
        assertTrue(tab.isTour());
        Location tower = tab.getLocation(), boardwalk = null;
        for (Location l : tab.getLocations()) {
            if (l.getTitle().equals("Waterfront Boardwalk")) boardwalk = l;
        }
        // the route map starts without extras, as BF's detail screen starts it
        ActivityLocationMap a = Robolectric.buildActivity(ActivityLocationMap.class, new Intent()).setup().get();
        MapView map = (MapView) a.findViewById(R.id.mapview);

        // pins: the stop, the user, the tour's other stops
        int stops = 0, users = 0;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof LocationsOverlay.Pin) assertEquals(1, ((LocationsOverlay) o).size());
            if (o instanceof LocationsOverlay.User) users++;
            if (o instanceof LocationsOverlay.PinTour) stops += ((LocationsOverlay) o).size();
        }
        assertEquals(1, users);
        assertEquals(tab.getLocations().size() - 1, stops);

        // the route: the server's two steps, from the user half way and on to the stop, drawn beneath the pins
        TestSupport.waitFor(() -> map.getOverlays().get(0) instanceof MapRouteOverlay, 10000);
        Field f = MapRouteOverlay.class.getDeclaredField("geopoints");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<GeoPoint> route = (List<GeoPoint>) f.get(map.getOverlays().get(0));
        assertEquals(4, route.size());
        assertNear(map, LL.getUserLocation(), route.get(0));
        assertNear(map, new LL((44.645 + tower.getLL().latitude) / 2, (-63.5702 + tower.getLL().longitude) / 2), route.get(1));
        assertNear(map, tower.getLL(), route.get(3));

        // a tap on another stop's pin offers "Go", which opens that stop
        Point p = map.getProjection().toPixels(new GeoPoint(boardwalk.getLL().getLatitudeE6(), boardwalk.getLL().getLongitudeE6()), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x + 16, p.y - 16, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Waterfront Boardwalk", shadowOf(dialog).getTitle().toString());
        Button go = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Go", go.getText().toString());
        go.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(boardwalk, tab.getLocation());
        assertTrue(a.isFinishing());
        assertEquals(ActivityLocationTab.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** on the map within a pixel (the polyline keeps 5 decimals) */
    private static void assertNear(MapView _map, LL _expected, GeoPoint _point) {
        Point e = _map.getProjection().toPixels(new GeoPoint(_expected.getLatitudeE6(), _expected.getLongitudeE6()), null);
        Point p = _map.getProjection().toPixels(_point, null);
        assertTrue(e + " " + p, Math.abs(e.x - p.x) <= 1 && Math.abs(e.y - p.y) <= 1);
    }
}
