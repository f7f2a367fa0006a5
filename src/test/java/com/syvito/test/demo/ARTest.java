/*
 * Tests the locations map screen, which shows a map in portrait and an augmented-reality label
 * layout only at ROTATION_270. openMap fakes the device first: a last GPS fix, camera, location
 * and compass features, and an accelerometer and a magnetic sensor. It then walks from the start
 * screen to the map tab and builds that activity. rotate changes orientation through a
 * configuration change. face sends one accelerometer reading and one magnetic reading so the AR
 * view computes a heading. The small find, labels and label helpers locate the AR layout and its
 * per-location views.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.maps.MapView;
import com.syvito.android.AbstractTab;
import com.syvito.android.ARLocationView;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.ActivityLocationsMapVF;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.App;
import com.syvito.android.DABLL;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.android.Session;
import com.syvito.android.T;
import com.syvito.ar.ARLayout;
import com.syvito.common.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * D13: the map tab of the locations screen is the map in portrait and the augmented-reality view
 * when the device is turned to ROTATION_270. Robolectric's location and sensor shadows stand for
 * the device's GPS, accelerometer and compass.
 */
@RunWith(RobolectricTestRunner.class)
public class ARTest {

    // Morning Bean Cafe (44.6482, -63.576) lies due north of this point, The Lobster Pot (44.6455, -63.5685) due east
    private static final double LAT = 44.6455, LON = -63.576;

    /**
     * Created anew by each openMap call and used by face as the sources of the sensor events it
     * sends.
     */
    private Sensor accelerometer, magnetic;

    @Test
    public void mapInPortraitARViewInLandscapeAndALabelOpensTheLocation() throws Exception {
        ActivityController<ActivityLocationsMapVF> c = openMap(LAT, LON);
        ActivityLocationsMapVF a = c.get();
        List<Location> locations = AbstractTab.getCurrentTab().getLocations();
        assertFalse(locations.isEmpty());

        // portrait: the map with a pin for each location, and the one-time hint
        assertEquals(View.VISIBLE, a.findViewById(R.id.map).getVisibility());
        // In portrait no ARLayout exists anywhere in the view tree, not merely a hidden one.
        assertNull(arLayout(a));
        int pins = 0;
        // Counts markers over every overlay of either pin type, adding each overlay's item count,
        // so featured and plain pins together must equal the locations.
        for (Object o : ((MapView) a.findViewById(R.id.mapview_vf)).getOverlays()) {
            if (o instanceof LocationsOverlay.Pin || o instanceof LocationsOverlay.PinFeatured) pins += ((LocationsOverlay) o).size();
        }
        assertEquals(locations.size(), pins);
        // The hint dialog is shown on first open, and the session flag "arMessageDisplayed" is set
        // to "yes".
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(T.instance.lARAvailableCC, shadowOf(hint).getMessage().toString());
        assertEquals("yes", Session.session.getString("arMessageDisplayed", null));
        // A second screen built from the same intent must show no new dialog, so the latest dialog
        // stays the same object; this depends on the flag set above.
        Robolectric.buildActivity(ActivityLocationsMapVF.class, a.getIntent()).setup();
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        // landscape: the camera view with a label for each location
        rotate(c, Surface.ROTATION_270);
        assertEquals(View.GONE, a.findViewById(R.id.map).getVisibility());
        ARLayout ar = arLayout(a);
        assertTrue(ar.isShown());
        List<Location> labelled = new ArrayList<Location>();
        // The labels are read in child order, so the assertion needs one label per location in the
        // same order as the tab's list.
        for (ARLocationView v : labels(ar)) labelled.add(v.dam_location);
        assertEquals(locations, labelled);

        // facing north, the label of Morning Bean Cafe is on the screen; a tap opens it
        face(0);
        ARLocationView cafe = label(ar, "Morning Bean Cafe");
        assertTrue(cafe.getWidth() > 0 && cafe.getLeft() >= 0 && cafe.getRight() <= ar.getWidth());
        cafe.performClick();
        // The tap must start the single-location screen and make the tapped label's location the
        // current tab's location.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityLocationTab.class.getName(), next.getComponent().getClassName());
        assertSame(cafe.dam_location, AbstractTab.getCurrentTab().getLocation());
    }

