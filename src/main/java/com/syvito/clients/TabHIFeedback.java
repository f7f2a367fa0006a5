package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab that opens a feedback e-mail; it opens no screen of its own.
 */
public class TabHIFeedback extends AbstractTab {
	/**
	 * The "id" the options menu's Feedback row carries to reach this tab.
	 */
	public static final String TAB_ID = "HIFeedbackTab";

	public TabHIFeedback(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	/**
	 * Lets subclasses pass their own icon instead of top_youtube.
	 */
	protected TabHIFeedback(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}

	public boolean needsDB() {
		return true;
	}

	public boolean isOK() {
		return true;
	}

	public void startActivity(Activity _currentActivity) {
		// No screen of ours opens, so the current tab stays the one whose screen is showing.
		HIHelper.sendFeedback(_currentActivity);
	}
}
