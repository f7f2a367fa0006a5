/*
 * Builds the artisan list for the region held by the current tab and shows it through an
 * ITTAdapter. When a row is tapped, the matching location is stored on that same tab and the
 * location detail screen opens. onCreate and onItemClick share the tab and locations fields.
 * Because the list is fully sorted before the adapter gets it, a row position indexes straight
 * into locations.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the artisans of the region picked on the regions map: the locations that share a region
 * theme with the region's own location. A tap opens the artisan's detail.
 */
public class ActivityCBARegion extends AbstractProviderActivity implements AdapterView.OnItemClickListener {

	private AbstractTab tab;
	private List<Location> locations = new ArrayList<Location>();
	private ListView itemList;
	private ITTAdapter itemListAdapter;
	public View uiView;
	public TextView uiTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		DAB.createIfNeeded(this); // careful about Context instantiations
		DABLL.createIfNeeded(this);

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.cba_activity_region);
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());
		UIHelper.bindViews(this);

		// Without a tab or region, onCreate returns before the list view gets an adapter or click
		// listener, so onItemClick, which uses tab, is never reached.
		this.tab = AbstractTab.getCurrentTab();
		Location region = (this.tab == null) ? null : this.tab.getCBARegion();
		if (region == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
			return;
		}

		if (this.uiTitleView != null)
			this.uiTitleView.setText(region.getTitle());

		// Only region themes count, and the region's own location is dropped by GUID. A location
		// found through two region themes is added once: with themes A and B both carried by
		// artisan X, the contains check skips X the second time.
		for (Theme t : region.getThemes()) {
			if (t != null && t.isRegion()) {
				for (Location l : LocationManager.instance().findLocationsWithTheme(t)) {
					if (!StringHelper.isSame(l.getGUID(), region.getGUID()) && !this.locations.contains(l))
						this.locations.add(l);
				}
			}
		}
		// Sorting happens before the adapter is built, so list rows and locations indexes stay
		// aligned.
		Collections.sort(this.locations, new LocationHelper.TitleComparator());

		this.itemListAdapter = new ITTAdapter(this, this.locations, null);
		this.itemListAdapter.setStandardGraphics(new StandardGraphics());
		this.itemListAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

		this.itemList = (ListView) this.findViewById(R.id.list);
		this.itemList.setAdapter(this.itemListAdapter);
		this.itemList.setOnItemClickListener(this);

		App.instanceApp.setupBackgroundView(this.uiView);
		App.instanceApp.setupListView(this.itemList);
	}

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
		// A position past the last location is only logged, with nothing opened.
		if (_position >= this.locations.size()) {
			LogHelper.error(true, this, "onItemClick", "position=", _position, "locations.size=", this.locations.size());
		} else {
			// The chosen location travels on the shared tab; the intent carries no extras.
			this.tab.setLocation(this.locations.get(_position));
			Intent next = new Intent();
			next.setClass(this, ActivityLocationTab.class);
			startActivity(next);
		}
	}
}
