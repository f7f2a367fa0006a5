/*
 * Launches ActivityHIWhatsOn with the tab's "imagePath" as the IKEY_IMAGE_PATH extra, then marks
 * this tab current. It needs the database and always reports itself OK.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the What's On screen.
 */
public class TabHIWhatsOn extends AbstractTab {
	/**
	 * The id that menu rows use in their "id" field for this tab.
	 */
	public static final String TAB_ID = "HIWhatsOnTab";

	public TabHIWhatsOn(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHIWhatsOn(JSONObject tabd,int _iconID) {
		// Lets subclasses supply their own icon.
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
		next.setClass(_currentActivity, ActivityHIWhatsOn.class);
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		// A missing "imagePath" goes through StringHelper.unnulled instead of being put as null.
		_currentActivity.startActivity(next);
		makeCurrentTab();
	}
}