    @Test
    public void locationsBeyondTheRangeGetNoLabel() throws Exception {
        // about 6 km west of the old town: the western locations are in range (6400 m), the harbour ones are not
        ActivityController<ActivityLocationsMapVF> c = openMap(44.647, -63.6555);
        rotate(c, Surface.ROTATION_270);
        ARLayout ar = arLayout(c.get());
        List<Location> inRange = new ArrayList<Location>();
        for (Location l : AbstractTab.getCurrentTab().getLocations()) {
            // Uses the same distance and range the app exposes, so the expected list follows the
            // app's own rule rather than fixed names.
            if (DABLL.getDistanceToLocation(l) <= App.instanceApp.getArRangeMax()) inRange.add(l);
        }
        // Guards the split: at least one location in range and at least one out, or the next
        // comparison would prove nothing.
        assertTrue(inRange.size() > 0 && inRange.size() < AbstractTab.getCurrentTab().getLocations().size());
        List<Location> labelled = new ArrayList<Location>();
        for (ARLocationView v : labels(ar)) labelled.add(v.dam_location);
        assertEquals(inRange, labelled);

        // walking 2 km further west takes every label out of range: none keeps room on the screen
        face(90);
        // Facing east with the park in range, its label has a width before the device moves.
        assertTrue(label(ar, "Citadel Hill Park").getWidth() > 0);
        // Moving from longitude -63.6555 to -63.681 at latitude about 44.65 is about 0.0255 ×
        // 111.3 km × cos(44.65°) ≈ 2 km west.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix(44.647, -63.681));
        // A new compass reading is sent so the layout is redone with the new position.
        face(90);
        // Out-of-range labels stay children of the layout but get zero width.
        for (ARLocationView v : labels(ar)) assertEquals(0, v.getWidth());
    }

    @Test
    public void aLabelIsPlacedByItsBearing() throws Exception {
        ActivityController<ActivityLocationsMapVF> c = openMap(LAT, LON);
        rotate(c, Surface.ROTATION_270);
        ARLayout ar = arLayout(c.get());
        // Facing 45° (north-east), the north location is 45° to the left of the view's centre and
        // the east one 45° to the right, so they fall on opposite halves.
        face(45);
        ARLocationView north = label(ar, "Morning Bean Cafe");
        ARLocationView east = label(ar, "The Lobster Pot");
        int middle = ar.getWidth() / 2;
        assertTrue(north.getRight() < middle);
        assertTrue(east.getLeft() > middle);
    }

