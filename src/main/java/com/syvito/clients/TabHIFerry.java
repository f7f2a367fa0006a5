package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the ferry timetable and keeps the stop picked in ActivityHIFerrySelect (null means
 * the nearest stop). ActivityHIFerry is the bus screen on the ferry theme and reads the stop
 * through getSelectedBusLocationGUID, so the ferry stop is kept in the bus stop's place.
 */
public class TabHIFerry extends TabHIBus {
	/**
	 * A distinct id, so drawer rows reach this tab and not TabHIBus.
	 */
	public static final String TAB_ID = "HIFerryTab";

	public TabHIFerry(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIFerry(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIFerry.class);
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}

	/**
	 * Stored in the bus stop field, because ActivityHIFerry reads it through
	 * getSelectedBusLocationGUID. The ferry and bus names are one value.
	 */
	public void setSelectedFerryLocationGUID(String _guid) {
		setSelectedBusLocationGUID(_guid);
	}

	/**
	 * Returns the same value as getSelectedBusLocationGUID.
	 */
	public String getSelectedFerryLocationGUID() {
		return getSelectedBusLocationGUID();
	}
}
