package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import com.syvito.common.Theme;

import org.jsonx.JSONObject;

/**
 * Tab that opens the staff What's On screen and keeps the activity subtheme picked in
 * ActivityHIEWhatsOnSelect.
 */
public class TabHIEWhatsOn extends AbstractTab {
	public static final String TAB_ID = "HIEWhatsOnTab";

	private Theme currentTheme;

	public TabHIEWhatsOn(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIEWhatsOn(JSONObject tabd,int _iconID) {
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
		next.setClass(_currentActivity, ActivityHIEWhatsOn.class);
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}

	public void setCurrentTheme(Theme _theme) {
		currentTheme = _theme;
	}

	public Theme getCurrentTheme() {
		return currentTheme;
	}
}
