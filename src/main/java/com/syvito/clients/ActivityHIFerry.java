/*
 * Ferry variant of the bus timetable screen. _configureData swaps in the "Ferry Schedule" theme
 * and an empty item list. The overrides of _updateLocation and _updateItems run the bus logic
 * first and then rewrite its section headers for ferries.
 */
package com.syvito.clients;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.Location;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;

/**
 * Ferry timetable: the bus screen on the "Ferry Schedule" theme. The stop row opens
 * ActivityHIFerrySelect; departures have no line detail, so their rows open nothing.
 */
public class ActivityHIFerry extends ActivityHIBus {

	@Override
	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// Only the stop row, a Location, reacts; schedule rows and any other type fall through and
		// open nothing.
		if (_item instanceof Location)
		{
			Intent intent = new Intent();
			intent.setClass(this, ActivityHIFerrySelect.class);
			this.startActivity(intent);
		}
	}

	@Override
	protected void _configureData()
	{
		theme = HIHelper.getThemeByTitle("Ferry Schedule");
		if ( theme == null )
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
			// Returning here leaves items uncreated and sends no analytics.
			return;
		}

		DAB.analyticsTrackGeneral("Ferry");
		DAB.analyticsTrackTheme(theme);

		items = new ArrayList<AbstractItem>();
	}

	/**
	 * As for the bus, with the headers naming a ferry stop.
	 */
	@Override
	protected void _updateLocation()
	{
		super._updateLocation();

		if (tab != null && location != null)
		{
			// The cast assumes the current tab is a TabHIFerry. With no chosen stop GUID the
			// header asks the user to pick one; otherwise it introduces the selected stop.
			if (((TabHIFerry)tab).getSelectedFerryLocationGUID() == null)
				location.setSectionHeader(Translations.translate("Please select your ferry stop", "lHISelectYourFerryStop"));
			else
				location.setSectionHeader(Translations.translate("Your selected ferry stop is:", "lHIYourSelectedFerryStop"));
		}
	}

	@Override
	protected void _updateItems()
	{
		super._updateItems();
		if (items == null) return;

		for (AbstractItem item: items)
		{
			if (item instanceof HIScheduleItem)
			{
				 ((HIScheduleItem)item).sectionHeader = Translations.translate("The next ferry is timetabled to depart at:", "lHINextFerryDeparts");
				 // Only the first schedule item in list order gets this header.
				 break;
			}
		}
	}
}
