/*
 * Lists, for the line tapped on the stop screen, that line's departures at every stop of the theme
 * from the tapped departure onwards. `onCreate` reads the stop GUID, line, sort key and departure
 * text from the intent. It then builds the rows once in `_configureData` and binds them in
 * `_configureUI`, and resume does not refresh them. `_dereg` is set only after
 * `PostHelper.onCreate`, so `onDestroy` unregisters only when registration happened.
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
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBusDetail extends AbstractActivityHIDrawerBasic {

	/**
	 * The stop named by the GUID extra. `isOK` requires it; row building only checks it for null
	 * and reads schedules from all stops.
	 */
	LocationDB lineLocation;
	
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	
	public View uiView;
	public ListView uiListView;
	
	TabHIBus tab;
	Theme theme;
	
	List<AbstractItem> items;
	
	private ITTAdapter listViewAdapter;
	
	String guid;
	String lineName;
	/**
	 * The tapped departure's sort key, or -1 when the extra is missing. A row is kept only if its
	 * own key is not -1 and is at least this value.
	 */
	long selectedSort;
	String selectedEventTime;
	/**
	 * Stays false when `onCreate` returns early, so `onDestroy` then skips `PostHelper.onDestroy`.
	 */
	boolean _dereg;
	
	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);

		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		try
		{
			tab = (TabHIBus)AbstractTab.getCurrentTab();
			if ( tab == null )
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch ( ClassCastException x )
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
		}
		
		guid = intent.getStringExtra(HIHelper.IKEY_LOCATION_GUID);
		// A missing GUID or line ends `onCreate` before the layout is set and before `_dereg` is
		// set.
		if (guid == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LOCATION_GUID=", guid);
			return;
		}
		
		lineName = intent.getStringExtra(HIHelper.IKEY_LINE);
		if (lineName == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LINE=", lineName);
			return;
		}
		
		selectedSort = intent.getLongExtra(HIHelper.IKEY_SORT, -1L);
		selectedEventTime = intent.getStringExtra(HIHelper.IKEY_EVENT_TIME);

		
		setContentView(R.layout.hi_wrapper_list);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// `_configureUI` needs the theme and item list that `_configureData` creates, so it must
		// follow it.
		_configureData();

		this._configureUI();
		
		this._configureDrawerData();
		this._configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		//must always be last
		PostHelper.onCreate(this);
		_dereg = true;
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		
		//needs to be last
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		// only unregister if onCreate got as far as registering
		if (_dereg) {
			PostHelper.onDestroy(this);
		}
		
		//needs to be before super/finishing
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	@Override
	protected boolean isOK() {
		boolean ok = false;

		if ( tab == null ) {
			LogHelper.error(true, this, "isOK",   "tab == null");
		} else if ( theme == null ) {
			LogHelper.error(true, this, "isOK",   "theme == null");
		} else if ( lineLocation == null ) {
			LogHelper.error(true, this, "isOK",   "lineLocation == null");
		} else 
		{
			ok = true;
		}
		
		return ok;
	}

	protected void _configureData()
	{
		theme = HIHelper.getThemeByTitle("Bus Schedule");
		if ( theme == null )
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
			return;
		}
		DAB.analyticsTrackGeneral("Bus Detail");
		DAB.analyticsTrackTheme(theme);
		
		items = new ArrayList<AbstractItem>();
		
		lineLocation = (LocationDB) HIHelper.getLocationByGUID(guid);
		
		if ( lineLocation == null )
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED", "this.lineLocation=", lineLocation, "guid=", guid);
			return;
		}
		
		String sectionHeader = null;
		// An exact green shuttle title uses the title alone. Lines beginning with the blue shuttle
		// title use that title plus the departure text. Any other line uses its name plus the
		// departure text; for example, line "X" with time "9am" gives "X from 9am".
		if (StringHelper.isSame(lineName, "Green Shuttle Route"))
		{
			sectionHeader = "Green Shuttle Route";
		}
		else if (StringHelper.startsWith(lineName, "Blue Shuttle Route"))
		{
			sectionHeader = "Blue Shuttle Route from " + selectedEventTime;
		}
		else
		{
			sectionHeader = lineName + " from " + selectedEventTime;
		}

		lineLocation.getInt("sort", -1);
		DateHelper.intizeYMDHM(new Date());
		
		// collect every stop's departures on this line from the selected departure onwards
		List<Location> stops = HIHelper.getLocationsForTheme(theme);
		for (Location l: stops)
		{
			List<JSONObject> ds = HIScheduleItem.getEventSchedule(l, false);
			for (JSONObject nd: ds)
			{
				String title = ItemJSON.getString(nd, "title", null);
				if (StringHelper.isSame(title, lineName))
				{
					long sort = ItemJSON.getLong(nd, "sort", -1L);
					// With `selectedSort` at 900, an entry sorted 930 is kept, one sorted 845 is
					// dropped, and one with no sort key (-1) is dropped.
					if (sort != -1 && sort >= selectedSort)
					{
						// Works on a copy, so renaming the title to the stop's name leaves the
						// source schedule entry with its line title. Each row then names the stop
						// where the departure happens.
						JSONObject d = new JSONObject();
						d.putAll(nd);
						ItemJSON.setString(d, "title", l.getTitle());
						ItemJSON.setLong(d, "sort", sort);
						this.items.add(new HIScheduleItem(d));
					}
				}
			}
		}
		
		// The header goes on the first departure after sorting, which is the earliest kept
		// departure in display order.
		HIScheduleItem.filterAndSortScheduleItems(items, null);

		for (AbstractItem item: items)
		{
			if (item instanceof HIScheduleItem)
			{
				 ((HIScheduleItem)item).sectionHeader = sectionHeader;
				 break;
			}
		}
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		if ( uiListView == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		if ( theme == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}
		if ( items == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);
		// Unlike the stop screen, rows are marked disabled here and the arrow is hidden, and this
		// class defines no row click handler.
		listViewAdapter.enabled = false;
		
		/*
		 * standard graphics
		 */
		{
			StandardGraphics graphics = new StandardGraphics();
			graphics.setIconHidden(true);
			graphics.setSummaryHidden(true);
			graphics.setDistanceHidden(false);
			graphics.setArrowHidden(true);
			graphics.setStyled(false);
			listViewAdapter.setStandardGraphics(graphics);
		}
		
		
		/* 
		 * default icon from theme
		 */
		{
			HIHolder holder = new HIHolder();
			holder.setDefaultIcon(HIHelper.iconForItem(theme));
			listViewAdapter.setStandardHolder(holder);
		}
		
		listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

		/*
		 * bind ui to adapters
		 */
		uiListView.setAdapter(listViewAdapter);

		/*
		 * nav
		 */
		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
	
}
