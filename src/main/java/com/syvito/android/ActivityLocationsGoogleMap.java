/*
 * Shows the current tab's locations as markers on a Google map, and opens a detail screen from a
 * marker's dialog. onCreate fetches the current tab, closing the screen if it cannot, then
 * inflates the layout and restores saved view state. Each onResume asks the map fragment for its
 * map asynchronously. onMapReady then clears the map, adds one marker per accurate location tagged
 * with its Location, and moves the camera to fit those markers or to the app's default box.
 * onMarkerClick reads that tag back to build the dialog, whose "View" button stores the location
 * on the tab kept from onCreate and starts a detail activity chosen by the app's mode.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationsGoogleMap extends AbstractProviderActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    public View uiView;
    private String url;
    public GoogleMap uiGoogleMap;
    /**
     * Set once in onCreate and read only by the dialog's "View" button; onMapReady asks
     * AbstractTab for the current tab again instead of using this field.
     */
    AbstractTab tab;
    //--------------------------------------------------------------------------
    //  LIFECYCLE
    //--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle _bundle) {
        // Both are created if needed before super.onCreate, so they exist for everything later in
        // this screen, such as DAB.context in onMarkerClick.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        try {
            // A ClassCastException while fetching the tab is treated like a missing tab: it is
            // logged, the rest of setup is skipped and the screen closes.
            tab = AbstractTab.getCurrentTab();

            // A null tab is handled the same way as the cast failure below: log, close the screen
            // and return before any view is set up.
            if(tab == null) {
                LogHelper.error(true, this, "onCreate",
                        "this should never happen - almost certainly a programming error",
                        "tab=", tab);
                finish();
                return;
            }
        } catch(ClassCastException x) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error",
                    x);
            finish();
            return;
        }

        // setup the user interface
        this.setContentView(R.layout.location_google_map);
        // Binding and hooking up only work after setContentView, because the views they look up
        // must already be inflated.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // Restoring runs after binding, so saved state can be applied to the views that were just
        // bound; the matching save is in onSaveInstanceState.
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

        // Do Post, if activity was opened for results
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        // Runs on every resume, including the first, so the map is requested again and its markers
        // rebuilt each time the screen comes back.
        this._configureData();
        this._configureUI();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // Runs after super.onDestroy, pairing with the PostHelper.onCreate call made at the end of
        // onCreate.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    //--------------------------------------------------------------------------
    //  Helpers
    //--------------------------------------------------------------------------
    protected boolean isOK() {
        return true;
    }

    protected void _configureData() {
    }

    protected void _configureUI() {
        LogHelper.debug(true, this, "_configureUI");

        // setup map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.uiMapView);
        // The fragment with id uiMapView must be in R.layout.location_google_map; the map itself
        // arrives later through onMapReady, which this activity implements.
        mapFragment.getMapAsync(this);
    }

    //--------------------------------------------------------------------------
    //  EVENTS
    //--------------------------------------------------------------------------
    @Override
    public void onMapReady(GoogleMap _googleMap) {
        LogHelper.debug(true, this, "onMapReady");
        this.uiGoogleMap = _googleMap;
        // each resume asks for the map again: the markers of the last one go first
        this.uiGoogleMap.clear();
        this.uiGoogleMap.setOnMarkerClickListener(this);

        // setup overlays
        int count = 0;
        // Only positions that get a marker are included, so the bounds cover exactly the markers
        // drawn.
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Location l : AbstractTab.getCurrentTab().getLocations()) {
            // Inaccurate locations get no marker, add nothing to the bounds and are not counted,
            // so a list made only of them takes the empty-map branch.
            if (l.isInaccurate()) continue;
            LL ll = l.getLL();
            LatLng gll = new LatLng(ll.latitude, ll.longitude);
            builder.include(gll);

            Marker marker = this.uiGoogleMap.addMarker(new MarkerOptions()
                    .position(gll)
                    .title(l.getTitle()));
            // The tag is how onMarkerClick gets the Location back from the marker that was tapped.
            marker.setTag(l);
            ++count;
        }

        // With no included points, LatLngBounds.Builder.build would throw, so the empty case
        // centers on the app's default box instead.
        if (count == 0) {
            // empty map
            LLBox box = App.instanceApp.defaultBox();
            // The midpoint of the box, e.g. latitudes 40 to 42 and longitudes -74 to -72 give a
            // center of (41, -73), shown at zoom level 9.
            LatLng center = new LatLng((box.latitude_max + box.latitude_min) / 2,
                    (box.longitude_max + box.longitude_min) / 2);

            this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 9));
        } else {
            // Fits all markers with 20 px of padding around the edge; the map may not be laid out
            // yet, so the screen's size stands in for its own.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 20);
            this.uiGoogleMap.moveCamera(cu);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tag was set to the Location in onMapReady; every marker added there carries one.
        Location location = (Location) marker.getTag();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(),
                (Bitmap) location.getIconBitmap()));
        alertDialog.setTitle(location.getTitle());
        // The summary is passed through StringHelper.unnulled before it becomes the dialog
        // message.
        alertDialog.setMessage(StringHelper.unnulled(new String[]{location.getSummary()}));
        // Has an empty handler, so pressing it only dismisses the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen location on the tab captured in onCreate, where the started
                // detail screen can read it.
                tab.setLocation(location);
                Intent next = new Intent();
                // BF mode is tested before RT mode; if neither holds, the generic
                // ActivityLocationTab is used.
                if (App.instanceApp.isBF()) {
                    next.setClass(ActivityLocationsGoogleMap.this, ActivityBFDetail.class);
                } else if (App.instanceApp.isRT()) {
                    next.setClass(ActivityLocationsGoogleMap.this, ActivityRTDetail.class);
                } else {
                    next.setClass(ActivityLocationsGoogleMap.this, ActivityLocationTab.class);
                }
                ActivityLocationsGoogleMap.this.startActivity(next);
            }
        });
        alertDialog.show();
        // Returning false keeps the map's default marker behavior as well, so the camera may also
        // move to the marker while the dialog is up.
        return false;
    }
}
