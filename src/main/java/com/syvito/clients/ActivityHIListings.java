/*
 * Lists the locations of one theme, chosen by a GUID in the launching intent, and can show them as
 * markers on a Google map. _configureData loads the theme and keeps its LocationDB entries sorted
 * by title, and _configureUI feeds them to an ITTAdapter on the list view. The map arrives
 * asynchronously: onMapReady sets a default camera, and switchMode schedules position_map half a
 * second later. position_map places the markers and fits the camera once, until onResume clears
 * position_once. Tapping a marker opens a dialog that can open the listing, just as tapping a list
 * row does.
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
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIListings extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
  {
  @Override
  public void onCreate(Bundle _bundle)
    {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);

    super.onCreate(_bundle);

    Intent intent = this.getIntent();

    AbstractTab.commonActivityIntentSetup(this, intent);

    // Unlike the home screen, the layout is set after super.onCreate. The HIE app always gets the
    // plain list layout, and otherwise only a wide landscape screen gets the list-and-map layout,
    // which sets isMapMode.
    if(App.instanceApp.isHIE())
      {
      setContentView(R.layout.hi_wrapper_list_320);
      }
    else if(HIHelper.isWideLandscape(this))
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

    // _configureData has to run before _configureUI, which returns early when locations or theme
    // is null.
    _configureData();
    _configureUI();
    _configureDrawerData();
    _configureDrawerUI();

    // The fragment is looked up after _configureUI returns, so during onCreate the getMapAsync
    // call inside _configureUI sees mapFragment as null and this call is the one that requests the
    // map. The layout must contain uiMapView, because the result is used without a null check.
    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.uiMapView);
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
    
    // Clearing position_once lets position_map redraw markers and refit the camera on each resume.
    // switchMode with the list button then shows the list, except in map mode, where it still
    // positions the map.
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
    // The framework's state is saved first; UIBundleHelper's part is read back in onCreate once
    // views and data are configured.
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

  public View uiView;
  
  public ImageButton uiModeListImageButton;
  public ImageButton uiModeMapImageButton;
  
  public ImageView uiNavIcon;
  public TextView uiNavTitle;
  public View uiNavView;
  
  public ListView uiListView;

  public ImageButton uiOpenCloseButton;
   
  public RelativeLayout uiMapViewContainer;
  public GoogleMap uiGoogleMap;
  /**
   * Set only when the wide landscape layout is chosen; switchMode then always positions the map
   * and never toggles the visibility of list and map.
   */
  private boolean isMapMode = false;
  public SupportMapFragment mapFragment;
  /**
   * Makes position_map add markers and fit the camera at most once between resumes.
   */
  boolean position_once = false;
  
  /**
   * Returns true only when guid, theme and locations are all non-null, and logs the first missing
   * one in that order.
   */
  @Override
  protected boolean isOK()
    {
    boolean ok = false;

    if(guid == null)
      LogHelper.error(true, this, "isOK", "guid == null");
    else if(theme == null)
      LogHelper.error(true, this, "isOK", "theme == null");
    else if(locations == null)
      LogHelper.error(true, this, "isOK", "locations == null");
    else ok = true;

    return ok;
    }

  public void uiListView_onItemClick(ListView _listView, Object _item)
    {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

    // Rows that are not a Location are logged and ignored; a Location opens its listing through
    // HIHelper.goListing, as the marker dialog's View button does.
    if(!(_item instanceof Location))
      {
      LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
      return;
      }

    Location location = (Location)_item;    
    HIHelper.goListing(this, location, false);    
    }

  private ITTAdapter listViewAdapter;

  public String guid;
  Theme theme;
  /**
   * Holds only the theme's LocationDB entries, sorted by title. The list shows these, while
   * position_map places markers for every accurate location the theme returns.
   */
  List<LocationDB> locations;

  /**
   * The mode comes from which button is passed: the map button means map and anything else means
   * list, but isMapMode forces map. Outside map mode this shows either the map container or the
   * list and selects the matching button. For map, position_map runs 500 ms later on a Handler
   * bound to the calling thread's looper. If the map is not ready by then, that run returns early
   * and onMapReady calls switchMode again.
   */
  private void switchMode(final ImageButton _toModeImageButton)
    {
    boolean to_map = false;
    
    to_map = (_toModeImageButton == uiModeMapImageButton);
        
    if(isMapMode)
    {
    	to_map=true;
    }
    else
    {
	    UIHelper.makeVisible(uiMapViewContainer, to_map);
	    UIHelper.makeVisible(uiListView, !to_map);
	
	    if(uiModeMapImageButton != null)
	      uiModeMapImageButton.setSelected(to_map);
	    if(uiModeListImageButton != null)
	      uiModeListImageButton.setSelected(!to_map);
    }
    if(to_map)
    {
    	  Handler handler = new Handler();  
    	  handler.postDelayed(new Runnable()
          {
          public void run() 
        	{
        	  position_map();
        	}
          }, 500);
    }

    }
  
  public void uiModeListImageButton_onClick(final ImageButton _button)
  {
	  LogHelper.debug(true, this, "uiModeListImageButton_onClick","called");

	  switchMode(_button);
  }
  
  public void uiModeMapImageButton_onClick(final ImageButton _button)
  {
	 
	  LogHelper.debug(true, this, "uiModeMapImageButton_onClick","called");

	  switchMode(_button);
  }
  
  /**
   * Reads the theme GUID from the intent extra and looks up the theme. Only if the theme is found
   * does it record an analytics event and build the location list. A missing GUID is only logged,
   * and getThemeByGUID is still called with null. A missing theme leaves locations null, which
   * isOK and _configureUI then report.
   */
  protected void _configureData()
    {
    guid = this.getIntent().getStringExtra(HIHelper.IKEY_THEME_GUID);

    if(guid == null)
      {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
      }

    theme = HIHelper.getThemeByGUID(guid);
    if(theme == null)
      {
      LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
      }
    else
      {
      DAB.analyticsTrackTheme(theme);
      locations = new ArrayList<LocationDB>();

      // Entries that are not LocationDB are dropped; for example, a theme with five locations, two
      // of another Location type, yields a list of three.
      for(Location l : HIHelper.getLocationsForTheme(theme))
        {
        if(l instanceof LocationDB)
          {
          locations.add((LocationDB) l);
          }
        }

      LocationHelper.sortSortTitle(locations);
      }
    }
  
  static boolean isAudioTours;
  
  protected void _configureUI()
    {
	// The background is set before the null checks below, so it is applied even when the list
	// cannot be built.
	HIHelper.setupBackgroundView(this, uiView);

    if(uiListView == null)
      {
      LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
      return;
      }

    if(locations == null)
      {
      LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
      return;
      }

    if(theme == null)
      {
      LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
      return;
      }

    // The adapter draws each location with the hi_item layout, with the icon shown and summary and
    // distance hidden, and with a holder whose default icon comes from the theme.
    listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);

    StandardGraphics graphics = new StandardGraphics();
    graphics.setIconHidden(false);
    graphics.setSummaryHidden(true);
    graphics.setDistanceHidden(true);
    graphics.setStyled(false);
    listViewAdapter.setStandardGraphics(graphics);
    HIHolder holder = new HIHolder();
    holder.setDefaultIcon(HIHelper.iconForItem(theme));
    listViewAdapter.setStandardHolder(holder);
    listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
    uiListView.setAdapter(listViewAdapter);

    HIHelper.setNavTitle(this, uiNavTitle, theme);
    HIHelper.setNavIcon(this, uiNavIcon, theme);

    // Also requested in onCreate; onMapReady sets the start view and positions at most once, so
    // running it twice is harmless.
    if(mapFragment!=null)
    {
    	mapFragment.getMapAsync(this);
    }
    
        
    // Starts in list mode; in map mode switchMode still schedules position_map, which returns
    // early until onMapReady has set uiGoogleMap.
    switchMode(uiModeListImageButton);
    
    }

  

