/*
 * Opens the ActivityHIMain screen titled "Getting Around" and supplies a fixed list of eleven
 * transportation menu entries. startActivity builds an Intent carrying the title and this tab's
 * imagePath, starts the activity, then marks this tab current. getItems creates ItemJSON entries
 * in display order, each with an id naming a target tab type, a translated title and an image
 * path, plus keys that depend on the entry kind: locationTitle for detail entries, url for the web
 * entry, theme and audio_tours for the listings entry.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

@SuppressWarnings("serial")
public class TabHIMainTransportation extends TabHIMain
{
	public final static String TAB_ID = "HIMainTransportationTab";

	/**
	 * Public constructor with a fixed icon; the protected one below lets subclasses pass their own
	 * icon resource.
	 */
	public TabHIMainTransportation(JSONObject tabd)
	{
		super(tabd, R.drawable.top_youtube);
	}

	protected TabHIMainTransportation(JSONObject tabd, int _iconID)
    {
	    super(tabd, _iconID);
    }

	/**
	 * Returns true unconditionally, so this tab always reports that it needs the database.
	 */
	@Override
	public boolean needsDB()
	{
		return true;
	}

	@Override
	public boolean isOK()
	{
		return true;
	}
	
	@Override
	public void startActivity(Activity _currentActivity)
	{
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra(HIHelper.IKEY_TITLE, "Getting Around");
		// The image path is read from this tab's own JSON data with a null default and passed
		// through StringHelper.unnulled before being stored as an extra.
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(this.getString("imagePath", null)));

		_currentActivity.startActivity(next);
		{
			// Runs only after startActivity has returned; the surrounding braces are just a plain
			// block.
			makeCurrentTab();
		}
	}
	

	
	@Override
	List<AbstractItem> getItems() {
		// The order of the add calls below is the order of the entries in the returned list.
		List<AbstractItem> items = new ArrayList<AbstractItem>();

		ItemJSON item;
		
		
		// HIBusTab
		item = new ItemJSON();
		// Each item is added before its fields are set; the list holds the same object, so the
		// later setString calls still show up in the list.
		items.add(item);
		item.setString("id", TabHIBus.TAB_ID);
		// translate takes the default English text first and the translation key second.
		item.setString("title", Translations.translate("Shuttle Bus Timetable", "lHIShuttleBusTimetable"));
		item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		
		// Shuttle bus information
		item = new ItemJSON();
		items.add(item);
		// Several entries share TabHIDetail.TAB_ID and differ by locationTitle, which need not
		// match the title, for example "Shuttle Bus" here against "Free Shuttle Bus Information".
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Free Shuttle Bus Information", "lHIFreeShuttleBusInfo"));
		item.setString("locationTitle", "Shuttle Bus");
		item.setString("imagePath", "l/media/black_category_shuttlebus.png");

		// HIFerryTab
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIFerry.TAB_ID);
		item.setString("title", Translations.translate("Ferry Timetable", "lHIFerrySchedule"));
		item.setString("imagePath", "l/media/black_category_ferry.png");
		
		// Ferry information
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Ferry Information", "lHIFerryInformation"));
		item.setString("locationTitle", "Ferry Information");
		item.setString("imagePath", "l/media/black_category_ferry.png");

		// Golf buggy rental
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Golf Buggy Rental", "lHIGolfBuggyRental"));
		item.setString("locationTitle", "Golf Buggy Rental");
		item.setString("imagePath", "l/media/black_category_buggy.png");
		
		// Airport arrivals and departures website
		item = new ItemJSON();
		items.add(item);
		// The web entry carries a url key instead of a locationTitle.
		item.setString("id", TabHIWeb.TAB_ID);
		item.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
		item.setString("url", "http://www.arrivals.example/");
		item.setString("imagePath", "l/media/black_category_plane.png");
		
		// Great Barrier Reef Airport
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Great Barrier Reef Airport", "lHIGreatBarrierReefAirport"));
		item.setString("locationTitle", "Great Barrier Reef Airport");
		item.setString("imagePath", "l/media/black_category_plane.png");
		
		// Marina
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Hamilton Island Marina", "lHIHamiltonIslandMarina"));
		item.setString("locationTitle", "Hamilton Island Marina");
		item.setString("imagePath", "l/media/black_category_boating.png");
		
		// Audio tours listing
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIListings.TAB_ID);
		item.setString("title", Translations.translate("Audio Tours", "lHIAudioTours"));
		item.setString("theme", "Audio Tours");
		// audio_tours is stored as the integer 1 alongside the theme string, unlike every other
		// field here.
		item.setInt("audio_tours", 1);
		item.setString("imagePath", "l/media/black_audiotours.png");
		
		// Resort Link
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Resort Link", "lHIResortLink"));
		item.setString("locationTitle", "Resort Link");
		item.setString("imagePath", "l/media/black_compass.png");
		
		// Night Link
		item = new ItemJSON();
		items.add(item);
		item.setString("id", TabHIDetail.TAB_ID);
		item.setString("title", Translations.translate("Night Link", "lHINightLink"));
		item.setString("locationTitle", "Night Link");
		item.setString("imagePath", "l/media/black_compass.png");
		
		return items;
	}

}
