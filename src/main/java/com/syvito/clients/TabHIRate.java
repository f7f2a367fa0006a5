package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that asks the user to rate the app; it opens no screen of its own.
 */
public class TabHIRate extends AbstractTab {
	/**
	 * The "id" the options menu's "Rate this App" row carries to reach this tab.
	 */
	public static final String TAB_ID = "HIRateTab";

	public TabHIRate(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIRate(JSONObject tabd,int _iconID) {
		// Lets subclasses pass their own icon instead of top_youtube.
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		// No screen of ours opens, so the current tab stays the one whose screen is showing.
		HIHelper.rateOnAppStore(_currentActivity);
	}
}
