/*
 * Hands the tab's "url" and title to HIHelper.goInternalWeb instead of building an intent itself,
 * then marks this tab current.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that shows its "url" in ActivityHIWeb, titled with the tab's title.
 */
public class TabHIWeb extends AbstractTab {
	/**
	 * Menu rows name this id to be opened as a web page, as the social media row does.
	 */
	public static final String TAB_ID = "HIWebTab";

	public TabHIWeb(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIWeb(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		// Both values come from the tab JSON, so a row must set "url" as well as its title.
		HIHelper.goInternalWeb(_currentActivity, getString("url", (String)null), getTitle());
		makeCurrentTab();
	}
}
