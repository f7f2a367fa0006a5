/*
 * Builds an explicit intent for ActivityCCLogin with the tab's title as the IKEY_TITLE extra,
 * starts it from the calling activity, then marks this tab current; no database is needed.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens the subscriber login screen.
 */
public class TabCCLogin extends AbstractTab {

	public TabCCLogin(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	public boolean needsDB() {
		return false;
	}

	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity,ActivityCCLogin.class);
		next.putExtra(AbstractTab.IKEY_TITLE,getTitle());
		_currentActivity.startActivity(next);
		// Marked current only after the screen has been started, as the other tabs do.
		makeCurrentTab();
	}
}
