/*
 * Shows the current tab's location on a Google map. onCreate reads the location from the current
 * AbstractTab, inflates the layout and binds its views. Each onResume asks the map fragment for
 * its map asynchronously, and onMapReady clears it. If the location is present and accurate, the
 * map is centred on it at zoom 15 with a titled marker; otherwise it is centred at zoom 13 on the
 * middle of the app's default box. If onCreate returns early, location stays null and _configureUI
 * stops before touching the fragment.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationGoogleMap extends AbstractProviderActivity implements OnMapReadyCallback {

	public View uiView;
	Location location;
	AbstractTab tab;
	public GoogleMap uiGoogleMap;
	
	@Override
	public void onCreate(Bundle _bundle) {
		// wire-together the business-layer and UI-layer
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		try {
			this.tab = AbstractTab.getCurrentTab();
			if (this.tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
						"tab=", tab);
				return;
			}
		} catch (ClassCastException x) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
			return;
		}
		this.location = tab.getLocation();
		if (this.location == null) {
			LogHelper.error(true, this, "onCreate", "this.location == null: this should never happen");
			return;
		}
		
		// The layout must be in place before bindViews runs and before _configureUI looks up the
		// map fragment by id.
		setContentView(R.layout.location_google_map);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// Saved state is restored only after the views are bound, so restored values have views to
		// land on.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		
		// Paired with PostHelper.onDestroy, which runs after super.onDestroy.
		PostHelper.onCreate(this);

	}

	//
	// Activity life-cycle methods
	//
	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		// Both configure steps run before super.onResume, so every resume requests the map again.
		_configureData();
		_configureUI();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();
	
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	/**
	 * Returns true exactly when onCreate obtained a location.
	 */
	protected boolean isOK() {
		boolean result = false;

		if (this.location == null) {
			LogHelper.error(true, this, "isOK", "location == null");
		} else {
			result = true;
		}

		return result;
	}

	protected void _configureData() {
		// nothing here
	}

	@SuppressWarnings("synthetic-access")
	protected void _configureUI() {
		LogHelper.debug(true, this, "_configureUI");
		if (location == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
			return;
		}
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.uiMapView);
	    // The map arrives later through onMapReady on this activity, which is the
	    // OnMapReadyCallback.
	    mapFragment.getMapAsync(this);

	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		uiGoogleMap = googleMap;
		LogHelper.debug(true, this, "onMapReady");
		// each resume asks for the map again: the marker of the last one goes first
		uiGoogleMap.clear();
		// A missing location and an inaccurate one both fall through to the default-box view.
		if(this.location != null && ! this.location.isInaccurate())	{
			LL ll = this.location.getLL();
			LatLng center = new LatLng(ll.latitude, ll.longitude);
		    uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
		    
		    uiGoogleMap.addMarker(new MarkerOptions().
		            position(new LatLng(ll.latitude, ll.longitude)).
		            title(this.location.getTitle()));
		   
		} else {
			// no usable location: center on the app's default box
			LLBox box = App.instanceApp.defaultBox();
			// The centre is the plain midpoint of each range; for example, latitudes from 40.0 to
			// 42.0 give 41.0.
			LatLng center = new LatLng((box.latitude_max + box.latitude_min)/2, (box.longitude_max + box.longitude_min)/2);
		    uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
		}
	}
}
