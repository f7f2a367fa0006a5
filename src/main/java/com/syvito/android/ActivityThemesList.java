/*
 * Shows one level of a theme hierarchy for the current tab and moves the user down it. onCreate
 * takes its theme list and the stack of parent themes from AbstractTab.getCurrentTab(), so the
 * caller must set the tab up before starting this activity. A tap, or a pending navigate-to
 * location, goes through _navigateToTheme. That method stores the choice on the tab and then opens
 * either ActivityLocationsTab or another ActivityThemesList one level deeper. onResume finishes
 * the activity while a navigate-to-tab is pending, so stacked lists close in turn.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityThemesList extends AbstractProviderActivity 
	implements AdapterView.OnItemClickListener
{
	private List<Theme>	themes;
	private List<Theme>	themeStack;
	private ListView	topList;
	private ITTAdapter	topListAdapter;
	public TextView		uiTitleView;
	
	private BannerAdHolder	bannerAdHolder = new BannerAdHolder();
	
	private boolean		hideIcons = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		// Created before super.onCreate so the shared state exists before any base-class setup
		// runs.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_list);
		PostHelper.onCreate(this);
		this.bannerAdHolder.onCreate(this);
		
		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		AbstractTab tab = AbstractTab.getCurrentTab();
		// Without a tab, themes stays null and the list is never bound.
		if (tab == null) {
			LogHelper.error(true, this, "AbstractTab.getCurrentTab is null!!????");
			return;
		} else {
			this.themes = tab.getThemes();
			this.themeStack = tab.getThemeStack();
		}

		UIHelper.bindViews(this);

		if (this.uiTitleView != null) {
			// The title passed by the launching list wins, and the tab's own title is the
			// fallback.
			String title = intent.getStringExtra(AbstractTab.IKEY_TITLE);
			if (StringHelper.isNotEmpty(title)) {
				this.uiTitleView.setText(title);
			} else {
				this.uiTitleView.setText(tab.getTitle());
			}
		}

		if (App.isDestination_emeraldcoast()) {
			this.topListAdapter = new ITTAdapter(
				R.layout.itt_emeraldcoast,
				this, 
				this.themes, 
				null);
		} else {
			this.topListAdapter = new ITTAdapter(this, this.themes, null);
			this.topListAdapter.setStandardGraphics(new StandardGraphics("ActivityThemesList"));
		}

		this.topList = (ListView)findViewById(R.id.list);
		topList.setAdapter(this.topListAdapter);
		topList.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
		App.instanceApp.setupListView(topList);
		
		Location loc = AbstractTab.getNavigateToTabLocation();
		// A pending navigate-to location jumps at once into the first theme it contains; themes
		// after that match are not checked.
		if (loc != null) {
			for (Theme t : this.themes) {
				if (loc.hasTheme(t)) {
					// launch this event!!
					_navigateToTheme(t);
					break;
				}
			}
		}

		DAB.analyticsTrackTheme(tab.getTheme());
	}

	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		this.bannerAdHolder.onDestroy(this);
		this.topList = null;
		this.topListAdapter = null;
		// The lists came from the tab, so they are cleared before the references are dropped.
		if (this.themes != null) {
			this.themes.clear();
		}
		this.themes = null;
		if (this.themeStack != null) {
			this.themeStack.clear();
		}
		this.themeStack = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Guards against a tap index beyond the current theme list.
		if (position >= this.themes.size()) {
			LogHelper.error(true, this, "ActivityThemesList.Adapter.onItemClick", "position=", position, "themes.size=", this.themes.size());
			return;
		}
		Theme theme = this.themes.get(position);
		_navigateToTheme(theme);
	}

	private void _navigateToTheme(Theme theme)
	{
		// A region lists its member themes, and any other theme derives its subthemes from the
		// parent stack; an empty list stands in when there is no stack.
		List<Theme> subthemes = null;
		if (theme.isRegion()) {
			subthemes = theme.getThemesInThisRegion();
		} else if (this.themeStack != null) {
			LogHelper.debug(true, this, "AUG9: _navigateToTheme", "themeStack=", this.themeStack, "theme=", theme);
			subthemes = theme.getSubthemesUsingSuperthemes(this.themeStack);
		} else {
			subthemes = theme.getSubthemesUsingSuperthemes(new ArrayList<Theme>());
		}
		
		LogHelper.debug(true, this, "_navigateToTheme: clicked-theme=", theme, "themeStack=", this.themeStack, "subthemes=", subthemes);

		// A leaf theme goes straight to the locations view for that theme.
		if (subthemes == null || subthemes.isEmpty()) {
			AbstractTab tab = AbstractTab.getCurrentTab();
			tab.setThemeDetails(theme, this.themeStack, null);
			LogHelper.debug(true, this, "onItemClick: A.3", "title=", theme.getTitle());
			Intent intent = new Intent();
			intent.putExtra(AbstractTab.IKEY_TITLE, theme.getTitle());
			intent.setClass(this, ActivityLocationsTab.class);
			startActivity(intent);
			return;
		}

		// A single subtheme skips a one-row list: its locations open directly, under the clicked
		// theme's title.
		if (subthemes.size() == 1) {
			Theme t = subthemes.get(0);
			AbstractTab tab = AbstractTab.getCurrentTab();
			tab.setThemeDetails(t, this.themeStack, null);
			LogHelper.debug(true, this, "onItemClick: A.1");
			Intent intent = new Intent();
			intent.putExtra(AbstractTab.IKEY_TITLE, theme.getTitle());
			intent.setClass(this, ActivityLocationsTab.class);
			startActivity(intent);
		} else {
			// Several subthemes are handed to the tab, then another instance of this list is
			// started, whose onCreate reads its themes from the current tab.
			AbstractTab tab = AbstractTab.getCurrentTab();
			tab.setThemeDetails(theme, this.themeStack, subthemes);
			LogHelper.debug(true, this, "onItemClick: A.2");
			Intent intent = new Intent();
			intent.putExtra(AbstractTab.IKEY_TITLE, theme.getTitle());
			intent.setClass(this, ActivityThemesList.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		this.bannerAdHolder.onResume(this);
		if (AbstractTab.hasNavigateToTab()) {
			finish();
		}
	}

	/**
	 * Redraws rows when posted items change, unless the activity has already been destroyed.
	 */
	public void onPostItemsUpdated(Intent _intent) 
	{
		if (this.topListAdapter != null) {
			this.topListAdapter.notifyDataSetChanged();
		}
	}
}
