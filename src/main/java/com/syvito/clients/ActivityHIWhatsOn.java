/*
 * Shows one theme's events as a horizontal strip of upcoming dates above a list of the selected
 * day's schedule entries, with a special event placed at the top. onCreate resolves the current
 * tab, binds views and loads the theme's database-backed locations once. Each onResume rebuilds
 * the item list, refreshes the date strip, attaches the list adapter on first use and refreshes
 * the update-status label; refreshing the strip may pick a new selected date and rebuild the items
 * again. The dates list, the items list and the selected date held by the date adapter are shared
 * by the strip, the list and the click handlers. Tapping a row opens either a web page or a
 * listing screen.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIWhatsOn extends AbstractActivityHIDrawerBasic {
	/**
	 * Title used both to look up the theme and as the analytics label; if no theme has this title,
	 * _configureData returns early and leaves locations null, so the later updates do nothing and
	 * _configureUI logs an error.
	 */
	public static final String THEME_NAME = "What's On";
	
	/**
	 * Holds only the theme's locations that are LocationDB instances; it stays null until
	 * _configureData finds the theme.
	 */
	List<LocationDB> locations;
	/**
	 * Created on the first _updateItems call and afterwards only cleared and refilled, because the
	 * list adapter is built over this same list object.
	 */
	List<AbstractItem> items;
	
	Theme theme;
	private TabHIWhatsOn tab;
	public View uiView;
	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public View uiNavView;
	public ImageButton uiOpenCloseButton;
	public String guid;
	public TextView uiUpdateStatus;
	
	private HICellDateAdapter cellDateAdapter;
	private final List<Date> dates = new ArrayList<Date>();

	public HorizontalListView uiSliderHorizontalListView;

	private ITTAdapter listViewAdapter;

	public ListView uiListView;

	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		try {
			// A tab of another type throws ClassCastException here; that case and a null tab both
			// return before setContentView, so the activity is left without its layout.
			tab = (TabHIWhatsOn) AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		} catch (ClassCastException x) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
			return;
		}

		setContentView(R.layout.hi_wrapper_whatson);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Locations are loaded once here; onResume depends on them already being set.
		_configureData();		
        _configureDrawerData();
        _configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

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

		// The order matters: _updateItems runs first so that items exists before _configureUI
		// builds the list adapter over it. On the first resume the date adapter does not exist
		// yet, so items are built for today; _updateSliderDates then moves the selection to the
		// earliest date if no date matches and rebuilds the items.
		_updateItems();
		_updateSliderDates();
		_configureUI();
		_updateUpdateStatus();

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
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}
	
	/**
	 * Rows that are ItemJSON with an id equal to TabHIWeb.TAB_ID (the id _updateItems gives
	 * special events) open ActivityHIWeb, adding the url and title extras only when they are
	 * non-empty; every other AbstractItem opens through HIHelper.goListing.
	 */
	public void uiListView_onItemClick(ListView _listView, Object _item) {
		if (_item instanceof AbstractItem == false) {
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item",
					"class=", _item.getClass());
			return;
		}
		
		if (_item instanceof ItemJSON) {
			ItemJSON json_item = (ItemJSON)_item;
			String item_id = json_item.getString("id", null);
			if (StringHelper.isSame(item_id, TabHIWeb.TAB_ID)) {
				Intent next = new Intent();
				next.setClass(this, ActivityHIWeb.class);
				String item_url = json_item.getString("url", null);
				if (StringHelper.isNotEmpty(item_url)) {
					next.putExtra(HIHelper.IKEY_URL, item_url);
				}
				String item_title = json_item.getTitle();
				if (StringHelper.isNotEmpty(item_title)) {
					next.putExtra(HIHelper.IKEY_TITLE, item_title);
				}
				startActivity(next);
			} else {
				HIHelper.goListing(this, (AbstractItem)_item, true);
			}
		} else {
			HIHelper.goListing(this, (AbstractItem)_item, true);
		}
	}
	
	public void onPostStatusUpdated(Intent _intent) {
		_updateUpdateStatus();
	}
	
	@Override
	public void onPostDatabaseUpdated(Intent _intent) {
		_updateUpdateStatus();
	}
	
	/**
	 * Hides the label when the status is empty and shows the text otherwise; it does nothing when
	 * the label or the DAB instance is missing.
	 */
	public void _updateUpdateStatus() {
		if (uiUpdateStatus != null && AbstractDAB.instance != null) {
			String status = AbstractDAB.instance.getUpdateStatus();
			if (StringHelper.isEmpty(status)) {
				UIHelper.makeVisible(uiUpdateStatus, false);
			} else {
				uiUpdateStatus.setText(status);
				UIHelper.makeVisible(uiUpdateStatus, true);
			}
		}
	}


	//--------------------------------------------------------------------------
	protected void _configureData() {

		this.theme = HIHelper.getThemeByTitle(THEME_NAME);
		if (theme == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME",
					"title=", THEME_NAME);
			return;
		}

		DAB.analyticsTrackGeneral(THEME_NAME);
		DAB.analyticsTrackTheme(theme);

		this.locations = new ArrayList<LocationDB>();
		// Locations that are not LocationDB are dropped, since the schedule lookups elsewhere take
		// a LocationDB.
		for (Location l :  HIHelper.getLocationsForTheme(theme)) {
			if (l instanceof LocationDB) {
				this.locations.add((LocationDB)l);
			}
		}
	}

	protected void _updateSliderDates() {
		if (this.locations == null) return;
		
		//	Set all available dates
		
		String today = DateHelper.isoFormatDate(null);

		HashSet<String> ds = new HashSet<String>();
		for (LocationDB l :  this.locations) {
			for (JSONObject d : HIScheduleItem.getEventSchedule(l, true)) {
				String event_start = ItemJSON.getString(d, "event_start", null);

				//	Skip dates that are in the past
				if (today.compareTo(event_start) > 0) continue;
				
				ds.add(event_start);
			}
		}
		
		// Dates are collected in a set, so each day appears once in the slider, then sorted
		// ascending. The list is refilled in place: the adapter and its listener keep it.
		dates.clear();
		for (String d :  ds) {
			// Strings that fail to parse are left out of the strip.
			Date date = DateHelper.parseIsoDate(d);
			if (date != null) {
				dates.add(date);
			}
		}
		Collections.sort(dates);
		
		if (cellDateAdapter == null) {
			cellDateAdapter = new HICellDateAdapter(this, dates);
			uiSliderHorizontalListView.setAdapter(cellDateAdapter);
			
			// The listener is attached only once, together with the adapter. It reads dates by
			// position, which only works because dates stays the same list object. A tap stores
			// the date, redraws the strip, rebuilds items and refreshes the list.
			uiSliderHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int _position, long _id) {
					cellDateAdapter.selectedDate = dates.get(_position);
					cellDateAdapter.notifyDataSetChanged();
					
					_updateItems();
					
					listViewAdapter.notifyDataSetChanged();
					
					LogHelper.debug(true, this, "DEC27", "listViewAdapter.notifyDataSetChanged()");
				}

			});
		} else {
			cellDateAdapter.notifyDataSetChanged();
		}

		// The old selection is matched by its ISO day string because the rebuilt list holds new
		// Date objects; a match adopts the new object. If there is no match (first run, or the
		// chosen day has dropped out), the earliest date is selected and the items are rebuilt. An
		// empty strip leaves the selection unchanged.
		boolean selectedDateFound = false;
		String sdate = DateHelper.isoFormatDate(cellDateAdapter.selectedDate);
		for (Date date : dates) {
			if (StringHelper.isSame(sdate, DateHelper.isoFormatDate(date))) {
				selectedDateFound = true;
				cellDateAdapter.selectedDate = date;
			}
		}
		if (!selectedDateFound && dates.size() > 0) {
			cellDateAdapter.selectedDate = dates.get(0);
			cellDateAdapter.notifyDataSetChanged();
			_updateItems();
		}
	}

	protected void _updateItems() {
		if (this.locations == null) return;
		
		if (items == null) {
			items = new ArrayList<AbstractItem>();
		} else {
			items.clear();
		}
		
		LogHelper.debug(true, this, "DEC27", "_updateItems: start");

		//	The specified date
		Date selectedDate = DateHelper.today();
		if (cellDateAdapter != null) {
			selectedDate = cellDateAdapter.selectedDate;
		}
		String sdate = DateHelper.isoFormatDate(selectedDate);
		
		//	Add all matching schedule items
		for (LocationDB l : this.locations) {
			for (JSONObject eventd : HIScheduleItem.getEventSchedule(l, DateHelper.isToday(selectedDate))) {
				if (StringHelper.isSame(sdate, ItemJSON.getString(eventd, "event_start", null))) {
					// Location fields are copied first and event fields second, so an event key
					// overrides a location key with the same name.
					JSONObject nd = new JSONObject();
					nd.putAll(l.getD());
					nd.putAll(eventd);
					items.add(new HIScheduleItem(nd));
				}
			}
		}
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		
		//	Add the Daily Schedule section header
		if (!items.isEmpty()) {
			HIScheduleItem item = (HIScheduleItem)items.get(0);
			item.sectionHeader = Translations.translate("Daily Schedule", "lHIDailySchedule");
			item.setString("tintColor", "#4070a0");
		}
		
		//	Add the first matching special item for the date
		List<ItemJSON> sitems = HIHelper.specialEventsForDate(selectedDate);
		if (sitems != null && !sitems.isEmpty()) {
			// Every special item examined gets the web-tab id, and the header key until one item
			// is added. Because the loop breaks after its first insert, the counter is still 0 at
			// that insert. The chosen item, the first whose locale is empty or matches the device
			// language, therefore goes to index 0, ahead of the schedule header row.
			int ssectionHeaderAdded = 0;
			String language = DAB.localeLanguage();
			for (ItemJSON item : sitems) {
				item.setString("id", TabHIWeb.TAB_ID);

				if (ssectionHeaderAdded == 0) {
					item.setString("_sectionHeader", Translations.translate("Special Events Schedule", "lHISpecialEventsSchedule"));
				}
				
				String locale = item.getString("locale", null);
				if (StringHelper.isEmpty(locale) || StringHelper.isSame(locale, language)) {
					String image_path = item.getString("image_path", null);
					if (image_path != null) {
						AbstractDAB.LoadImageParamaters params =  new AbstractDAB.LoadImageParamaters();
						params.anySize = true;
						// When the image loads, the item's title is cleared.
						Bitmap bitmap = (Bitmap)DAB.instance.loadImagePath(DAB.instance.getCurrentFile(image_path), params);
						if (bitmap != null) {
							item.setImageBitmap(bitmap);
							item.setString("title", null);
						}
					}
					items.add(ssectionHeaderAdded++, item);
					break;
				}
			}
		}

		LogHelper.debug(true, this, "DEC27", "_updateItems: finish");
	}

	//--------------------------------------------------------------------------
	protected void _configureUI() {

		HIHelper.setupBackgroundView(this, uiView);

		if (uiListView == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		if (locations == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		if (items == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected items=null");
			return;
		}

		// The adapter is built once over items; later resumes reuse it and only set the nav title
		// and icon again.
		if (listViewAdapter == null) {
			listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);

			StandardGraphics graphics = new StandardGraphics();
			graphics.setIconHidden(false);
			graphics.setSummaryHidden(true);
			graphics.setDistanceHidden(false);
			graphics.setStyled(false);
			listViewAdapter.setStandardGraphics(graphics);

			HIHolder holder = new HIHolder();
			listViewAdapter.setStandardHolder(holder);

			listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

			uiListView.setAdapter(listViewAdapter);
		}
		
		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}

}
