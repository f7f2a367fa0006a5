package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens the theme named by its "theme" field (the English title); HIHelper.goTheme picks the
 * themes, tours or listings screen. ActivityHIThemes reads "audio_tours" from it.
 */
public class TabHIListings extends AbstractTab {
	public static final String TAB_ID = "HIListingsTab";

	public TabHIListings(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIListings(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		// getThemeByTitle matches the English title, so "theme" must hold the untranslated name.
		// goTheme then chooses the themes, tours or listings screen.
		HIHelper.goTheme(_currentActivity, HIHelper.getThemeByTitle(getString("theme", (String)null)));
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}
}
