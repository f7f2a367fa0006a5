package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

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
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocationMap extends AbstractProviderActivityMap 
	implements LocationsOverlay.TapHandler, MapRouteProvider.Callback {

	private MapView mapView;
	private MapController mapController;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// wire-together the business-layer and UI-layer
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		// TODO - Make DAB/Provider situation elegant.	
		if (providerHelper == null){
			// The ProviderHelper is created only when none was passed in; in that case onCreate
			// must be called here, because no one else will call it.
			providerHelper = new ProviderHelper(ProviderHelper.ORIENTATION | ProviderHelper.LL);
			providerHelper.onCreate(); // Need to call this if we've created the provider ourselves
		} // else we've been passed in a providerHelper so the providerHelper.onCreate() will be called later
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.location_map);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// Get stuff from intents
		AbstractTab tab;
		tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error( true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		} 
		
		Location location = tab.getLocation();
		if (location == null) {
			LogHelper.error( true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location );
			return;
		} 

		
		// Setup the MapView
		// Enable the zoom buttons
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
				
		
		// Figure out what LLBox to zoom to: just the location pin or:
		// (1) if we have a user location, include that too
		LLBox box = new LLBox();
		
		// The box collects only usable points, so it can hold the user alone, the location alone,
		// both or neither; if it is invalid, no centering or zooming happens.
		if (LocationsOverlay.isUsable(location))  // lineLocation might be inaccurate, but 
			box.addLL(location.getLL());          // userpos might be good
		if (LL.hasUserLL()) {
			box.addLL(LL.getUserLocation());
			if (App.instanceApp.useMapRoutes()) {
				LogHelper.debug( true, this, "Calling MapRouteProvider" );
				// The route is requested only when there is a user position and the app enables
				// map routes; its result comes back in onMapRoute.
				new MapRouteProvider( LL.getUserLocation(), location.getLL(), this ).Run();
			}
		}

		// TODO - maybe we want to crop box to tour (ie tour longer than a day)
		// Set the mapview to zoom
		if (box.isValid()) {
		
			// The result: bump it up so it breathes a bit better 
			mapController = mapView.getController();

			LL center = box.getCenter();
			mapController.animateTo(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
			
			
			if (box.isPoint())
				mapController.zoomToSpan(100000, 100000);
			else {
				// Spans are scaled by 1.1 so the pins sit 10 percent inside the edges of the view;
				// a single-point box gets a fixed span of 100000 in E6 units, which is 0.1 degree,
				// because its own span is zero.
				mapController.zoomToSpan(box.getLatitudeSpanE6(1.1), box.getLongitudeSpanE6(1.1) );
			}
			mapView.invalidate();
		}
		
		// Set for the lineLocation in question with red Pin
		ArrayList<Location> locations = new ArrayList<Location>();
		if (LocationsOverlay.isUsable(location))  
			locations.add(location);				
		mapView.getOverlays().add(new LocationsOverlay.Pin(locations, this));

		// Set for the user
		// (only show the user when close to a usable location)
		if (LL.hasUserLL()) {
			if (LocationsOverlay.isUsable(location)) {
				// The user marker is shown only within 50000 of the location, in whatever unit
				// LL.computeDistanceBetween returns; when the location is not usable, the user is
				// always shown.
				if (LL.computeDistanceBetween(location.getLL(), LL.getUserLocation()) < 50000.0) {
					mapView.getOverlays().add(new LocationsOverlay.User(this));
				}
			} else {
				mapView.getOverlays().add(new LocationsOverlay.User(this));
			}
		}

		ArrayList<Location> tlocations = new ArrayList<Location>();
		if (tab.isTour()) {
			for(Location l : tab.getLocations()) {
				// Tour pins leave out the current location by identity, because it already has its
				// own red pin.
				if (l != location)
					if (LocationsOverlay.isUsable(l))
						tlocations.add(l);
			}
		}
		mapView.getOverlays().add(new LocationsOverlay.PinTour(tlocations, this));
	}

	@Override
	protected void onDestroy() {
		// TODO, consider using onSaveInstanceState
		LogHelper.debug(true, this, "onDestroy", "called");

		// remove the pointers
		mapView = null;
		mapController = null;
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onMapRoute(List<MapRouteProvider.StepItem> _steps) {
		LogHelper.debug( true, this, "Creating Overlay: _steps" );
		try {
			List<Overlay> overlays = mapView.getOverlays();
			
			Overlay toremove = null;
			for (Overlay overlay : overlays) {
				if ( overlay instanceof MapRouteOverlay ) {
					toremove = overlay;
					break;
				}
			}
			if (toremove != null)
				overlays.remove( toremove );
			
			// At most one route overlay is kept: the old one is removed, and the new one goes in
			// at index 0 so it is drawn beneath the pins.
			overlays.add( 0, new MapRouteOverlay(_steps, mapView) );
			mapView.invalidate();
		} catch (NullPointerException e) {
			// the map view may already be gone
		}
	}
	
	@Override
	public void onTap(LocationsOverlay _overlay, AbstractItem _item) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon (new BitmapDrawable(DAB.context.getResources(), (Bitmap) _item.getIconBitmap()));
		alertDialog.setTitle(_item.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(_item.getSummary()));
		
	    alertDialog.setButton( "OK", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		
	    	} } );
	
    	// The dialog is shown only when a current tab exists. Tapping the tab's own location
    	// offers a route, and tapping another tour stop offers to open that stop instead.
    	final AbstractTab tab  = AbstractTab.getCurrentTab();
    	if (tab != null) {
    		if (_item instanceof Location) {
    			final Location ilocation = (Location) _item;
    			final Location tlocation = tab.getLocation();

    			if (ilocation == tlocation) {
    				alertDialog.setButton2 ("Map Route", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mapRoute( ActivityLocationMap.this, ilocation.getLL() );
    					} } );
    			}
    			
    			else if (tab.isTour()) {
    				alertDialog.setButton2 ("Go", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// The map is finished and the tab's location is changed before the new
    						// ActivityLocationTab starts, because that activity reads the location
    						// from the current tab.
    						ActivityLocationMap.this.finish();
    						tab.setLocation(ilocation);
    						//Fire the current activity. It checks the current AbstractTab for all the required information.
    						Intent next = new Intent();
    						next.setClass(ActivityLocationMap.this, ActivityLocationTab.class);
    						ActivityLocationMap.this.startActivity(next);
    					} } );
    			}
    		}
    		alertDialog.show();
    	}
	}
	
	/**
	 * The start address is added only when a user position is known; otherwise the maps page
	 * receives only the destination. LL is formatted with its toString.
	 */
	public static void mapRoute( Activity activity, LL destination ) {
    	try {
    		// TODO: open the maps intent properly!
			if (LL.hasUserLL())
				ActivityExternalWeb.startActivityExternalWeb(activity, 
						String.format("http://maps.google.com/maps?f=d&saddr=%s&daddr=%s", 
								LL.getUserLocation(), 
								destination));
			else
				ActivityExternalWeb.startActivityExternalWeb(activity, 
						String.format("http://maps.google.com/maps?f=d&daddr=%s", 
								destination));
			
    	} catch ( Exception ex ) {
    		LogHelper.error( ActivityLocationMap.class, " Could not find currentTab, probably a programmer error, or something else ", ex);
    	}
	}
}