    @Test
    public void onlyRotation270ShowsTheARView() throws Exception {
        ActivityController<ActivityLocationsMapVF> c = openMap(LAT, LON);
        // ROTATION_90 is also a landscape qualifier here, yet the map stays and no AR layout
        // exists, so rotation alone, not orientation, picks the AR view.
        rotate(c, Surface.ROTATION_90);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.map).getVisibility());
        assertNull(arLayout(c.get()));
    }

    @Test
    public void startedInLandscapeTheMapIsBuiltWhenTurnedToPortrait() throws Exception {
        // Qualifiers and display rotation are set before the activity is built, so it starts in
        // the AR state.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        ActivityController<ActivityLocationsMapVF> c = openMap(LAT, LON);
        assertNotNull(arLayout(c.get()));
        // Turning to ROTATION_0 must build the map then, proven by at least one LocationsOverlay
        // on the map view.
        rotate(c, Surface.ROTATION_0);
        boolean pins = false;
        for (Object o : ((MapView) c.get().findViewById(R.id.mapview_vf)).getOverlays()) pins |= o instanceof LocationsOverlay;
        assertTrue(pins);
    }

    //--------------------------------------------------------------------------
    //  Helpers
    //--------------------------------------------------------------------------

    /** The device (GPS fix, camera, compass) and the way from the start: What's Nearby, then its map tab. */
    private ActivityController<ActivityLocationsMapVF> openMap(double _lat, double _lon) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fix is set before anything launches because the app reads the last known fix when it
        // starts.
        gpsFix(_lat, _lon);
        // Camera, location and compass are declared present, so the device reports all three
        // features.
        for (String f : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_LOCATION, PackageManager.FEATURE_SENSOR_COMPASS }) {
            shadowOf(app.getPackageManager()).setSystemFeature(f, true);
        }
        // New sensors are created on every call and added to the sensor manager, so face can
        // address readings to them.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager()).addSensor(accelerometer);
        shadowOf(sensorManager()).addSensor(magnetic);

        ActivityLocationsTab tabs = (ActivityLocationsTab) Nav.open(Nav.launch().get(), "What's Nearby");
        // The map tab's content is an intent; the test builds that activity itself from the intent
        // found in the tab spec tagged "tab_map".
        Intent map = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab_map")).getContentAsIntent();
        assertEquals(ActivityLocationsMapVF.class.getName(), map.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(ActivityLocationsMapVF.class, map).setup();
    }

    /** The device's last GPS fix, which the app reads when it starts. */
    static void gpsFix(double _lat, double _lon) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(_lat, _lon));
    }

    private static android.location.Location fix(double _lat, double _lon) {
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(_lat);
        l.setLongitude(_lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void rotate(ActivityController<?> _c, int _rotation) {
        // Only ROTATION_0 maps to portrait; ROTATION_90, 180 and 270 all map to landscape.
        RuntimeEnvironment.setQualifiers(_rotation == Surface.ROTATION_0 ? "+port" : "+land");
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(wm.getDefaultDisplay()).setRotation(_rotation);
        // The configuration change is delivered to the live activity, then the main looper runs
        // what it posted.
        _c.configurationChange();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sensor readings of a device turned to ROTATION_270 (its x axis points down), held upright with
     * the camera looking at the true bearing _heading; the field points to magnetic north and down.
     */
    private void face(double _heading) {
        // The heading is turned from true to magnetic by subtracting the app's declination: with
        // declination d, heading 90 gives 90 - d.
        double m = Math.toRadians(_heading - App.instanceApp.getArDeclination());
        float h = 20f, v = 45f;
        // Gravity of -9.81 on x alone means the x axis points straight down, as for a device at
        // ROTATION_270 held upright.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { -9.81f, 0f, 0f }).build());
        // The field has 45 along x (downward) and 20 horizontally. At m = 0 the reading is (45, 0,
        // -20), so horizontal north lies along -z, which is where the back camera looks.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[] { v, (float) (-h * Math.sin(m)), (float) (-h * Math.cos(m)) }).build());
        ShadowLooper.idleMainLooper();
    }

    private static ARLayout arLayout(Activity _a) {
        return find(_a.getWindow().getDecorView(), ARLayout.class);
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first match or
     * null if none is found.
     */
    private static <V extends View> V find(View _v, Class<V> _class) {
        if (_class.isInstance(_v)) return _class.cast(_v);
        if (_v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
                V found = find(((ViewGroup) _v).getChildAt(i), _class);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<ARLocationView> labels(ARLayout _ar) {
        List<ARLocationView> out = new ArrayList<ARLocationView>();
        // Casts every child, so this expects the AR layout to hold nothing but ARLocationView
        // children.
        for (int i = 0; i < _ar.getChildCount(); i++) out.add((ARLocationView) _ar.getChildAt(i));
        return out;
    }

    private static ARLocationView label(ARLayout _ar, String _title) {
        for (ARLocationView v : labels(_ar)) {
            if (_title.equals(v.dam_location.getTitle())) return v;
        }
        // No label with that title fails the test at once, with the title in the message.
        throw new AssertionError("no label " + _title);
    }
}
