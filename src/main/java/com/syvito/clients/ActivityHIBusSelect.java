/*
 * Lets the user pick a bus stop for the current bus tab, either from a list or by tapping a map
 * marker, and writes the chosen stop's GUID back to the tab before closing. onCreate picks a
 * layout, builds parsed copies of the bus theme's locations, fills the list adapter and requests
 * the map. onMapReady and switchMode then work through a position_map call delayed by 500 ms,
 * which clears the map, adds a marker for each accurately placed location and fits the camera to
 * them. The position_once flag, reset in onResume, limits that rebuild to one run per resume. On a
 * wide landscape layout the list and the map are both on screen, and isMapMode keeps the map path
 * active.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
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
import java.util.Iterator;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityHIBusSelect
    extends AbstractActivityHIDrawerBasic
    implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
    //MODEL AND DATA (NOT DETAIL)
    TabHIBus                   tab;
    /**
     * Found by title in _configureData; it stays null when that title is missing, which makes
     * _configureUI stop early and isOK fail.
     */
    Theme                      theme;
    /**
     * Parsed copies of the theme's locations that back the list; built in _configureData and null
     * until then.
     */
    ArrayList<Location>        locations;
    /**
     * Guards position_map so markers and camera are rebuilt at most once, until onResume clears
     * the flag again.
     */
    boolean position_once = false;
    
    //INTERNAL UI
    private ITTAdapter         listViewAdapter;
    /**
     * True only for the wide-landscape layout with list and map side by side; switchMode then
     * leaves view visibility alone and always takes the map path.
     */
    private boolean            isMapMode   = false;
    
    //UI
    public ListView            uiListView;
    public RelativeLayout      uiMapViewContainer;
    public ImageButton         uiModeListImageButton;
    public ImageButton         uiModeMapImageButton;
    public ImageView           uiNavIcon;
    public TextView            uiNavTitle;
    public View                uiNavView;
    public ImageButton         uiOpenCloseButton;
    public View                uiView;
    
    //ACTIVITY
    @Override
    public void onCreate(Bundle _bundle)
    {
        // DAB and DABLL are created before super.onCreate and before any configure step reads
        // data.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try
        {
            // The cast throws ClassCastException if the current tab is not a TabHIBus; a null tab
            // returns before any layout is set.
            tab = (TabHIBus)AbstractTab.getCurrentTab();
            if (tab == null)
            {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException x)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
        }
        
        // HIE builds always use the narrow list layout; otherwise a wide landscape screen gets the
        // combined list and map layout and sets isMapMode.
        if (App.instanceApp.isHIE())
        {
            setContentView(R.layout.hi_wrapper_list_320);
        }
        else if (HIHelper.isWideLandscape(this))
        {
            setContentView(R.layout.hi_wrapper_list_map);
            isMapMode = true;
        }
        else
        {
            setContentView(R.layout.hi_wrapper_list_320);
        }
        
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        
        // Data comes before UI because _configureUI needs theme and locations; mapFragment is
        // still null at this point, so the map request inside _configureUI is skipped and made
        // just below.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.uiMapView);
        // The map arrives later and asynchronously in onMapReady.
        mapFragment.getMapAsync(this);
        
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
        super.onResume();
        // Clearing the flag lets the next positioning rebuild the markers; switching to the list
        // still schedules positioning when isMapMode forces the map.
        position_once = false;
        switchMode(uiModeListImageButton);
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
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    //HELPERS SPECIFIC FOR IMPL
    @Override
    protected boolean isOK()
    {
        // Checks tab, theme and locations in that order and logs only the first missing one; the
        // result is true only when all three are set.
        boolean result = false;
        if (tab == null)
        {
            LogHelper.error(true, this, "isOK", "tab == null");
        }
        else if (theme == null)
        {
            LogHelper.error(true, this, "isOK", "theme == null");
        }
        else if (locations == null)
        {
            LogHelper.error(true, this, "isOK", "locations == null");
        }
        else
        {
            result = true;
        }
        return result;
    }
    
    //LISTENERS
    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        // Only a Location row selects a stop: its GUID is stored on the tab, and finish closes
        // this screen.
        if (_item instanceof Location)
        {
            tab.setSelectedBusLocationGUID(((Location) _item).getGUID());
            finish();
        }
        else
        {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }
    
    //CONFIGURATION
    protected void _configureData()
    {
        // The theme is looked up by its English title; when it is missing, the method returns and
        // locations stays null.
        theme = HIHelper.getThemeByTitle("Bus Schedule");
        if (theme == null)
        {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
            return;
        }
        
        //ANALYTICS
        DAB.analyticsTrackGeneral("Bus Select");
        DAB.analyticsTrackTheme(theme);
        
        locations = new ArrayList<Location>();
        
        // Each location is rebuilt from its raw JSON text into a new LocationJSON, so the section
        // header set below changes the copy and not the theme's own object; a location that fails
        // to parse is dropped without a log.
        for (Location l : HIHelper.getLocationsForTheme(theme))
        {
            try
            {
                locations.add(new LocationJSON(new JSONObject(l.getD())));
            }
            catch (JSONException x)
            {
            }
        }
        
        // The sort runs before the header is set, so the header goes on whichever stop ends up
        // first. The copies have no distance yet.
        LocationHelper.updateDistanceUser(locations);
        LocationHelper.sortByDistanceTitle(locations);
        
        //ONLY THE FIRST LISTED STOP GETS THE SECTION HEADER
        for (Location l : locations)
        {
            // Every entry is a LocationJSON here, so the first element gets the header; break
            // keeps it to one.
            if (l instanceof LocationJSON)
            {
                ((LocationJSON)l).setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
                break;
            }
        }
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this, uiView);
        
        if (uiListView == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        
        if (theme == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
            return;
        }
        
        if (locations == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
            return;
        }
        
        // The adapter is given this same list object, so the order set in _configureData is the
        // display order.
        listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, locations, null);
        
        //STANDARD DRAWING CONFIG
        StandardGraphics standardGraphics = new StandardGraphics();
        // Each row hides icon, summary and distance and is drawn unstyled.
        standardGraphics.setIconHidden(true);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        listViewAdapter.setStandardGraphics(standardGraphics);
        
        HIHolder standardHolder = new HIHolder();
        // The theme's icon becomes the holder's default icon.
        standardHolder.setDefaultIcon(HIHelper.iconForItem(theme));
        listViewAdapter.setStandardHolder(standardHolder);
        
        // Shown when locations is empty, for example when every location failed to parse.
        listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
        
        uiListView.setAdapter(listViewAdapter);
        
        HIHelper.setNavTitle(this, uiNavTitle, theme);
        HIHelper.setNavIcon(this, uiNavIcon, theme);
        
        // Null during onCreate, because the fragment is looked up only after this method returns
        // there.
        if (mapFragment!=null)
            mapFragment.getMapAsync(this);
        
        // The screen starts in list mode, except that isMapMode still forces map positioning.
        switchMode( uiModeListImageButton );
    }
    
    private void switchMode(ImageButton _toModeImageButton)
    {
        // to_map starts from the button passed in: the map button gives true, the list button
        // gives false; in isMapMode both views are already laid out, so only the flag is forced
        // and visibility and selection are left as they are.
        boolean to_map = false;
            if (_toModeImageButton == uiModeMapImageButton)
                to_map = true;
        
        if (isMapMode)
            to_map = true;
        else
        {
            // On the narrow layout exactly one of map and list is visible, and only the matching
            // mode button is marked selected.
            UIHelper.makeVisible(uiMapViewContainer, to_map);
            UIHelper.makeVisible(uiListView, !to_map);
            if (uiModeMapImageButton != null)
                uiModeMapImageButton.setSelected(to_map);
            if (uiModeListImageButton != null)
                uiModeListImageButton.setSelected(to_map ? false : true);
        }
        
        if (to_map)
        {
            // A Handler created on this thread runs position_map 500 ms later; position_map does
            // nothing if the map is not ready yet or positioning already ran since the last
            // resume.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() { public void run() {
                position_map();
            } }, 500);
        }
    }

    // UI LISTENERS
    public void uiModeListImageButton_onClick(ImageButton _button)
    {
        LogHelper.debug(true, this, "uiModeListImageButton_onClick", "called");
        switchMode(_button);
    }
    
    public void uiModeMapImageButton_onClick(ImageButton _button)
    {
        LogHelper.debug(true, this, "uiModeMapImageButton_onClick", "called");
        switchMode(_button);
    }
    
    /////////////////
    // GOOGLE MAPS //
    /////////////////
    public SupportMapFragment mapFragment;
    public GoogleMap uiGoogleMap;
    
    @Override
    public void onMapReady(GoogleMap _googleMap)
    {
        // The map is kept for position_map, and marker taps are routed to onMarkerClick.
        uiGoogleMap = _googleMap;
        uiGoogleMap.setOnMarkerClickListener(this);
        
        // A fixed two-corner box sets the first view: the camera goes to the mean of its max and
        // min on each axis at zoom 13; if latitude_max holds -20.31662 and latitude_min holds
        // -20.38776, the center latitude is -20.35219.
        LLBox llbox = new LLBox();
        llbox.addLL(new LL(-20.31662, 148.89153));
        llbox.addLL(new LL(-20.38776, 149.0292));
        
        LatLng center = new LatLng((llbox.latitude_max + llbox.latitude_min) / 2.0, (llbox.longitude_max + llbox.longitude_min) / 2.0);
        
        uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
        // A map that comes after switchMode's delayed positioning is positioned now, if shown.
        if (isMapMode || (uiModeMapImageButton != null && uiModeMapImageButton.isSelected()))
            switchMode(uiModeMapImageButton);
    }
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The tag is the Location attached in position_map; the dialog shows its icon, title and
        // summary, OK only closes it, and Select stores the GUID on the tab and finishes, just as
        // a list click does.
        final Location location = (Location) marker.getTag();
        if (!(location instanceof Location))
        {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for location", "class=", location.getClass());
        }
        else
        {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location.getIconBitmap()));
            alertDialog.setTitle(location.getTitle());
            alertDialog.setMessage(StringHelper.unnulled(new String[]{location.getSummary()}));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setButton2("Select", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    tab.setSelectedBusLocationGUID(location.getGUID());
                    finish();
                }
            });
            alertDialog.show();
        }
        // Returning false lets the map's default marker handling run as well as the dialog.
        return false;
    }

    private void position_map()
    {
        // Does nothing until the map exists, when there are no parsed locations, or after one run
        // since the last onResume.
        if (uiGoogleMap != null && (!locations.isEmpty()) && (!position_once))
        {
            // Clearing first keeps repeat runs after a resume from stacking duplicate markers.
            uiGoogleMap.clear();
            position_once = true;
            
            LLBox llbox = new LLBox();
            
            // Markers come from the theme's own locations, not the parsed copies, and each
            // marker's tag is that Location; a location flagged inaccurate gets no marker and does
            // not widen the box.
            for (Location l : HIHelper.getLocationsForTheme(theme))
            {
                if (!l.isInaccurate())
                {
                    LL l1 = l.getLL();
                    llbox.addLL(l1);
                    MarkerOptions options = new MarkerOptions().position(new LatLng(l1.latitude, l1.longitude)).title(l.getTitle());
                    Marker marker = uiGoogleMap.addMarker(options);
                    marker.setTag(l);
                }
            }
            
            // The camera fits the box around all the markers with 40 pixels of padding.
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(
                            new LatLng(llbox.latitude_min, llbox.longitude_min)
                            , new LatLng(llbox.latitude_max, llbox.longitude_max)
                            ), 40));
        }
    }
    
}
