package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that returns to the HIE home screen.
 */
public class TabHIEHome extends AbstractTab {
	public TabHIEHome(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	/**
	 * Lets subclasses pass their own icon instead of top_youtube.
	 */
	protected TabHIEHome(JSONObject tabd,int _iconID) {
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
		next.setClass(_currentActivity, ActivityHIEHome.class);
		// The home screen already sits at the bottom of the stack: bring it back instead of
		// stacking a second one.
		next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The home screen gets the tab's optional "imagePath" as an extra. This applies even when
		// an existing home screen is brought back.
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started.
		makeCurrentTab();
	}
}
