/*
 * Shows one location, named by a GUID from the launching intent, on a map. onCreate only checks
 * the tab and the GUID, then sets the layout and binds the views. onResume reloads the location,
 * redoes the UI and the drawer, and requests the map again, so onMapReady runs after each resume.
 * A location with an accurate position gets a centered marker at zoom 15; otherwise the camera
 * falls back to a fixed area at zoom 13.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityHIDetailMap
        extends AbstractActivityHIDrawerBasic
        implements OnMapReadyCallback
{
    //MODEL AND DATA (NOT DETAIL)
    AbstractTab                tab;
    /**
     * Looked up by guid in _configureData on every resume; it is null when the GUID matches
     * nothing, which stops _configureUI before the map request.
     */
    Location                   location;
    /**
     * Read from the HIHelper.IKEY_LOCATION_GUID intent extra in onCreate.
     */
    public String              guid;
    private String             url;
    
    //UI
    public View                uiFilterView;
    public ImageView           uiNavIcon;
    public TextView            uiNavTitle;
    public View                uiNavView;
    public ImageButton         uiOpenCloseButton;
    public View                uiView;
    
    //ACTIVITY
    @Override
    public void onCreate(Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try
        {
            // A missing tab or a failed cast returns before setContentView, so no layout or views
            // are set up.
            tab = AbstractTab.getCurrentTab();
            if (tab == null)
            {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
            return;
        }
        
        // A missing GUID likewise returns before any layout is set or any view is bound.
        guid = intent.getStringExtra(HIHelper.IKEY_LOCATION_GUID);
        if (guid == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
            return;
        }
        
        setContentView(R.layout.hi_wrapper_map);
        
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
    }
    
    @Override
    protected void onPause()
    {
        LogHelper.debug(true, this, "onPause", "called");
        
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");
        
        // Configuring here rather than in onCreate reloads the location and redoes the UI and
        // drawer each time the screen comes back.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        super.onResume();
    }
    
    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        // The base class saves its state first, then UIBundleHelper adds this activity's state to
        // the same bundle.
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    //HELPERS SPECIFIC FOR IMPL
    @Override
    protected boolean isOK()
    {
        // True only when both guid and location are set; only the first missing one is logged.
        boolean result = false;
        if (guid == null)
        {
            LogHelper.error(true, this, "isOK", "guid == null");
        }
        else if (location == null)
        {
            LogHelper.error(true, this, "isOK", "location == null");
        }
        else
        {
            result = true;
        }
        return result;
    }
    
    //CONFIGURATION
    protected void _configureData()
    {
        location = HIHelper.getLocationByGUID(guid);
        LogHelper.debug(true, this, "_configureData", "lineLocation=", location, "guid=", guid);
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this, uiView);
        // uiFilterView is always hidden on this screen.
        UIHelper.makeVisible(uiFilterView, false);
        
        if (location == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
            return;
        }
        
        // The map request runs on every resume, and each answer lands in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.uiMapView);
        mapFragment.getMapAsync(this);
    }
    
    /////////////////
    // GOOGLE MAPS //
    /////////////////
    public GoogleMap uiGoogleMap;
    
    @Override
    public void onMapReady(GoogleMap _googleMap)
    {
        uiGoogleMap = _googleMap;
        
        // A location flagged inaccurate, or a null location, takes the fixed fallback view.
        if (location != null && !location.isInaccurate())
        {
            LL l1 = location.getLL();
            LatLng center = new LatLng(l1.latitude, l1.longitude);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
            
            MarkerOptions options = new MarkerOptions().position(new LatLng(l1.latitude, l1.longitude)).title(location.getTitle());
            // onMapReady comes again on every resume: the marker of the last one goes first
            uiGoogleMap.clear();
            uiGoogleMap.addMarker(options);
        }
        else
        {
            // Same fixed two-corner box as the other map screen: the camera goes to its midpoint
            // at zoom 13, and no marker is added.
            LLBox llbox = new LLBox();
            llbox.addLL(new LL(-20.31662, 148.89153));
            llbox.addLL(new LL(-20.38776, 149.0292));
            
            LatLng center = new LatLng((llbox.latitude_max + llbox.latitude_min) / 2.0, (llbox.longitude_max + llbox.longitude_min) / 2.0);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
        }
    }
    
}
