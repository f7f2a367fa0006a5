/*
 * Shows the events of the What's On theme as a horizontal date slider above a list of schedule
 * rows. The tab's current subtheme picks the locations. Their event schedules give the slider
 * dates and, for the chosen date, the rows; each row is one location's data merged with one event.
 * onResume and the database-update callback rebuild everything in a fixed order: theme, subtheme,
 * locations, dates, items. Both adapters keep references to the dates and items lists, which are
 * cleared, refilled in place and then notified. The first list row opens the activity picker, and
 * every other row opens a listing.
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
import com.syvito.common.AbstractDAB;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIEWhatsOn extends AbstractActivityHIDrawerBasic
{

	final static public String THEME_NAME = "What's On";
	
	/**
	 * Looked up by title on each data refresh. It is null when no theme has that title, and then
	 * subtheme selection does nothing.
	 */
	Theme whatsOnTheme;
	private TabHIEWhatsOn tab;
	
	List<Theme> subthemes;
	/**
	 * Holds only the LocationDB entries of the tab's current subtheme. While it is null, the date,
	 * item and UI steps return early.
	 */
	List<LocationDB> locations;
	public String guid;

	private HICellDateAdapter cellDateAdapter;
	/**
	 * Shared with cellDateAdapter and refilled in place. After each rebuild it holds an epoch
	 * entry that sorts first and stands for all dates.
	 */
	List<Date> dates;

	private ITTAdapter listViewAdapter;
	/**
	 * Shared with listViewAdapter. Index 0 is the Select Activity row, and the schedule rows
	 * follow it.
	 */
	List<AbstractItem> items;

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
			tab = (TabHIEWhatsOn)AbstractTab.getCurrentTab();
			// Returning leaves the layout unset; onResume still runs and the null guards keep
			// it from crashing.
			if(tab==null)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=",tab);
				return;
			}
		}
		catch(ClassCastException x)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
			return;
		}
    
		// LAYOUT
    
		this.setContentView(R.layout.hi_wrapper_whatson);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
    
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
		
		this._updateWhatsOnTheme();
		this._updateDataSubthemes();
		// Data is rebuilt before _configureUI, whose guards return early while locations or items
		// are still null.
		this._configureData();
		this._configureUI();
		this._updateUpdateStatus();
		
		// The adapters exist only after the first data and UI setup has succeeded, hence these
		// null checks.
		if(this.cellDateAdapter!=null) this.cellDateAdapter.notifyDataSetChanged();
		if(this.listViewAdapter!=null) this.listViewAdapter.notifyDataSetChanged();
		
		super.onResume();
	}
    
    @Override
    protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		// Pairs with PostHelper.onCreate in onCreate and runs after the base-class teardown.
		PostHelper.onDestroy(this);
	}

    @Override
	protected void onSaveInstanceState(Bundle _bundle
	)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// ==================================================

	public View uiView;

	public View uiNavView;
	public ImageButton uiOpenCloseButton;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;

	public TextView uiUpdateStatus;

	public HorizontalListView uiSliderHorizontalListView;
	
	public ListView uiListView;
	public void uiListView_onItemClick(ListView _listView, Object _item
	)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		// Rows are told apart by type. The Select Activity row is an ItemJSON whose id equals
		// ActivityHIEWhatsOnSelect.TAB_ID, and any other AbstractItem opens its listing.
		if(!(_item instanceof AbstractItem))
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
		}
		else if((_item instanceof ItemJSON) && StringHelper.isSame(((ItemJSON)_item).getString("id",null),ActivityHIEWhatsOnSelect.TAB_ID))
		{
			Intent next = new Intent();
			next.setClass(this, ActivityHIEWhatsOnSelect.class);
			next.putExtra(HIHelper.IKEY_TITLE, "Select activity");
			this.startActivity(next);
		}
		else
		{
			HIHelper.goListing(this, (AbstractItem)_item, true);
		}
	}
	
	// ==================================================

	public void onPostStatusUpdated(Intent _intent)
	{
		this._updateUpdateStatus();
	}
	@Override
	public void onPostDatabaseUpdated(Intent _intent)
	{
		this._updateUpdateStatus();
		// A database update can change events, so dates and items are rebuilt; the list adapter
		// shares this.items.
		this._configureData();
		if(this.cellDateAdapter!=null) this.cellDateAdapter.notifyDataSetChanged();
		if(this.listViewAdapter!=null) this.listViewAdapter.notifyDataSetChanged();
	}
	
	// ==================================================
	
	public void _updateUpdateStatus()
	{
		// Returns quietly before the views are bound or the data layer exists. An empty status
		// hides the line, and any other text is shown.
		if(this.uiUpdateStatus==null || AbstractDAB.instance==null) return;
		String status = AbstractDAB.instance.getUpdateStatus();
		if(StringHelper.isEmpty(status))
		{
			UIHelper.makeVisible(this.uiUpdateStatus, false);
		}
		else
		{
			this.uiUpdateStatus.setText(status);
			UIHelper.makeVisible(this.uiUpdateStatus, true);
		}
	}
	
	// ==================================================
	
	protected void _configureData()
	{
		// Each step reads what the one before it set: the theme, then the tab's current subtheme,
		// then its locations, then the slider dates, then the items for the selected date.
		this._updateWhatsOnTheme();
		this._updateDataSubthemes();
		this._updateLocations();
		this._updateSliderDates();
		this._updateItems();
		DAB.analyticsTrackGeneral(THEME_NAME);
		if(whatsOnTheme!=null) DAB.analyticsTrackTheme(whatsOnTheme);
	}

	protected void _updateWhatsOnTheme()
	{
        // THEME

		whatsOnTheme = HIHelper.getThemeByTitle(THEME_NAME);

		if(whatsOnTheme==null)
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME);
		}
	}

	protected void _updateDataSubthemes()
	{
		// Needs both the theme and the tab. An empty subtheme list is logged and leaves the tab's
		// theme unchanged.
		if(whatsOnTheme==null || tab==null) return;
		this.subthemes = HIHelper.getSubthemesOfTheme(whatsOnTheme); 
		if(this.subthemes==null || this.subthemes.isEmpty())
		{
			LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=",whatsOnTheme);
			return;
		}

		Theme currentTheme = tab.getCurrentTheme();
		// A current theme that is still one of the subthemes is kept, so a choice made in the
		// picker survives refreshes. Otherwise the subtheme titled All Staff Activities is
		// preferred, then the first one.
		if(currentTheme!=null && subthemes.contains(currentTheme)) return;
		
		currentTheme = null;
		for(Theme t : subthemes)
		{
			if(StringHelper.isSame(t.getTitle(), "All Staff Activities"))
			{
				currentTheme = t;
				break;
			}
		}
		if(currentTheme==null) currentTheme=subthemes.get(0);
		tab.setCurrentTheme(currentTheme);
	}

	protected void _updateLocations()
	{
		Theme currentTheme = (tab==null) ? null : tab.getCurrentTheme();
		if(currentTheme==null) return;

		this.locations = new ArrayList<LocationDB>();
		List<Location> ls = HIHelper.getLocationsForTheme(currentTheme);
		for(Location l : ls)
		{
			// Other Location types are dropped, because the schedule lookups and the getD merge
			// below work on LocationDB.
			if(l instanceof LocationDB) this.locations.add((LocationDB)l);
		}
	}
	
	protected void _updateSliderDates()
	{
		if(this.locations==null) return;
		
		// Event starts are compared as ISO strings, so string order matches date order. Starts
		// earlier than this string for the current day are left off the slider.
		String today = DateHelper.isoFormatDate(null);
		// A string set removes starts shared by several events or locations before any parsing.
		HashSet<String> ds = new HashSet<String>();
		for(LocationDB l : this.locations)
		{
			List<JSONObject> es = HIScheduleItem.getEventSchedule(l, true);
			for(JSONObject e : es)
			{
				String event_start = ItemJSON.getString(e, "event_start", null);
				if(today.compareTo(event_start)>0) continue;
				ds.add(event_start);
			}
		}

		// The list is cleared rather than replaced because the date adapter holds it.
		if(this.dates==null)
		{
			this.dates = new ArrayList<Date>();
		}
		else
		{
			this.dates.clear();
		}
		for(String d : ds)
		{
			Date date = DateHelper.parseIsoDate(d);
			if(date==null) continue;
			this.dates.add(date);
		}
		// The epoch sentinel is added after parsing and comes first once sorted. Selecting it
		// makes _updateItems list the events of every date.
		this.dates.add(DateHelper.epoch());
		Collections.sort(this.dates);
		
		// The first build creates the adapter with the sentinel (all dates) selected and wires the
		// tap handler. Later builds only refresh it.
		if(this.cellDateAdapter==null)
		{
			this.cellDateAdapter = new HICellDateAdapter(this, this.dates);
			cellDateAdapter.selectedDate = this.dates.get(0);
			this.uiSliderHorizontalListView.setAdapter(cellDateAdapter);
			this.uiSliderHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	          @Override
	          public void onItemClick(AdapterView<?> adapterView, View view, int _position, long _id)
	          {
	              // A tap selects that date, rebuilds the items for it and scrolls the list back
	              // to the top.
	              cellDateAdapter.selectedDate = dates.get(_position);
	              cellDateAdapter.notifyDataSetChanged();
	              _updateItems();
	              listViewAdapter.notifyDataSetChanged();
	        	  if(!items.isEmpty()) uiListView.setSelection(0);
	          }
	        });
		}
		else
		{
			this.cellDateAdapter.notifyDataSetChanged();
		}
		
		// If a refresh removed the selected date, the selection falls back to the first entry, the
		// all-dates sentinel. Dates is never empty here, because the sentinel is always added.
		boolean selectedDateFound = false;
		String sdate = DateHelper.isoFormatDate(cellDateAdapter.selectedDate);
		for(Date date : this.dates) if(StringHelper.isSame(sdate, DateHelper.isoFormatDate(date))) selectedDateFound=true;
		if(!selectedDateFound && this.dates.size()>0) cellDateAdapter.selectedDate = this.dates.get(0);
		
		cellDateAdapter.notifyDataSetChanged(); // FORCE
	}

	protected void _updateItems()
	{
		if(this.locations==null) return;

		// The list is cleared in place since listViewAdapter holds it.
		if(this.items==null)
		{
			this.items = new ArrayList<AbstractItem>();
		}
		else
		{
			this.items.clear();
		}

		// With no date adapter yet there is no slider selection, so rows are built for the null
		// date, marked as today.
		if(this.cellDateAdapter==null)
		{
			this._updateItemsOnDate(null); // TODAY
		}
		else if(DateHelper.isEpoch(cellDateAdapter.selectedDate))
		{
			this._updateItemsAllDates();
		}
		else
		{
			this._updateItemsOnDate(cellDateAdapter.selectedDate);
		}

		// The Select Activity row is inserted at index 0 after sorting, so it stays first. Its
		// title shows the current subtheme.
		ItemJSON item = new ItemJSON();
    	this.items.add(0,item);
    	item.setString("id", ActivityHIEWhatsOnSelect.TAB_ID);
    	item.setString("title",tab.getCurrentTheme().getTitle());
    	item.setString("_sectionHeader", "Select Activity:");
 	}
	
	protected void _updateItemsAllDates()
	{
		// GET ALL THE DATES WITH ITEMS
		
		HashSet<String> sdate_set = new HashSet<String>();
		for(LocationDB l : this.locations)
		{
			List<JSONObject> eventds = HIScheduleItem.getEventSchedule(l, true);
			for(JSONObject eventd : eventds)
			{
				sdate_set.add(ItemJSON.getString(eventd,"event_start",null));
			}
		}
		List<String> sdate_list = new ArrayList<String>(sdate_set);
		Collections.sort(sdate_list); // SORTS IN CHRONOLOGICAL ORDER
		
		// ADD ALL ITEMS FOR ALL THOSE DATES IN CHRONOLOGICAL ORDER
		
		for(String sdate : sdate_list)
        {
        	Date date = DateHelper.parseIsoDate(sdate);
        	List<AbstractItem> date_items = new ArrayList<AbstractItem>();
        	for(LocationDB l : this.locations)
        	{
    			// The second argument is true only when this group's date is today.
    			List<JSONObject> eventds = HIScheduleItem.getEventSchedule(l, DateHelper.isToday(date));
    			for(JSONObject eventd : eventds)
    			{
    				if(StringHelper.isSame(sdate,  ItemJSON.getString(eventd,"event_start",null)))
    				{
    					// MERGE LOCATION AND EVENT DATA (EVENT OVERRIDES CLOBBERS LOCATON DATA)
    					JSONObject nd = new JSONObject();
    					nd.putAll(l.getD());
    					nd.putAll(eventd);
    					date_items.add(new HIScheduleItem(nd));
    				}
    			}
    		}
    		
    		// Filtering and sorting run per date, so the groups keep date order and rows only move
    		// within their own group.
    		HIScheduleItem.filterAndSortScheduleItems(date_items, null);

    		// A date whose events are all filtered out adds neither a group nor a header.
    		if(date_items.isEmpty()) continue;

    		// The first row of each group carries the date header: in the default locale, the
    		// abbreviated weekday, then the abbreviated month and the day with no leading zero.
    		SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
            ((HIScheduleItem)date_items.get(0)).sectionHeader = formatter.format(DateHelper.parseIsoDate(sdate));

    		this.items.addAll(date_items);
        }
	}

	protected void _updateItemsOnDate(Date _date)
	{
		// Rows are the events whose event_start string equals the ISO form of _date, merged with
		// their location data.
		String sdate = DateHelper.isoFormatDate(_date);
    	for(LocationDB l : this.locations)
    	{
			List<JSONObject> eventds = HIScheduleItem.getEventSchedule(l,DateHelper.isToday(_date));
			for(JSONObject eventd : eventds)
			{
				if(StringHelper.isSame(sdate,  ItemJSON.getString(eventd,"event_start",null)))
				{
					// MERGE LOCATION AND EVENT DATA (EVENT OVERRIDES CLOBBERS LOCATON DATA)
					JSONObject nd = new JSONObject();
					nd.putAll(l.getD());
					nd.putAll(eventd);
					this.items.add(new HIScheduleItem(nd));
				}
			}
		}
		
		HIScheduleItem.filterAndSortScheduleItems(this.items, null);

		// The header goes on the first schedule row. _updateItems later puts the Select Activity
		// row in front of it.
		if(this.items.isEmpty()) return;
		
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d");
        ((HIScheduleItem)items.get(0)).sectionHeader = formatter.format(DateHelper.parseIsoDate(sdate));
	}
	
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, this.uiView);
		
		if(this.uiListView==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		
		if(this.locations==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}

		if(this.items==null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected items=null");
			return;
		}

		if(tab==null)
		{
			return;
		}
		
		// The adapter is built once and bound to this.items, so later refreshes only need to
		// notify it. Distance is shown, while icons and summaries are hidden.
		if(this.listViewAdapter==null)
		{
			this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this, this.items, null);

			StandardGraphics graphics = new StandardGraphics();
			graphics.setIconHidden(true);
			graphics.setSummaryHidden(true);
			graphics.setDistanceHidden(false);
			graphics.setStyled(false);
			this.listViewAdapter.setStandardGraphics(graphics);
			
			final HIHolder holder = new HIHolder();
			this.listViewAdapter.setStandardHolder(holder);

			this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
			this.uiListView.setAdapter(this.listViewAdapter);
		}
		
		// Title and icon are set on every call because the current subtheme may have changed since
		// the last one.
		HIHelper.setNavTitle(this, this.uiNavTitle, tab.getCurrentTheme().getTitle());
		HIHelper.setNavIcon(this, this.uiNavIcon, this.whatsOnTheme);
	}
	
}
