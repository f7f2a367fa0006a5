/*
 * Launches ActivityHIBus with the tab's "imagePath" as the IKEY_IMAGE_PATH extra and marks this
 * tab current. It also holds the stop GUID that the timetable reads back through the getter. It
 * needs the database and always reports itself OK.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the bus timetable and keeps the stop picked in ActivityHIBusSelect (null means
 * the nearest stop).
 */
public class TabHIBus extends AbstractTab {
	public static final String TAB_ID = "HIBusTab";

	/**
	 * Starts as null, which means the nearest stop, until a stop is picked. TabHIFerry keeps its
	 * ferry stop in this same field.
	 */
	private String selectedBusLocationGUID;

	public TabHIBus(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	/**
	 * Lets subclasses such as TabHIFerry pass their own icon.
	 */
	protected TabHIBus(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIBus.class);
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}

	public void setSelectedBusLocationGUID(String _guid) {
		selectedBusLocationGUID = _guid;
	}

	public String getSelectedBusLocationGUID() {
		return selectedBusLocationGUID;
	}
}
