/*
 * Shows the current tab's locations either as pins on a map or as augmented-reality views over a
 * camera preview, depending on whether AR is available and the device is in a valid landscape.
 * onCreate creates a ProviderHelper if none exists and builds the mode that fits the device.
 * onResume and onConfigurationChanged rerun configureForConfiguration, which builds a missing mode
 * on demand and switches visibility. Switching to the map fully tears down the AR layers, so
 * returning to landscape rebuilds them from scratch. Map pins stop at MAP_LIMIT usable locations,
 * split into featured and normal overlays. Tapping a pin opens a dialog, while tapping an AR view
 * goes straight to ActivityLocationTab after storing the location on the current tab.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvito.ar.ARLayout;
import com.syvito.ar.ARSphericalView;
import com.syvito.common.AbstractItem;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityMap;
import com.syvito.provider.ProviderHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocationsMapVF
        extends AbstractProviderActivityMap
        implements LocationsOverlay.TapHandler,
        ARLayout.ARSphericalViewEventListener, ProviderHelper.Listener {

    //
    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------
    private static int MAP_LIMIT = 50;
    //
    //--------------------------------------------------------------------------
    //  Attributes
    //--------------------------------------------------------------------------
    private FrameLayout mainFrameLayout;
    /**
     * Always looked up in onCreate; shown in map mode and set to GONE while AR is visible.
     */
    private RelativeLayout mapRelativeLayout;
    /**
     * Null whenever the AR mode is not built; configureForConfiguration and the visibility helpers
     * use that to tell whether AR exists.
     */
    private FrameLayout arFrameLayout;

    /**
     * Stays null until createPortrait runs; visibleMap uses null here to decide whether the map
     * still needs building.
     */
    private MapView mapView;
    private MapController mapController;
    private ARLayout arLayout;
    private CustomCameraView ccView;
    /**
     * Set by createPortrait when a usable location is left over after MAP_LIMIT pins, which
     * triggers the toast.
     */
    private boolean hasReachedMapLimit = false;

    //
    //--------------------------------------------------------------------------
    //  LIFECYCLE
    //--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // A ProviderHelper already present is kept; otherwise one is made for orientation,
        // location and spatial data and started before super.onCreate.
        if (providerHelper == null) {
            providerHelper = new ProviderHelper(ProviderHelper.ORIENTATION | ProviderHelper.LL | ProviderHelper.SPACIAL);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_map_vf);
        // Lets the device rotate freely, since rotating is what switches between the map and AR
        // modes in configureForConfiguration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        AbstractTab tab = AbstractTab.getCurrentTab();

        // Unlike the Google map screen, a missing tab only logs and returns here, so the screen
        // stays open with neither mode built.
        if (tab == null) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error",
                    "tab=", tab);
            return;
        }

        mainFrameLayout = (FrameLayout) findViewById(R.id.view_flipper);
        mapRelativeLayout = (RelativeLayout) findViewById(R.id.map);
        // Null marks AR as not yet built until createLandscape creates it.
        arFrameLayout = null;

        // choose what to create (map or AR) based upon
        // how both work (or not) on the device

        if (ARHelper.isARAvailable() && ARHelper.isValidLandscape()) {
            createLandscape();
        } else {
            // Portrait on an AR-capable device also shows a one-time dialog about AR.
            createPortrait();
            if (ARHelper.isARAvailable()) {
                arRotateWarningOnce();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        mapView = null;
        mapController = null;

        if (arLayout != null) {
            arLayout.cleanup();
            arLayout = null;
        }

        ccView = null;
        mainFrameLayout = null;
        mapRelativeLayout = null;
        arFrameLayout = null;

        System.gc();
        super.onDestroy();
    }

    //--------------------------------------------------------------------------
    //  MAP
    //--------------------------------------------------------------------------
    private void createPortrait() {
        // The result is discarded; the loops below fetch the tab again.
        AbstractTab.getCurrentTab();

        mapView = (MapView) findViewById(R.id.mapview_vf);
        mapView.setBuiltInZoomControls(true);

        // configure map
        LLBox box = new LLBox();
        // The box takes in every usable location, plus the user's position when known, so both end
        // up in view.
        for (Location location : AbstractTab.getCurrentTab().getLocations()) {
            if (LocationsOverlay.isUsable(location)) {
                box.addLL(location.getLL());
            }
        }

        if (LL.hasUserLL()) {
            box.addLL(LL.getUserLocation());
        }

        // With no point added, the box is not valid and the map keeps its default camera.
        if (box.isValid()) {
            mapController = mapView.getController();
            LL center = box.getCenter();
            // The center is given in microdegrees (E6 integers), as GeoPoint takes them.
            mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
            mapController.zoomToSpan(box.getLatitudeSpanE6(1.1), box.getLongitudeSpanE6(1.1));
            mapView.invalidate();
        }

        // add overlays
        hasReachedMapLimit = false;
        ArrayList<Location> featured = new ArrayList<Location>();
        ArrayList<Location> normal = new ArrayList<Location>();

        for (Location l : AbstractTab.getCurrentTab().getLocations()) {
            // The limit only trips when the next location is usable: with 50 pins already
            // collected and only unusable locations left, the flag stays false and no toast
            // appears.
            if ((featured.size() + normal.size()) >= MAP_LIMIT && LocationsOverlay.isUsable(l)) {
                hasReachedMapLimit = true;
                break;
            }

            if (LocationsOverlay.isUsable(l)) {
                if (l.isFeatured()) {
                    featured.add(l);
                } else {
                    normal.add(l);
                }
            }
        }

        // Featured pins are added after normal ones, so their overlay is drawn on top.
        mapView.getOverlays().add(new LocationsOverlay.Pin(normal, this));
        mapView.getOverlays().add(new LocationsOverlay.PinFeatured(featured, this));

        // The user overlay is added only when a user position is known, matching the box above.
        if (LL.hasUserLL()) {
            mapView.getOverlays().add(new LocationsOverlay.User(this));
        }

        if (hasReachedMapLimit) {
            Toast.makeText(DAB.context, "Only nearest " + MAP_LIMIT + " locations shown", Toast.LENGTH_SHORT).show();
        }
    }

    //--------------------------------------------------------------------------
    //  MAP vs. AR Helpers
    //--------------------------------------------------------------------------
    private void arRotateWarningOnce() {
        // The session key is set to "yes" once the dialog is shown, so later calls skip it for as
        // long as the session keeps the value.
        String msg = Session.session.getString("arMessageDisplayed", null);
        if (msg == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setIcon(this.getResources().getDrawable(R.drawable.tab_ar));
            alertDialog.setMessage(T.instance.lARAvailableCC);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
            Session.session.set("arMessageDisplayed", "yes");
        }
    }

    //--------------------------------------------------------------------------
    //  AR
    //--------------------------------------------------------------------------
    private void createLandscape() {
        AbstractTab.getCurrentTab();

        // force full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // grab layout params
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        d.getWidth();
        d.getHeight();

        // setup ar layout
        arLayout = new ARLayout(getApplicationContext(), this);
        arLayout.showCompass = App.instanceApp.showCompass();
        arLayout.showInclination = App.instanceApp.showInclination();
        arLayout.fixViewInclination = App.instanceApp.getArFixViewInclination();
        arLayout.fixViewInclinationValue = App.instanceApp.getArFixViewInclinationValue();
        arLayout.slewFactor = (float)App.instanceApp.getArSlewFactor();
        arLayout.declination = (float)App.instanceApp.getArDeclination();
        arLayout.rangeMax = (float)App.instanceApp.getArRangeMax();
        arLayout.debug = true;

        // The camera preview is added to the frame before arLayout, so the AR views draw on top of
        // it.
        ccView = new CustomCameraView(getApplicationContext());
        arFrameLayout = new FrameLayout(getApplicationContext());
        arFrameLayout.addView(ccView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        ));
        arFrameLayout.addView(arLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        ));
        // The AR frame goes into the same container as the map layout; visibleAR then hides the
        // map.
        mainFrameLayout.addView(arFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        ));

        visibleAR();

        LogHelper.debug(true, this, "AR is shown; Map is INVISIBLE");
        addLocationsToAR();

        runSensorSimulator();
    }

    /**
     * Returns whether at least one AR view was added; createLandscape does not use this result.
     */
    private boolean addLocationsToAR() {
        AbstractTab tab = AbstractTab.getCurrentTab();
        List<Location> locations = tab.getLocations();

        // only locations within the AR range are added
        for (Location l : locations) {

            // Locations farther than the app's AR range are skipped and equal distances are kept,
            // e.g. with a range of 1000, a location at 1000 is added and one at 1001 is not.
            if ( DABLL.getDistanceToLocation(l) > App.instanceApp.getArRangeMax()) {
                continue;
            }

            arLayout.addARView(ARLocationView.create(l));
        }
        return !arLayout.isEmptyARView();
    }

    public void runSensorSimulator() {
    }

    //--------------------------------------------------------------------------
    //  OVERRIDES - AbstractActivityProvider
    //--------------------------------------------------------------------------
    @Override
    protected boolean isRouteDisplayed() {
        // No route is drawn on this map.
        return false;
    }

    //--------------------------------------------------------------------------
    //  OVERRIDES - LocationOverlay.TapHandler
    //--------------------------------------------------------------------------
    @Override
    public void onTap(LocationsOverlay _overlay, final AbstractItem _item) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(),
                (Bitmap) _item.getIconBitmap()));
        alertDialog.setTitle(_item.getTitle());
        alertDialog.setMessage(StringHelper.unnulled(new String[]{_item.getSummary()}));
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Only Location items get a "Go" button; other items show just the OK button.
        if (_item instanceof Location) {
            final Location location = (Location) _item;
            alertDialog.setButton2("Go", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The tab is fetched fresh when the button is pressed, not when the dialog was
                    // built.
                    AbstractTab.getCurrentTab().setLocation(location);
                    Intent next = new Intent();
                    next.setClass(ActivityLocationsMapVF.this, ActivityLocationTab.class);
                    startActivity(next);
                }
            });
        }
        alertDialog.show();
    }

    //------------------------------------------------------------------------------------------------
    //  Lifecycle
    //------------------------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the same mode choice that onResume makes, so a rotation switches between map and
        // AR without recreating the screen.
        configureForConfiguration();
    }

    @Override
    public void onResume() {
        super.onResume();
        configureForConfiguration();
    }

    static int last_rotation = -123783;

    private void configureForConfiguration() {
        // Handle device orientation change.
        // If rotation is supported, check whether device is in portrait or landscape.
        // if in portrait, use map for POI. If in landscape, use camera and associated sensor for POI

        LogHelper.marker(true);
        // Three cases: no AR means map; AR in a valid landscape means AR, built first if missing;
        // AR in any other orientation means map.
        if (!ARHelper.isARAvailable()) {
            visibleMap();
            LogHelper.debug(true, this, "in PORTRAIT [1]");
        } else if (ARHelper.isValidLandscape()) {
            // A null arLayout means AR was never built or was torn down by visibleMap, so it is
            // rebuilt here before being shown.
            if (arLayout == null)
                createLandscape();
            visibleAR();
            LogHelper.debug(true, this, "in LANDSCAPE");
        } else {
            visibleMap();
            LogHelper.debug(true, this, "in PORTRAIT [2]");
        }
    }

    /**
     * Either layout can be null depending on which modes have been built, hence both checks.
     */
    private void visibleAR() {
        if (arFrameLayout != null) {
            arFrameLayout.setVisibility(View.VISIBLE);
        }

        if (mapRelativeLayout != null) {
            mapRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void visibleMap() {
        // Leaving AR removes its frame from the container, cleans up arLayout and drops the camera
        // view, so the next landscape switch rebuilds all of it through createLandscape.
        if (arFrameLayout != null) {
            arFrameLayout.setVisibility(View.GONE);
            if (arFrameLayout != null) {
                mainFrameLayout.removeView(arFrameLayout);
            }
            if (arLayout != null) {
                arLayout.cleanup();
                arLayout = null;
            }

            arFrameLayout = null;
            ccView = null;
        }
        if (mapRelativeLayout != null) {
            mapRelativeLayout.setVisibility(View.VISIBLE);
        }
        // started in landscape, the map was never built
        if (mapView == null) {
            createPortrait();
        }
    }

    //--------------------------------------------------------------------------
    //  OVERRIDES - ARLayout.ARSphericalViewEventListener
    //--------------------------------------------------------------------------
    @Override
    public void onClick(ARSphericalView _view) {
        // Only ARLocationView clicks lead anywhere; other spherical views are ignored.
        if (_view instanceof ARLocationView) {
            ARLocationView view = (ARLocationView) _view;
            AbstractTab tab = AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onClick",
                        "this should never happen - almost certainly a programming error",
                        "tab=", tab);
            } else {
                // The view's dam_location is stored on the tab before ActivityLocationTab starts.
                tab.setLocation(view.dam_location);
                Intent next = new Intent();
                next.setClass(ActivityLocationsMapVF.this, ActivityLocationTab.class);
                startActivity(next);
            }
        }
    }

    //--------------------------------------------------------------------------
    //  OVERRIDES - ProviderHelper.Listener
    //--------------------------------------------------------------------------
    @Override
    public void onProviderUpdated(ProviderHelper.Provider _provider) {
    }
}
