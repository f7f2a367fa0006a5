package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens the detail page of the location whose title (or "client_2") is its
 * "locationTitle".
 */
public class TabHIDetail extends AbstractTab {
	/**
	 * The "id" drawer rows carry to reach this tab.
	 */
	public static final String TAB_ID = "HIDetailTab";

	public TabHIDetail(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIDetail(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		// The location is looked up on every open, not once when the tab is built.
		// getLocationByTitle also matches "client_2".
		HIHelper.goListing(_currentActivity, HIHelper.getLocationByTitle(getString("locationTitle", (String)null)), false);
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}
}
