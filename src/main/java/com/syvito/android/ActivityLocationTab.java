/*
 * Builds the tabbed detail screen for the current tab's location, along with its options menu.
 * onCreate sets up a ProviderHelper if none was supplied and loads the location from AbstractTab.
 * It unpacks the location's data through DAB, then adds tabs whose set depends on the location's
 * type, accuracy and photos, followed by any hook tabs. The options menu offers items only for the
 * fields the location has. Nearby and favorites selections set a navigation target on AbstractTab
 * and finish this activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityLocationTab extends AbstractProviderActivityTab {

	private Location location;
	
	/**
	 * Menu item ids, matched against MenuItem.getItemId() in onOptionsItemSelected; each must be
	 * distinct.
	 */
	final static int MENU_URL = 0;
	final static int MENU_EMAIL = 1;
	final static int MENU_MAP_ROUTE = 2;
	final static int MENU_NEARBY = 3;
	final static int MENU_ADD_FAVORITES = 4;
	final static int MENU_REMOVE_FAVORITES = 5;
	final static int MENU_PHONE = 6;
	/**
	 * "Set Location": makes this location the user's position.
	 */
	final static int MENU_MAKE_THIS_MY_LOCATION = 7;
	final static int MENU_MENU_URL = 10;
	final static int MENU_BOOKING_URL = 11;
	final static int MENU_PDF_URL = 12;	
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// wire-together the business-layer and UI-layer
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		// TODO - Make DAB/Provider situation elegant.	
		if (providerHelper == null){
			// ORIENTATION and LL are OR-ed together, so the helper is asked for both kinds of
			// data.
			providerHelper = new ProviderHelper(ProviderHelper.ORIENTATION | ProviderHelper.LL);
			providerHelper.onCreate(); // Need to call this if we've created the provider ourselves
		} // else we've been passed in a providerHelper so the providerHelper.onCreate() will be called later
		
		super.onCreate(savedInstanceState);

		// Without a TabHost nothing can be added, so setup stops before any tab is built.
		final TabHost tabHost = getTabHost();  if (tabHost == null)  {
			LogHelper.error( true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
			return;
		}

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error( true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}

		location = tab.getLocation();
		// The location's data is unpacked before its fields, such as ltype and hasPhotos, are read
		// to decide which tabs to add.
		DAB.instance.lateUnpack(location.getGUID(), true);

		// #About Tab
		Intent locationDetailTabIntent = new Intent();
		locationDetailTabIntent.setClass(this, ActivityLocationDetail.class);
		
		// The About tab is the only tab added for every location.
		tabHost.addTab(tabHost.newTabSpec("tab_about")
				.setIndicator("About", DAB.context.getResources().getDrawable(R.drawable.tab_about))
				.setContent(locationDetailTabIntent));
		
		// #Detail Tab
		boolean hasAttributes = true;
		// A "page" location gets no Details tab; every other type does.
		if (StringHelper.isSame(location.ltype(), "page")) {
			hasAttributes = false;
		}
		if (hasAttributes) {
			Intent locationAttributesTabIntent = new Intent();
			locationAttributesTabIntent.setClass(this, ActivityLocationAttributes.class);
			tabHost.addTab(tabHost.newTabSpec("tab_attr")
					.setIndicator("Details", DAB.context.getResources().getDrawable(R.drawable.tab_attr))
					.setContent(locationAttributesTabIntent));
		}
		
		// #Photo Tab - only when the location has photos
		boolean hasPhotos = true;
		// Reads the location through the current tab again rather than through the field, so both
		// must refer to the same tab.
		if ( ! AbstractTab.getCurrentTab().getLocation().hasPhotos())
			hasPhotos = false;
		if (hasPhotos) {
			Intent locationPhotosTabIntent = new Intent();
			Resources res = DAB.context.getResources();
			locationPhotosTabIntent.setClass(this, ActivityLocationPhotos.class);
			
			tabHost.addTab(tabHost.newTabSpec("tab_photos")
					.setIndicator("Photos", res.getDrawable(R.drawable.tab_photos))
					.setContent(locationPhotosTabIntent));
		}
		
		// #Map Tab
		boolean hasMap = true;
		// The Map tab is dropped for pages and for inaccurate locations; for example, an accurate
		// "page" still has no map.
		if (StringHelper.isSame(location.ltype(), "page"))
			hasMap = false;
		if (location.isInaccurate())
			hasMap = false;
		LogHelper.debug( true, this, "onCreate", "HAS-MAP=", hasMap);
		if (hasMap) {
			Intent mapViewTabIntent = new Intent();
			// ActivityLocationGoogleMap reads the same current tab to find what to show.
			mapViewTabIntent.setClass(this, ActivityLocationGoogleMap.class);
			Resources res = DAB.context.getResources();
			tabHost.addTab(tabHost.newTabSpec("tab_map")
					.setIndicator("Map", res.getDrawable(R.drawable.tab_map))
					.setContent(mapViewTabIntent));
		}
				
        
		
        // Hook tabs are added after the built-in ones, so they appear after them.
        addTabsFactory(App.instanceApp.getDestinationID(), this, location, tabHost);
		
		ActivityTopList.configureTabActivity(tabHost);
		
		
		DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
	}
	
	// hook for adding destination-specific tabs; adds none here
	static public void addTabsFactory(String mainDestinationID, Activity locationTab, Location location, TabHost tabHost) {
	}


	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		// remove the pointers ( TABS )
		location = null;
		// Both references are dropped before the superclass teardown; onPause and onResume use
		// providerHelper and must not run after this.
		providerHelper = null;
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The helper is paused and resumed after the superclass, in step with the activity.
		providerHelper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		providerHelper.onResume();
	}
	
	// #Menu handler
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Set Location is offered only without GPS support and Map Route only with it, so these
		// two items are never shown together; both also need an accurate location and a known user
		// position.
		if (!location.isInaccurate() && LL.hasUserLL() && ! DABLL.isGPSSupported()) {
			menu.add(Menu.NONE, MENU_MAKE_THIS_MY_LOCATION, Menu.NONE, "Set Location");
		}
		if (!StringHelper.isEmpty(location.getURL())) {
			menu.add(Menu.NONE, MENU_URL, Menu.NONE, "Go to Web Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(location.getMenuURL())) {
			menu.add(Menu.NONE, MENU_MENU_URL, Menu.NONE, "Go to Menu Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(location.getBookingURL())) {
			menu.add(Menu.NONE, MENU_BOOKING_URL, Menu.NONE, "Go to Booking Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(location.getPDFURL())) {
			menu.add(Menu.NONE, MENU_PDF_URL, Menu.NONE, "Go to PDF").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(location.getEMail())) {
			menu.add(Menu.NONE, MENU_EMAIL, Menu.NONE, "E-Mail").setIcon(R.drawable.menu_email);
		}
		if (!location.isInaccurate() && LL.hasUserLL() && DABLL.isGPSSupported()) {
			menu.add(Menu.NONE, MENU_MAP_ROUTE, Menu.NONE, "Map Route").setIcon(R.drawable.menu_map_route);
		}
		// Nearby needs an accurate location whose coordinates are valid.
		if (!location.isInaccurate() && location.getLL().isValid()) {
			// TODO: consider carrying the location into the NearbyLocation tab as a context
			menu.add(Menu.NONE, MENU_NEARBY, Menu.NONE, "What's Nearby").setIcon(R.drawable.menu_nearby);
		}
		// Exactly one of Add and Remove Favorites is offered, chosen by the current favorite flag.
		if(AbstractTab.getCurrentTab().getLocation().isFavorite()){
			menu.add(Menu.NONE, MENU_REMOVE_FAVORITES, Menu.NONE, "Remove from Favorites").setIcon(R.drawable.menu_remove_favorite);	
		} else {
			menu.add(Menu.NONE, MENU_ADD_FAVORITES, Menu.NONE, "Add to Favorites").setIcon(R.drawable.menu_add_favorite);
		}
		if (!StringHelper.isEmpty(location.getPhone())) {
			menu.add(Menu.NONE, MENU_PHONE, Menu.NONE, "Phone").setIcon(R.drawable.menu_phone);
		}
			

		// Returning true lets the built menu be shown.
		return true;
	}
	// #Menu selection handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every known id returns true; only an unrecognised id falls through to return false.
		boolean result = true;
		switch (item.getItemId()) {
		
		// #URL
		case MENU_URL:
			openURL(this.location.getURL());
			return true;
		case MENU_BOOKING_URL:
			openURL(this.location.getBookingURL());
			return true;
		case MENU_MENU_URL:
			openURL(this.location.getMenuURL());
			return true;
		case MENU_PDF_URL:
			openURL(this.location.getPDFURL());
			return true;
		// #Email
		case MENU_EMAIL:
			// Opens the mail composer addressed to the location's e-mail address, with the
			// location title as the subject.
			final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, 
						Uri.parse("mailto:" + this.location.getEMail()));
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.location.getTitle() );
			startActivity(intent);
			return true;
		case MENU_MAP_ROUTE:
			// mapRoute opens a directions page to this location, starting from the user's position
			// when one is known.
			ActivityLocationMap.mapRoute( this, AbstractTab.getCurrentTab().getLocation().getLL() );
			return true;
		case MENU_NEARBY:
			// If there is no nearby tab, nothing happens, but the item still counts as handled.
			if ( AbstractTab.tabNearbyLocation != null ) {
				AbstractTab.tabNearbyLocation.setReferenceLocation(location);
				AbstractTab.setNavigateToTab(AbstractTab.tabNearbyLocation);
				finish();
			}
			return true;
		case MENU_ADD_FAVORITES:
			// After the flag is set, the screen moves to the favorites tab if that tab exists and
			// closes itself.
			location.setFavorite(true);
			
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				finish();
			} 
			return true;
		case MENU_REMOVE_FAVORITES:
			location.setFavorite(false);
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				finish();
			} 

			return true;
		case MENU_PHONE:
			String tel = location.getPhone();
			
			// Strips every non-digit character, so "+1 (555) 010-2000" becomes "15550102000", with
			// the plus sign dropped as well.
			Pattern nn_rex = Pattern.compile("[^0-9]");
			Matcher nn_matcher = nn_rex.matcher(tel);
			tel = nn_matcher.replaceAll("");
			
			LogHelper.debug( true, this, "onOptionsItemSelected", "tel=",tel);
			try {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call.
				final Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
		        phone_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(phone_intent);
			} catch ( Exception ex ) {  
				// dialer could not be started: show the number instead
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Phone");
				alertDialog.setMessage(tel);
				
			    alertDialog.setButton( "OK", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
			    	} } );
			    
			    alertDialog.show();
			}
			return true;
		case MENU_MAKE_THIS_MY_LOCATION:
			// Only latitude and longitude are copied into a platform Location tagged "user", which
			// DABLL then takes as the user's position.
			android.location.Location fix = new android.location.Location("user");
			fix.setLatitude(location.getLL().latitude);
			fix.setLongitude(location.getLL().longitude);
			DABLL.instance.setUserLocation(fix);
			return true;
		default:
			result = false;
		}
		return result;
	}

	private void openURL( String _url) {
		// The "droid.openLinksInBrowser" setting defaults to false, which opens the page in the
		// in-app web activity; true hands it to whatever app handles ACTION_VIEW.
		if ( App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					_url)));  
		} else {
			ActivityExternalWeb.startActivityExternalWeb( this, _url );
		}
	}
}
