/*
 * Lists locations either from the current tab or, in search mode, from a full-text query. The
 * adapter is built once over this screen's own list; _loadLocations refills that same list, and
 * _refresh redraws it. searchText stays null until the search button is pressed, so a search
 * screen starts empty. Posted events refresh the list: the search index, favorites and location
 * updates. A tap stores the location on the tab and opens the detail screen for the app's kind.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.HIHelper;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The list tab of ActivityLocationsTab: the current tab's locations, or, for a search, the
 * locations matching the text typed in the search box. Choosing one opens its detail screen.
 */
public class ActivityLocationsList extends AbstractProviderActivity 
	implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate
{
	private AbstractTab		tab;
	/**
	 * The adapter keeps this list instance, so it is cleared and refilled, never replaced.
	 */
	private List<Location>	locations = new ArrayList<Location>();
	private ITTAdapter		listAdapter;
	/**
	 * Set from the intent's IKEY_IS_SEARCH extra; it decides where _loadLocations reads from.
	 */
	private boolean			isSearch;
	private String			searchText;
	public TextView			uiTitleView;
	public ListView			uiListView;
	public View				uiSearchBar;
	public EditText			uiSearchEditText;
	public Button			uiSearchButton;
	
	private BannerAdHolder	bannerAdHolder = new BannerAdHolder();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_list);
		PostHelper.onCreate(this);
		this.bannerAdHolder.onCreate(this);
		
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		this.isSearch = intent.getBooleanExtra(AbstractTab.IKEY_IS_SEARCH, false);

		this.tab = AbstractTab.getCurrentTab();
		// Without a tab, onCreate stops before views are bound and before any adapter exists.
		if (this.tab == null) {
			LogHelper.error(true, this, "AbstractTab.getCurrentTab is null!!????");
			return;
		}

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);

		if (this.uiTitleView != null) {
			String title = intent.getStringExtra(AbstractTab.IKEY_TITLE);
			if (StringHelper.isNotEmpty(title)) {
				this.uiTitleView.setText(title);
			} else {
				this.uiTitleView.setText(this.tab.getTitle());
			}
		}

		UIHelper.makeVisible(this.uiSearchBar, this.isSearch);
		if (this.isSearch) {
			this.uiSearchEditText.setHint(Translations.translate("Search", "lSearch"));
			this.uiSearchButton.setText(Translations.translate("Search", "lSearch"));
			// searching needs the full-text index; this indexes only the rows not yet indexed
			LocationManagerDB.instance().requestFullTextUpdate();
		}

		// The list is loaded before the adapter is created over it.
		_loadLocations();
		this.listAdapter = new ITTAdapter(this, this.locations, this);
		this.listAdapter.setNoResultsMessage(this.tab.getNoResultsMessage());
		this.uiListView.setAdapter(this.listAdapter);
		this.uiListView.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_locations_list));
		App.instanceApp.setupListView(this.uiListView);
	}

	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		this.bannerAdHolder.onDestroy(this);
		this.listAdapter = null;
		// _refresh returns early once listAdapter is null, so the cleared list and tab are not
		// used after this.
		this.locations = null;
		this.tab = null;
		super.onDestroy();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		this.bannerAdHolder.onResume(this);
	}

	/**
	 * Copies the locations into this screen's own list: the search results when searching (none
	 * before any text is entered), else the tab's locations.
	 */
	private void _loadLocations()
	{
		// Example: in search mode with searchText null or "", the list ends up empty.
		this.locations.clear();
		if (this.isSearch) {
			if (StringHelper.isNotEmpty(this.searchText)) {
				this.locations.addAll(LocationManagerDB.instance().findLocationsMatching(this.searchText));
			}
		} else {
			this.locations.addAll(this.tab.getLocations());
		}
	}

	private void _refresh()
	{
		if (this.listAdapter == null) {
			return;
		}
		_loadLocations();
		this.listAdapter.notifyDataSetChanged();
	}

	public void uiSearchButton_onClick(Button _button)
	{
		// The trimmed text is kept for later reloads; a blank search empties the list.
		this.searchText = this.uiSearchEditText.getText().toString().trim();
		LogHelper.debug(true, this, "uiSearchButton_onClick", "searchText=", this.searchText);
		UIHelper.keyboardHide(this, this.uiSearchEditText);
		_refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The no-results row has no location behind it.
		if (position >= this.locations.size()) {
			LogHelper.debug(true, this, "onItemClick", "position=", position, "locations.size=", this.locations.size());
			return;
		}
		Location location = this.locations.get(position);
		// Detail screens read the location back from the tab, so it has to be stored before they
		// start.
		this.tab.setLocation(location);
		Intent next = new Intent();
		// The app kind picks the detail screen; only the HI screen also receives the location's
		// GUID.
		if (App.instanceApp.isBF()) {
			next.setClass(this, ActivityBFDetail.class);
		} else if (App.instanceApp.isRT()) {
			next.setClass(this, ActivityRTDetail.class);
		} else if (App.instanceApp.isHI()) {
			next.setClass(this, ActivityHIDetail.class);
			next.putExtra(HIHelper.IKEY_LOCATION_GUID, location.getGUID());
		} else {
			next.setClass(this, ActivityLocationTab.class);
		}
		startActivity(next);
	}

	//--------------------------------------------------------------------------
	//  AbstractITAdapter.Delegate
	//--------------------------------------------------------------------------
	@Override
	public AbstractItemAdapter getItemAdapter()
	{
		// ITTAdapter passes each location through this adapter before binding, unless it returns
		// null.
		return this.tab.getLocationsListItemAdpater();
	}

	@Override
	public void customizeHolder(StandardHolder _holder)
	{
	}

	//--------------------------------------------------------------------------
	//  Posts
	//--------------------------------------------------------------------------
	public void onPostSearchIndexUpdated(Intent _intent) 
	{
		// Only search results depend on the index; a tab's list does not.
		if (this.isSearch) {
			_refresh();
		}
	}

	public void onPostFavoritesUpdated(Intent _intent) 
	{
		// the tab caches its locations; a favorites list has to be read again
		if (this.tab != null) {
			this.tab._clearLocations();
		}
		_refresh();
	}

	public void onPostLocationUpdated(Intent _intent) 
	{
		// A change to one location does not change which locations are listed, so the rows are
		// only redrawn.
		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetChanged();
		}
	}
}