@Override
public void onMapReady(GoogleMap _googleMap) {
	  
    // The map is stored and this activity is made its marker click listener first, because
    // position_map and onMarkerClick rely on both.
    this.uiGoogleMap = _googleMap;
    uiGoogleMap.setOnMarkerClickListener(this);
    
    // Set initial zoom over Hamilton Island. Marker placement, re-centring and rezooming is done elsewhere.
    LLBox islandBox = new LLBox();
    islandBox.addLL(new LL(-20.31662,148.89153));
    islandBox.addLL(new LL(-20.38776,149.02920));
    
    // The centre is the midpoint of the two corner points: latitude (-20.31662 + -20.38776) / 2 =
    // -20.35219 and longitude (148.89153 + 149.02920) / 2 = 148.960365, shown at zoom 13.
    LatLng islandLatLng = new LatLng(
    		(islandBox.latitude_max + islandBox.latitude_min) / 2,
    		(islandBox.longitude_max + islandBox.longitude_min) / 2
    		);
    uiGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(islandLatLng, 13));
    // A map that comes after switchMode's delayed positioning is positioned now, if shown.
    if(isMapMode || (uiModeMapImageButton != null && uiModeMapImageButton.isSelected()))
      switchMode(uiModeMapImageButton);

  }

/**
 * Each marker's tag is the Location that position_map set on it, so the cast holds for markers
 * added there. The dialog shows that location's icon, title and summary; View opens the listing
 * and OK just closes the dialog. Returning false also lets the map run its default marker
 * behaviour, centring on the marker and showing its title in an info window.
 */
