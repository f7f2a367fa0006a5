package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens the artisan regions map; a region picked there is kept on this tab.
 */
public class TabCBARegions extends AbstractTab {
	public static final String TAB_ID = "CBARegionsTab";

	public TabCBARegions(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity,ActivityCBARegionsMap.class);
		_currentActivity.startActivity(next);
		// startActivity only queues the launch, so this tab is already current when the map
		// activity is created.
		makeCurrentTab();
	}
}
