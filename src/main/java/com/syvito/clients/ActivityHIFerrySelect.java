/*
 * Lists the stops of the Ferry Schedule theme and stores the tapped stop's GUID on the ferry tab
 * before closing. The data and the list are built once in onCreate, after the layout is bound, in
 * this order: theme, then deduplicated and sorted locations, then adapter. Resuming does not
 * rebuild them. Stops that share a title appear once, and a single section header sits above the
 * first LocationDB stop.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActivityHIFerrySelect extends AbstractActivityHIDrawerBasic
{

	/**
	 * Receives the GUID of the chosen stop when a row is tapped.
	 */
	TabHIFerry tab;
	Theme theme;
	/**
	 * Unique by title and sorted by distance, then title. The list adapter is built directly on
	 * this list.
	 */
	ArrayList<Location> locations;

	// ====================================================================================================

	private ITTAdapter listViewAdapter;
	
	// ====================================================================================================

	@Override
	public void onCreate(Bundle _bundle
	)
	{
		// INIT
		
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        Intent intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);
        
        try
		{
        	// NOT STATIC
        	tab = (TabHIFerry)AbstractTab.getCurrentTab();
			if(tab==null)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=",tab);
				return;
			}
		}
		catch(ClassCastException x)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
		}

        // LAYOUT
        
        this.setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // DATA
		
		this._configureData();
		
		// UI

		this._configureUI();

		// DRAWER
    	
		this._configureDrawerData();
		this._configureDrawerUI();
		
		// BUNDLE

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		// POST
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
	protected void onSaveInstanceState(Bundle _bundle
	)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// ====================================================================================================

	public View uiView;

	public View uiNavView;
	public ImageButton uiOpenCloseButton;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;

	public ListView uiListView;
	public void uiListView_onItemClick(ListView _listView, Object _item
	)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		// Rows are Location objects. The GUID is written to the tab before finish, so the tab
		// holds the choice once this screen closes.
		if(_item instanceof Location)
		{
			this.tab.setSelectedFerryLocationGUID(((Location)_item).getGUID());
			this.finish();
		}
		else
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=",_item.getClass());
		}
	}

	// ====================================================================================================

	protected void _configureData()
	{
        // THEME
		
		theme = HIHelper.getThemeByTitle("Ferry Schedule");

		// A missing theme returns before locations is set, and _configureUI then stops at its
		// theme check.
		if(theme==null)
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
			return;
		}
		
		DAB.analyticsTrackGeneral("Ferry Select");
		DAB.analyticsTrackTheme(this.theme);

        // LOCATIONS
		
		HashSet<String> titles = new HashSet<String>();
		
		// Deduplication runs before sorting, so for each title it keeps the first location in the
		// order the theme returns them. For example, two stops both titled Pier Road yield one
		// row.
		locations = new ArrayList<Location>();
		List<Location> ls = HIHelper.getLocationsForTheme(theme);
		for(Location l : ls)
		{
			if(titles.contains(l.getTitle())) continue; // NO DUPES
			titles.add(l.getTitle());
			locations.add(l);
		}
		LocationHelper.sortByDistanceTitle(locations);
		
		// Headers are cleared first so that only one remains. The first LocationDB after sorting
		// gets the translated Select your stop header, and non-LocationDB entries are passed over.
		LocationDB.clearSectionHeaders(locations);
		for(Location l : locations)
		{
			if(!(l instanceof LocationDB)) continue;
			((LocationDB)l).setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
			break;
		}
	}
	
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, this.uiView);
		
		if(this.uiListView==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		
		if(this.theme==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}
		
		if(this.locations==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		
		// A new adapter is made on each call. Distance, icons and summaries are hidden, and the
		// theme's icon is the default for every row.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this, locations, null);
		
		StandardGraphics graphics = new StandardGraphics();
		graphics.setIconHidden(true);
		graphics.setSummaryHidden(true);
		graphics.setDistanceHidden(true);
		graphics.setStyled(false);
		this.listViewAdapter.setStandardGraphics(graphics);
		
		final HIHolder holder = new HIHolder();
		holder.setDefaultIcon(HIHelper.iconForItem(theme));
		this.listViewAdapter.setStandardHolder(holder);

		this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
		this.uiListView.setAdapter(this.listViewAdapter);
		
		// The nav title and icon both come from the ferry theme, not from the tab.
		HIHelper.setNavTitle(this, this.uiNavTitle, theme);
		
		HIHelper.setNavIcon(this, this.uiNavIcon, theme);
	}
}
