package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the staff What's On screen and keeps the activity subtheme picked in
 * ActivityHIEWhatsOnSelect, as TabHIEJobs keeps the job category.
 */
public class TabHIEWhatsOn extends TabHIEJobs {
	/**
	 * A distinct id, so drawer rows reach this tab and not TabHIEJobs.
	 */
	public static final String TAB_ID = "HIEWhatsOnTab";

	public TabHIEWhatsOn(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	/**
	 * Only the screen differs from TabHIEJobs. The picked subtheme is kept as TabHIEJobs keeps its
	 * job category.
	 */
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIEWhatsOn.class);
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}
}
