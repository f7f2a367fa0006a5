/*
 * Launches ActivityPSContest with no extras, not even the title, then marks this tab current; no
 * database is needed.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens the contest entry screen.
 */
public class TabPSContest extends AbstractTab {

	public TabPSContest(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	public boolean needsDB() {
		return false;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity,ActivityPSContest.class);
		_currentActivity.startActivity(next);
		// Marked current only after the launch.
		makeCurrentTab();
	}
}
