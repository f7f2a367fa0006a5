package com.syvito.clients;

import com.syvito.android.TabSearch;

import org.jsonx.JSONObject;

/**
 * Tab for the drawer's search entry: the app's full-text search screen (TabSearch).
 */
public class TabHISearch extends TabSearch {
	/**
	 * The "id" the options menu's Search row carries to reach this tab.
	 */
	public static final String TAB_ID = "HISearchTab";

	public TabHISearch(JSONObject tabd) {
		super(tabd);
	}
}
