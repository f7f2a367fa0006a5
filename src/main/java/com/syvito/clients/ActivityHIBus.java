/*
 * Shows the bus departures for one stop on a day picked from a 14-day slider. Each resume rebuilds
 * everything in a fixed order. First it resolves the theme and a fresh item list. Then it chooses
 * the stop and fills the list from that stop's schedule. Then it refills the slider dates and
 * binds a new list adapter to the same list. The `items` list and the `dates` list are shared with
 * the adapters, so they are refilled in place and the adapters are notified. Tapping the stop row
 * opens the stop picker, and tapping a departure opens the detail screen for that line.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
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
import com.syvito.common.LocationHelper;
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

public class ActivityHIBus extends AbstractActivityHIDrawerBasic {

	/**
	 * The stop whose schedule is listed. `_updateLocation` sets it, `_updateItems` puts it at
	 * index 0 of `items`, and its GUID is passed to the detail screen.
	 */
	LocationDB location;
	
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	
	public View uiView;
	public TextView uiUpdateStatus;
	public ListView uiListView;
	public HorizontalListView uiSliderHorizontalListView;
	
	TabHIBus tab;
	Theme theme;
	
	/**
	 * Backs the list adapter, so `_updateItems` clears and refills this same instance rather than
	 * replacing it.
	 */
	List<AbstractItem> items;
	
	private ITTAdapter listViewAdapter;
	private HICellDateAdapter cellDateAdapter;
	/**
	 * Final, so the slider adapter built from it on the first resume keeps seeing each later
	 * refill.
	 */
	private final List<Date> dates = new ArrayList<Date>();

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
			// A null tab ends `onCreate` before a layout is set. Later steps all check `tab`
			// before doing any work.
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

		setContentView(R.layout.hi_wrapper_whatson);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		UIHelper.makeVisible(uiUpdateStatus, false);

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		//must always be last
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
		
		// `_configureData` must run first, because `_updateItems` needs its theme and item list.
		// On the first resume, the slider adapter does not exist yet when `_updateItems` runs, so
		// the day it uses is null. `_configureUI` then binds a new adapter to the filled list.
		this._configureData();
		this._updateData();
		this._updateSliderDates();
		this._configureUI();
		
		this._configureDrawerData();
		this._configureDrawerUI();

		//needs to be last
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		// Removes the section headers `_updateLocation` set on the theme's stops. It also drops
		// the tab's chosen stop, so a new opening starts again from the first stop after sorting.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(theme));
		if (tab != null)
		{
			tab.setSelectedBusLocationGUID(null);
		}
		
		//needs to be before super/finishing
		System.gc();
		super.onDestroy();
		//must always be last
		PostHelper.onDestroy(this);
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
		} else 
		{
			ok = true;
		}
		
		return ok;
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		
		// The stop row at index 0 opens the stop picker. A departure row passes the stop GUID,
		// line title, departure text and sort key, which is -1 when absent, to the detail screen.
		if (_item instanceof Location)
		{
			Intent intent = new Intent();
			intent.setClass(this, ActivityHIBusSelect.class);
			this.startActivity(intent);
		}
		else if (_item instanceof HIScheduleItem)
		{
			HIScheduleItem item = (HIScheduleItem)_item;
			JSONObject d = item.getD();
			
			Intent intent = new Intent();
			intent.putExtra(HIHelper.IKEY_LOCATION_GUID, this.location.getGUID());
			intent.putExtra(HIHelper.IKEY_LINE, item.getTitle());
			intent.putExtra(HIHelper.IKEY_EVENT_TIME, item.getString("event_times", ""));
			intent.putExtra(HIHelper.IKEY_SORT, ItemJSON.getLong(d, "sort", -1L));
			intent.setClass(this, ActivityHIBusDetail.class);
			this.startActivity(intent);
		}
		else
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
		}
	}

	/**
	 * This builds a 14-day window starting today, offset 0 to 13. The click listener is attached
	 * only once, when the adapter is first created. Later resumes refill the list they keep in
	 * place and refresh the adapter.
	 */
	protected void _updateSliderDates()
	{
		if (tab == null) return;
		DateHelper.isoFormatDate(null);
		
		dates.clear();
		for (int i = 0; i <14; ++i)
		{
			dates.add(DateHelper.addDays(null, i));
		}
		
		if (cellDateAdapter == null)
		{
			cellDateAdapter = new HICellDateAdapter(this, dates);
			uiSliderHorizontalListView.setAdapter(cellDateAdapter);
			uiSliderHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View view, int _position, long _id) {

					// The listener reads the `dates` and `listViewAdapter` fields at click time.
					// The adapter created by the latest `_configureUI` is therefore the one
					// notified.
					cellDateAdapter.selectedDate = dates.get(_position);
					cellDateAdapter.notifyDataSetChanged();
					
					_updateItems();
					listViewAdapter.notifyDataSetChanged();
				}});
		}
		else
		{
			cellDateAdapter.notifyDataSetChanged();
		}
	}
	
	protected void _configureData()
	{
		// If the theme is missing, `items` is left as it was (null on the first pass).
		// `_updateItems` and `_configureUI` then stop at their checks.
		theme = HIHelper.getThemeByTitle("Bus Schedule");
		if ( theme == null )
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
			return;
		}
		
		DAB.analyticsTrackGeneral("Bus");
		DAB.analyticsTrackTheme(theme);
		
		items = new ArrayList<AbstractItem>();
	}

	protected void _updateData()
	{
		this._updateLocation();
		this._updateItems();
	}

	/**
	 * When the tab has no chosen stop, the first of the theme's stops after sorting is used, and
	 * it gets the "please select" header. If the theme has no stops, `location` keeps its earlier
	 * value. When a GUID is chosen, a failed lookup leaves `location` null.
	 */
	protected void _updateLocation()
	{
		if (tab != null && theme != null)
		{
			String guid = tab.getSelectedBusLocationGUID();
			
			if (guid == null)
			{
				// The sort acts on this copy only, not on the list `HIHelper` returns.
				ArrayList<Location> locations = new ArrayList<Location>();
				locations.addAll(HIHelper.getLocationsForTheme(theme));
				LocationHelper.sortByDistanceTitle(locations);
				
				if (locations.size() > 0)
				{
					location = (LocationDB) locations.get(0);
					location.setSectionHeader(Translations.translate("Please select your bus stop", "lHISelectYourStop"));
				}
			}
			else
			{
				location = (LocationDB)HIHelper.getLocationByGUID(guid);
				if (location != null)
				{
					location.setSectionHeader(Translations.translate("Your selected bus stop is:", "lHIYourSelectedBusStop"));
				}
			}
			
			if (location == null)
			{
				LogHelper.error(true, this, "unexpected no lineLocation");
				
			}
		}
	}
	
	protected void _updateItems()
	{
		if (tab == null) return;
		if (location == null) return;
		if (theme == null) return;
		
		// Cleared in place because the list adapter holds this exact list.
		items.clear();
		
		
		Date date = null;
		if (cellDateAdapter != null)
		{
			date = cellDateAdapter.selectedDate;
		}
		
		// `date` is null until the slider adapter exists, and a date only differs from null once
		// the user taps a day.
		boolean isTodayDate = DateHelper.isToday(date);
		
		int hour = DateHelper.getHour(null);

		List<JSONObject> ds = HIScheduleItem.getEventSchedule(location, isTodayDate);
		for (JSONObject d: ds)
		{
			// a copy: the text set below for other days must not reach the cached schedule
			JSONObject copy = new JSONObject();
			copy.putAll(d);
			HIScheduleItem item = new HIScheduleItem(copy, true);
			String title = ItemJSON.getString(d, "title", null);
			// On today, the green shuttle row is dropped before 7 and after 23; for example, it is
			// skipped at hour 6 but kept at hour 23. On other days, its departure text is replaced
			// with the fixed service window, on the copy only.
			if (StringHelper.isSame(title, "Green Shuttle Route"))
			{
				if (isTodayDate && (hour < 7 || hour > 23))
				{
					continue;
				}
				
				if (!isTodayDate)
				{
					item.setString("event_times", "7am - 11pm Every 15 Minutes");
				}
			}
			items.add(item);
		}
		HIScheduleItem.filterAndSortScheduleItems(items, null);

		// Runs after sorting, so only the first departure in display order gets the "next bus"
		// header.
		for (AbstractItem item: items)
		{
			if (item instanceof HIScheduleItem)
			{
				 ((HIScheduleItem)item).sectionHeader = Translations.translate("The next bus is timetabled to depart at:", "lHINextBusDeparts");
				 break;
			}
		}
		
		// Inserted after filtering and sorting, so the stop row always sits at the top and cannot
		// be filtered out.
		items.add(0, location);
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
		
		// A new adapter on every resume, wrapping the same `items` list.
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);

		/*
		 * standard graphics
		 */
		{
			StandardGraphics graphics = new StandardGraphics();
			graphics.setIconHidden(true);
			graphics.setSummaryHidden(true);
			graphics.setDistanceHidden(false);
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

	/**
	 * Re-evaluates the stop and rebuilds the rows only when its GUID changes. With no chosen stop,
	 * a change in the first stop after sorting triggers a rebuild; with a chosen GUID, the stop
	 * stays the same and nothing is rebuilt. Before the first resume has made the adapter, it does
	 * nothing.
	 */
	public void onPostLocationUpdated(Intent _intent) {

		if (this.location == null) return;
		if (this.listViewAdapter == null) return;

		String old_guid = this.location.getGUID();
		
		this._updateLocation();
		
		if (this.location == null) return;
		
		if (!StringHelper.isSame(old_guid, this.location.getGUID()))
		{
			this._updateItems();
			this.listViewAdapter.notifyDataSetInvalidated();
		}
	}


}