@Override
public boolean onMarkerClick(final Marker marker) {
	Location location = (Location)marker.getTag();
	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)(location.getIconBitmap())));
    alertDialog.setTitle(location.getTitle());
    alertDialog.setMessage(StringHelper.unnulled(location.getSummary()));
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener()
            {
            public void onClick(DialogInterface dialog, int which) {}
            } );
    alertDialog.setButton2("View", new DialogInterface.OnClickListener()
    		{
    	public void onClick(DialogInterface dialog, int which) 
    		{
    			HIHelper.goListing(ActivityHIListings.this, location, false);
    		}
    		});

               alertDialog.show();
    return false;
}

/**
 * Returns without change while the map is not ready, when locations is empty, or when it has
 * already run since the last resume. Otherwise it clears the map, adds one marker per accurate
 * location and fits the camera around them.
 */
private void position_map()
{
	
	if(uiGoogleMap==null)
	{
    	return;
	}
	
	if (locations.isEmpty())
	{
    	return;
	}
	
	if (position_once)
	{
    	return;
	}
	
	position_once=true;

	  uiGoogleMap.clear();
    
	  Marker marker;

	  // Determine min & max lat/long of locations 
	  
	  LLBox box = new LLBox();

      // Iterates the theme's full location list rather than the filtered locations field, so
      // non-LocationDB entries get markers too. Locations flagged inaccurate are skipped and do
      // not widen the box.
      for(Location l : HIHelper.getLocationsForTheme(theme))
      {
      	if(l.isInaccurate())
      		continue;
      	
      	LL ll = l.getLL();
      	
      	box.addLL(ll);
      	
          marker = uiGoogleMap.addMarker(new MarkerOptions()
          .position(new LatLng(ll.latitude, ll.longitude))
      	    .title(l.getTitle()));
          marker.setTag(l);
          
      }

      // The camera fits the box with 40 pixels of padding; for example, markers at latitudes
      // -20.33 and -20.37 give a box spanning -20.37 to -20.33.
      uiGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds
              (new LatLngBounds(new LatLng(box.latitude_min, box.longitude_min), new LatLng(box.latitude_max, box.longitude_max)), 40));
      
      
}
  }
