/*
 * Shows a map of tourist locations, one category at a time. Each of five image buttons picks a
 * theme by its title and marks that button as selected. The map clears, adds one marker per
 * accurate location in the theme, and fits the camera around them. The map arrives later through
 * onMapReady, which sets a fixed starting view and then draws any category chosen before it
 * arrived. Tapping a marker opens a dialog built from the Location stored on it, and the dialog
 * can open that location's listing.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the map-ready callback and the marker-click listener, so both map events
 * come back to this object.
 */
public class ActivityHIMap extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    public View uiView;

    public View uiFilterView;
    
    public View uiNavView;
    public TextView uiNavTitle;
    public Spinner uiNavSpinner;

    public GoogleMap uiGoogleMap;

    public ImageButton uiPlayImageButton;
    public ImageButton uiSleepImageButton;
    public ImageButton uiFoodImageButton;
    public ImageButton uiFacilitiesImageButton;
    public ImageButton uiTransportImageButton;

    public String guid;
    /**
     * The category chosen last, or null when none has been chosen yet; onMapReady uses it to draw
     * a choice made before the map existed.
     */
    Theme theme;
    TabHIMap tab;
    List<LocationDB> locations;

    @Override
    public void onCreate(Bundle _bundle) {
        // These are created before super.onCreate so they already exist while the base class sets
        // itself up.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        // A null tab stops creation before any layout is set. A failed cast is only logged, and
        // creation goes on with tab still null.
        try {
            tab = (TabHIMap) AbstractTab.getCurrentTab(); 
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=",tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }

        // The layout must be inflated before binding, or the ui fields would have no views to bind
        // to.
        setContentView(R.layout.hi_wrapper_map);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // Data is configured before the UI, and both are configured before saved state is
        // restored, so restored values replace the defaults.
        _configureData();
        _configureUI();

        _configureDrawerData();
        _configureDrawerUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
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
        super.onResume();
        _doTabNavigation();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    protected void _configureData() {
        locations = new ArrayList<LocationDB>();
        // Null means no category has been chosen; the camera keeps the starting view until a
        // button is tapped.
        theme = null;
    }

    protected void _configureUI() {
        // The map arrives asynchronously in onMapReady, so uiGoogleMap stays null until then; a
        // category tapped before that point is drawn by onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.uiMapView);
        mapFragment.getMapAsync(this);

        DAB.analyticsTrackGeneral("Map");

    }
    
    /**
     * Stores the theme first, even when the map is not ready, so onMapReady can redraw it later.
     * An unknown title shows a toast and leaves theme null. Otherwise it removes every marker,
     * skips inaccurate locations, and grows one box around the rest. The camera then fits that box
     * with 40 pixels of padding.
     */
    void _changeTheme(final String _title) {
        theme = HIHelper.getThemeByTitle(_title);
        if (theme == null)
            UIHelper.showInternalIssueToast(this, "missing theme: "+_title);
        else if (uiGoogleMap != null) {
            uiGoogleMap.clear();
            LLBox box = new LLBox();
            for (Location l  : HIHelper.getLocationsForTheme(theme)) {
                if (l.isInaccurate())
                    continue;
                LL ll = l.getLL();
                box.addLL(ll);
                final Marker marker = uiGoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(ll.latitude, ll.longitude))
                        .title(l.getTitle()));
                // The Location rides on the marker so that onMarkerClick can build its dialog
                // without another lookup.
                marker.setTag(l);
            }

            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                    new LatLng(box.latitude_min, box.longitude_min),
                    new LatLng(box.latitude_max, box.longitude_max)), 40));

        }
    }
    
    
    /**
     * Clears all five buttons and then selects the given one, so at most one button shows as
     * selected. Fields that were never bound stay null and are skipped.
     */
    private void _selectButton(ImageButton _button) {
        if (uiPlayImageButton != null)
            uiPlayImageButton.setSelected(false);
        if (uiSleepImageButton != null)
            uiSleepImageButton.setSelected(false);
        if (uiFoodImageButton != null)
            uiFoodImageButton.setSelected(false);
        if (uiFacilitiesImageButton != null)
            uiFacilitiesImageButton.setSelected(false);
        if (uiTransportImageButton != null)
            uiTransportImageButton.setSelected(false);
        if (_button != null)
            _button.setSelected(true);
    }

    /**
     * Position updates leave the map unchanged.
     */
    public void onPostLocationUpdated(android.content.Intent _intent) {
    }
    
    /**
     * Each handler passes a fixed title that HIHelper.getThemeByTitle must recognise, or the user
     * only sees the missing-theme toast.
     */
    public void uiPlayImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiPlayImageButton");
        _changeTheme("Play");
        _selectButton(uiPlayImageButton);
    }

    public void uiSleepImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiSleepImageButton");
        _changeTheme("Sleep");
        _selectButton(uiSleepImageButton);
    }
    
    public void uiFoodImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiFoodImageButton");
        _changeTheme("Food and Wine");
        _selectButton(uiFoodImageButton);
    }

    public void uiFacilitiesImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiFacilitiesImageButton");
        _changeTheme("Points of Interest");
        _selectButton(uiFacilitiesImageButton);
    }

    public void uiTransportImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiTransportImageButton");
        _changeTheme("Getting Around");
        _selectButton(uiTransportImageButton);
    }

    @Override
    public void onMapReady(final GoogleMap _googleMap) {
        uiGoogleMap = _googleMap;
        uiGoogleMap.setOnMarkerClickListener(this);

        // The starting view is the centre of two fixed corners: latitude (-20.31662 + -20.38776) /
        // 2 = -20.35219 and longitude (148.89153 + 149.02920) / 2 = 148.960365, shown at zoom 13.
        LLBox box = new LLBox();
        box.addLL(new LL(-20.31662,148.89153));
        box.addLL(new LL(-20.38776,149.02920));

        LatLng llCenter = new LatLng((box.latitude_max+box.latitude_min)/2.0, (box.longitude_max+box.longitude_min)/2.0);
        uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(llCenter, 13f));

        // a category tapped before the map came
        if (theme != null)
            _changeTheme(theme.getTitle());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker is added by _changeTheme with a Location tag, which is what makes this cast
        // hold.
        final Location location = (Location) marker.getTag();

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location.getIconBitmap()));
        alertDialog.setTitle(location.getTitle());
        alertDialog.setMessage(StringHelper.unnulled(new String[]{location.getSummary()}));
        // setButton fills the positive slot and only closes the dialog. setButton2 fills the
        // negative slot and opens the full listing for this location.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HIHelper.goListing(ActivityHIMap.this, location, false);
            }
        });

        alertDialog.show();
        // Returning false lets the map carry out its default marker handling as well, which
        // centres on the marker and shows its info window.
        return false;

    }
}
